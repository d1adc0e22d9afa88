/*
 * Concrete subclass of TvQuestionDetailsFragment that fills its annotated fields and drives its
 * lifecycle. onCreate makes this instance's notifier the current one while init_ sets up
 * preferences, services and the TvQuestion DAO. Because of that, the registration in init_ lands
 * on this notifier. Later onCreateView keeps the inflated layout, and onViewCreated fires the
 * notifier. onViewChanged then looks up the four views and calls onAfterViews. onDestroyView
 * clears those references, onDestroy releases the database helper, progress dialog calls are
 * routed to the main thread, and instances come from the nested builder.
 */
package nl.evvevex.psw.fragments.tvquestion;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.obrorex.codex.views.toolbar.Toolbar;
import nl.evvevex.psw.R;
import nl.evvevex.psw.data.Preferences_;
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

public final class TvQuestionDetailsFragment_ extends TvQuestionDetailsFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the listener registered in init_; it is the static current notifier only while
     * onCreate runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;
    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround init_ so that registerOnViewChangedListener targets this
        // fragment's notifier. Restoring the previous notifier afterwards leaves whatever was
        // current before unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made then give null
        // views.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the parent class wins; the annotated layout is inflated only when
        // that returns null, and it is not attached to the container here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_tv_question_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropping the view fields releases the destroyed hierarchy; onViewChanged sets them again
        // when a new view is created.
        mFirstNameEditText = null;
        mLastNameEditText = null;
        mCityEditText = null;
        mToolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Preferences and services are assigned before super.onCreate runs, so they are already
        // set during it.
        mPreferences = new Preferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mComScoreService = ComScoreService_.getInstance_(getActivity());
        mAuthenticationService = AuthenticationService_.getInstance_(getActivity());
        mGameService = GameService_.getInstance_(getActivity());
        // OpenHelperManager counts helper users; the releaseHelper call in onDestroy balances this
        // getHelper.
        databaseHelper_ = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            mTvQuestionDao = databaseHelper_.getDao(TvQuestion.class);
        } catch (SQLException e) {
            Log.e("TvQuestionDetailsFragme", "Could not create DAO mTvQuestionDao", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated means binding and onAfterViews run each time a view
        // is created, once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mFirstNameEditText = ((EditText) hasViews.internalFindViewById(R.id.first_name_edittext));
        mLastNameEditText = ((EditText) hasViews.internalFindViewById(R.id.last_name_edittext));
        mCityEditText = ((EditText) hasViews.internalFindViewById(R.id.city_edittext));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // onAfterViews is called only after all four lookups, since it uses the toolbar and all
        // three text fields.
        onAfterViews();
    }

    @Override
    protected void showProgressDialog(final int stringId) {
        // On the main thread the dialog is shown directly; from any other thread the call is
        // posted to the UI thread with zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgressDialog(stringId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    TvQuestionDetailsFragment_.super.showProgressDialog(stringId);
                }
            }, 0L);
        }
    }

    @Override
    protected void hideProgressDialog() {
        // Same thread routing as showProgressDialog; the request callback already runs on the UI
        // thread executor, so it takes the direct branch.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideProgressDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    TvQuestionDetailsFragment_.super.hideProgressDialog();
                }
            }, 0L);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the helper taken in init_ before super.onDestroy, matching the single getHelper
        // call.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    /**
     * build returns this subclass rather than the base fragment, so the wiring above takes effect,
     * and the arguments gathered by the builder become the fragment's arguments.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, TvQuestionDetailsFragment> {

        @Override
        public TvQuestionDetailsFragment build() {
            TvQuestionDetailsFragment_ fragment_ = new TvQuestionDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
