package nl.obrorex.codex.statemanager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enum-keyed state machine. States are created on first use, so any enum constant works without
 * prior registration.
 */
public class StateManager<StateName extends Enum<StateName>>
{
	private static final Logger sLogger = LoggerFactory.getLogger(StateManager.class);

	//===============================================================================
	// Fields
	//===============================================================================

	@NonNull
	private final Map<StateName, State<StateName>> mStateMap = new HashMap<>();

	@Nullable
	private RunnableStack mOnStateChangedRunnableStack = null;

	@Nullable
	private StateName mCurrentStateName = null;


	//===============================================================================
	// Constructors
	//===============================================================================

	public StateManager()
	{
	}


	//===============================================================================
	// Public methods
	//===============================================================================

	/**
	 * Add the given runnables to be called when the given state is entered.
	 */
	public StateManager<StateName> onEnter(@NonNull StateName stateName, Runnable... runnables)
	{
		// getState creates missing states, so registration can happen in any order and before
		// start.
		State<StateName> state = this.getState(stateName);
		state.addOnEnterRunnables(runnables);
		return this;
	}


	/**
	 * Add the given runnable to be called when the given state is exited.
	 */
	public StateManager<StateName> onExit(@NonNull StateName stateName, Runnable... runnables)
	{
		State<StateName> state = this.getState(stateName);
		state.addOnExitRunnables(runnables);
		return this;
	}


	/**
	 * Add the given runnable to be called when transitioning from one state to another.
	 */
	public StateManager<StateName> onTransition(@NonNull StateName fromStateName, @NonNull StateName toStateName, Runnable... runnables)
	{
		State<StateName> fromState = this.getState(fromStateName);
		fromState.addOnTransitionRunnables(toStateName, runnables);
		return this;
	}


	/**
	 * Add the given runnable to be called whenever the state changes, and after any
	 * onEnter/onTransition/onExit callbacks of the states.
	 */
	public StateManager<StateName> onStateChanged(Runnable... runnables)
	{
		if (mOnStateChangedRunnableStack == null)
			mOnStateChangedRunnableStack = new RunnableStack();

		mOnStateChangedRunnableStack.add(runnables);
		return this;
	}


	/**
	 * The state manager must be started with the given initial state.
	 */
	public void start(@NonNull StateName initialStateName) throws IllegalStateException
	{
		// This only checks that no state is current; a transition call made before start also
		// counts as started.
		if (mCurrentStateName != null)
			throw new IllegalStateException("cannot start StateManager twice");

		if (sLogger.isDebugEnabled())
		{
			sLogger.debug("start {}", initialStateName);
		}

		// The initial entry runs only the initial state's enter runnables and onStateChanged.
		// There is no previous state, so no exit or transition runnables run.
		this.transition(initialStateName);
	}


	/**
	 * Changes the current state to the given one.
	 * Any runnables on the onEnter/onTransition/onExit of the states and those
	 * defined by onStateChanged will be called.
	 */
	public void transition(@NonNull StateName toStateName) throws IllegalStateException
	{
		// equals against null is false, so the first transition always proceeds. A transition to
		// the current state runs no callbacks.
		if (toStateName.equals(mCurrentStateName))
		{
			sLogger.debug("ignoring transition to self ({})", toStateName);
			return;
		}

		if (sLogger.isDebugEnabled())
		{
			String currentName = (mCurrentStateName != null ? mCurrentStateName.toString() : "[none]");
			sLogger.debug("transition {} -> {}", currentName, toStateName);
		}

		// if we had a previous state, call the transition and exit callbacks of that old state
		if (mCurrentStateName != null)
		{
			// Order is the old state's transition runnables, then its exit runnables, then the new
			// state's enter runnables, then onStateChanged.
			State<StateName> currentState = getState(mCurrentStateName);
			currentState.onTransition(toStateName);
			currentState.onExit();
		}

		// Set before onEnter, so a transition made by an enter runnable starts from the new state
		// and is not overwritten here. getState() inside exit and transition runnables still
		// returns the previous state (null during start); if one of them throws, the current state
		// stays unchanged.
		mCurrentStateName = toStateName;

		// call the enter runnables
		State<StateName> newState = getState(toStateName);
		newState.onEnter();

		// Runs after the update, so getState() here returns the new state.
		if (mOnStateChangedRunnableStack != null)
			mOnStateChangedRunnableStack.run();

		if (sLogger.isDebugEnabled())
		{
			int count = (mOnStateChangedRunnableStack != null ? mOnStateChangedRunnableStack.size() : 0);
			sLogger.debug("onStateChanged runnables: {}", count);
		}
	}


	//===============================================================================
	// Private methods
	//===============================================================================

	/**
	 * Gets a state object, and creates it if we didn't encounter it before.
	 */
	@NonNull
	private State<StateName> getState(@NonNull StateName stateType)
	{
		// The same State instance is returned for the same enum constant, so registrations
		// accumulate on it.
		State<StateName> state = mStateMap.get(stateType);

		if (state == null)
		{
			state = new State<>(stateType);
			mStateMap.put(stateType, state);
		}

		return state;
	}


	//===============================================================================
	// Accessors
	//===============================================================================

	/**
	 * Gets the current state.
	 */
	@Nullable
	public StateName getState()
	{
		// Null until start or the first transition.
		return mCurrentStateName;
	}
}
