/*
 * Concrete subclass of TvQuestionPlayFragment that injects its services and TvQuestion DAO and
 * binds its three views. onCreate makes this instance's notifier current while init_ registers the
 * fragment and sets the fields, then restores the previous notifier. After onCreateView returns
 * the layout, onViewCreated fires the notifier. onViewChanged then finds the title, question and
 * answer views and calls onAfterViews. onDestroyView drops the view references, onDestroy releases
 * the database helper taken in init_, and builder() creates instances carrying arguments.
 */
package nl.evvevex.psw.fragments.tvquestion;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.game.TvQuestion;
import nl.evvevex.psw.services.GameService_;
import nl.evvevex.psw.services.security.AuthenticationService_;
import nl.evvevex.psw.utils.analytics.ComScoreService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TvQuestionPlayFragment_ extends TvQuestionPlayFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Receives the listener registered in init_; it is installed as the static current notifier
     * only during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;
    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run between the two replaceNotifier calls so its registration reaches this
        // notifier and not the one that was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null whenever no view exists, i.e. before onCreateView or after onDestroyView.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it returns one; otherwise the play layout is inflated
        // without attaching it, because the returned view is attached by the framework.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_tv_question_play, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing these fields lets the destroyed view hierarchy be collected; they are rebound
        // when onViewChanged runs again.
        mTitleTextView = null;
        mQuestionTextView = null;
        mAnswerEditText = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Unlike the details screen, nothing from preferences is needed here, so only the services
        // and the DAO are set.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mComScoreService = ComScoreService_.getInstance_(getActivity());
        mAuthenticationService = AuthenticationService_.getInstance_(getActivity());
        mGameService = GameService_.getInstance_(getActivity());
        // This getHelper is counted by OpenHelperManager and balanced by releaseHelper in
        // onDestroy.
        databaseHelper_ = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            mTvQuestionDao = databaseHelper_.getDao(TvQuestion.class);
        } catch (SQLException e) {
            // A DAO failure is only logged, and creation continues.
            Log.e("TvQuestionPlayFragment_", "Could not create DAO mTvQuestionDao", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated, so onViewChanged sees a complete view and runs again
        // for each newly created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.title_textview));
        mQuestionTextView = ((TextView) hasViews.internalFindViewById(R.id.question_textview));
        mAnswerEditText = ((EditText) hasViews.internalFindViewById(R.id.answer_edittext));
        // onAfterViews needs all three views, so it is called only after every lookup.
        onAfterViews();
    }

    @Override
    protected void showProgressDialog(final int stringId) {
        // Shows the dialog directly on the main thread and otherwise posts the call to the UI
        // thread with zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgressDialog(stringId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    TvQuestionPlayFragment_.super.showProgressDialog(stringId);
                }
            }, 0L);
        }
    }

    @Override
    protected void hideProgressDialog() {
        // Mirrors showProgressDialog; called from the request callback, which runs on the UI
        // thread executor, so the direct branch applies.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideProgressDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    TvQuestionPlayFragment_.super.hideProgressDialog();
                }
            }, 0L);
        }
    }

    @Override
    public void onDestroy() {
        // Gives back the helper obtained in init_ before the parent's onDestroy runs.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    /**
     * Produces TvQuestionPlayFragment_ so the wiring above applies, passing the arguments gathered
     * by the builder to the new fragment.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, TvQuestionPlayFragment> {

        @Override
        public TvQuestionPlayFragment build() {
            TvQuestionPlayFragment_ fragment_ = new TvQuestionPlayFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
