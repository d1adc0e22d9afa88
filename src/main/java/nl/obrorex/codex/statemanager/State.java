/*
 * Holds one enum state's callbacks: runnables run on entering it, on leaving it, and on leaving it
 * for a particular target state. StateManager calls onTransition and then onExit on the state
 * being left, and then onEnter on the new one. Each runnable group is created only when something
 * is first added to it, so a state without callbacks keeps them null and its on-methods only log.
 */
package nl.obrorex.codex.statemanager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * State
 *
 * @param <StateName>				The state name enum type.
 */
public class State<StateName extends Enum<StateName>>
{
	private static final Logger sLogger = LoggerFactory.getLogger(State.class);

	//===============================================================================
	// Fields
	//===============================================================================

	@NonNull
	private final StateName mStateName;

	/**
	 * Keyed by target state; a stack runs only when this state is left for that exact target.
	 */
	@NonNull
	private final Map<StateName, RunnableStack>	mTransitions = new HashMap<>();

	/**
	 * Null until the first addOnEnterRunnables call; onEnter checks for null before running.
	 */
	@Nullable
	private RunnableStack mOnEnterRunnables = null;

	@Nullable
	private RunnableStack mOnExitRunnables = null;

	//===============================================================================
	// Constructors
	//===============================================================================

	public State(@NonNull StateName type)
	{
		mStateName = type;
	}


	//===============================================================================
	// Public methods
	//===============================================================================

	public void addOnEnterRunnables(Runnable... runnables)
	{
		if (mOnEnterRunnables == null)
		{
			mOnEnterRunnables = new RunnableStack();
		}

		// Appended after earlier runnables, so they run in registration order.
		mOnEnterRunnables.add(runnables);
	}

	public void addOnExitRunnables(Runnable... runnables)
	{
		if (mOnExitRunnables == null)
		{
			mOnExitRunnables = new RunnableStack();
		}

		mOnExitRunnables.add(runnables);
	}


	public void addOnTransitionRunnables(@NonNull StateName stateName, Runnable... runnables)
	{
		// Gets or creates the target's stack, so repeated calls for one target accumulate into it.
		RunnableStack runnableStack = mTransitions.get(stateName);

		if (runnableStack == null)
		{
			runnableStack = new RunnableStack();
			mTransitions.put(stateName, runnableStack);
		}

		runnableStack.add(runnables);
	}


	/**
	 * Invoke the state's onEnter callbacks.
	 */
	public void onEnter()
	{
		// call the enter runnables
		if (sLogger.isDebugEnabled())
		{
			int count = (mOnEnterRunnables != null ? mOnEnterRunnables.size() : 0);
			sLogger.debug("onEnter {} ({} runnables}", mStateName, count);
		}

		if (mOnEnterRunnables != null)
			mOnEnterRunnables.run();
	}


	/**
	 * Invoke the state's onTransition callbacks.
	 */
	public void onTransition(@NonNull StateName toStateName)
	{
		// A target with no registered runnables yields null, and nothing runs.
		RunnableStack runnableStack = mTransitions.get(toStateName);

		// call the transition runnables
		if (sLogger.isDebugEnabled())
		{
			int count = (runnableStack != null ? runnableStack.size() : 0);
			sLogger.debug("onTransition {} -> {} ({} runnables}", mStateName, toStateName, count);
		}

		if (runnableStack != null)
			runnableStack.run();
	}

	/**
	 * Invoke the state's onExit callbacks.
	 */
	public void onExit()
	{
		// call the exit runnables
		if (sLogger.isDebugEnabled())
		{
			int count = (mOnExitRunnables != null ? mOnExitRunnables.size() : 0);
			sLogger.debug("onExit {} ({} runnables}", mStateName, count);
		}

		if (mOnExitRunnables != null)
			mOnExitRunnables.run();
	}
}
