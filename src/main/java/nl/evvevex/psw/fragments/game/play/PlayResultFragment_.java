/*
 * Extends PlayResultFragment to bind its preferences, services and views, and to move every state
 * change onto the main thread. onCreate runs init_ under this fragment's notifier, and
 * onViewCreated triggers onViewChanged, which binds the question text and answer container and
 * then calls initialize to start the result animation. The setState override matters most, because
 * StateTransition tasks call setState from the Timer's own thread. Posting it to the UI thread
 * lets the base setState and the view updates it drives run on the main thread.
 */
package nl.evvevex.psw.fragments.game.play;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.services.security.AuthenticationService_;
import nl.evvevex.psw.utils.analytics.ComScoreService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlayResultFragment_
    extends PlayResultFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the listener registered in init_ and fires it from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_ registers with it, and restores the previous
        // notifier afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the base class returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_game_play_result, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Drops view references after the view is gone; onViewChanged sets them again.
        mQuestionTextView = null;
        mAnswerContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        // mPreferences must be set before the state machine reaches SELECT_ANSWER_INIT, which
        // reads and writes answersExplanationShown.
        mPreferences = new Preferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mComScoreService = ComScoreService_.getInstance_(getActivity());
        mAuthenticationService = AuthenticationService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PlayResultFragment_.FragmentBuilder_ builder() {
        return new PlayResultFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mQuestionTextView = ((TextView) hasViews.internalFindViewById(R.id.question_textview));
        mAnswerContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.answer_container));
        // initialize adds views to mAnswerContainer and calls onStateUpdated, which schedules
        // SHOW_QUESTION after 2000 ms, so both fields must be bound first.
        initialize();
    }

    @Override
    protected void showProgressDialog(final int stringId) {
        // Runs directly on the main thread and is posted with zero delay from any other thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgressDialog(stringId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PlayResultFragment_.super.showProgressDialog(stringId);
                }
            }, 0L);
        }
    }

    @Override
    protected void hideProgressDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideProgressDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PlayResultFragment_.super.hideProgressDialog();
                }
            }, 0L);
        }
    }

    @Override
    protected void setState(final State state) {
        // Posts even when already on the main thread, so the state changes on a later pass of the
        // main loop. For example, onStateShowAllAnswers calls setState(JOKER_GAINED_CHECK), and
        // that state runs only after the current handler has returned.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PlayResultFragment_.super.setState(state);
            }
        }, 0L);
    }

    /**
     * build wraps the collected args in a new PlayResultFragment_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<PlayResultFragment_.FragmentBuilder_, PlayResultFragment>
    {


        @Override
        public PlayResultFragment build() {
            PlayResultFragment_ fragment_ = new PlayResultFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
