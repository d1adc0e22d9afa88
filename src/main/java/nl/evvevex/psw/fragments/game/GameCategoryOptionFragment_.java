/*
 * Wraps GameCategoryOptionFragment with dependency and view wiring tied to the fragment lifecycle.
 * During onCreate, init_ registers this fragment as a view listener, fetches the comScore,
 * authentication and game services, obtains a shared DatabaseHelper and builds the Category DAO.
 * Later, onCreateView keeps or inflates the layout, and onViewCreated fires the notifier so
 * onViewChanged binds mListView and calls initializeListView. Progress dialog calls are forwarded
 * to the main thread, and onDestroy releases the helper taken in init_.
 */
package nl.evvevex.psw.fragments.game;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.game.Category;
import nl.evvevex.psw.services.GameService_;
import nl.evvevex.psw.services.security.AuthenticationService_;
import nl.evvevex.psw.utils.analytics.ComScoreService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameCategoryOptionFragment_
    extends GameCategoryOptionFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; only listeners registered while it is installed in onCreate receive
     * this fragment's view-changed event.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this fragment's notifier first makes the registration inside init_ attach to
        // it, and restoring the previous notifier afterwards keeps the shared slot from pointing
        // at this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the services and mCategoryDao are already set when the
        // parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView, or after onDestroyView clears the reference, lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view from the parent wins; the category list layout is inflated only when it returns
        // null, with attachToRoot false because the fragment framework adds the view itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_game_category_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping both references after the view is destroyed keeps the old hierarchy from being
        // held while the fragment instance lives on.
        contentView_ = null;
        mListView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mComScoreService = ComScoreService_.getInstance_(getActivity());
        mAuthenticationService = AuthenticationService_.getInstance_(getActivity());
        mGameService = GameService_.getInstance_(getActivity());
        // Each getHelper here must be balanced by the releaseHelper call in onDestroy.
        databaseHelper_ = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            mCategoryDao = databaseHelper_.getDao(Category.class);
        } catch (SQLException e) {
            // On failure mCategoryDao stays null and the error is only logged.
            Log.e("GameCategoryOptionFragm", "Could not create DAO mCategoryDao", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged, so mListView is bound and initializeListView runs only once
        // the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mListView = (ListView) hasViews.internalFindViewById(R.id.list);
        initializeListView();
    }

    @Override
    protected void showProgressDialog(final int message) {
        // Calls already on the main thread run at once; calls from other threads are posted to it
        // with zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgressDialog(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    GameCategoryOptionFragment_.super.showProgressDialog(message);
                }

            }
            , 0L);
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
                    GameCategoryOptionFragment_.super.hideProgressDialog();
                }

            }
            , 0L);
        }
    }

    private DatabaseHelper databaseHelper_;

    @Override
    public void onDestroy() {
        // Balances the getHelper call made in init_.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, GameCategoryOptionFragment>
    {


        @Override
        public GameCategoryOptionFragment build() {
            GameCategoryOptionFragment_ fragment_ = new GameCategoryOptionFragment_();
            // args holds whatever the builder collected before build was called.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
