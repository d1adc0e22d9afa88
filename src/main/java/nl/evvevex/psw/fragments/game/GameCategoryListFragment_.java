/*
 * Concrete subclass of GameCategoryListFragment that fills in the injected fields and the bound
 * view. During onCreate it swaps in its own view-change notifier and registers itself with it. It
 * then assigns the services and opens a DatabaseHelper to obtain mCategoryDao. Once the view is
 * created, the notifier calls onViewChanged, which binds mListView and then calls
 * initializeListView, so the list setup always runs after the DAO and the view exist. The
 * progress-dialog methods are forced onto the main thread, and the nested builder creates
 * instances with arguments attached.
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

public final class GameCategoryListFragment_ extends GameCategoryListFragment
    implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance. onViewCreated fires it to deliver onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Opened in init_ and released in onDestroy.
     */
    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier the active one so that the registration call in init_ attaches to
        // it. The previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so view lookups only work
        // while the view is alive.
        return (contentView_ == null ? null : ((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the category list layout when the superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_game_category_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references so they do not point at a destroyed view.
        contentView_ = null;
        mListView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // These are inherited fields, assigned here for the parent class to use.
        mComScoreService = ComScoreService_.getInstance_(getActivity());
        mAuthenticationService = AuthenticationService_.getInstance_(getActivity());
        mGameService = GameService_.getInstance_(getActivity());
        // This helper acquisition is paired with the releaseHelper call in onDestroy.
        databaseHelper_ = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            mCategoryDao = databaseHelper_.getDao(Category.class);
        } catch (SQLException e) {
            // On failure mCategoryDao stays null, and only a log line records it.
            Log.e("GameCategoryListFragmen", "Could not create DAO mCategoryDao", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged now that the view hierarchy exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // mListView must be bound before initializeListView, which sets the adapter on it.
        mListView = ((ListView) hasViews.internalFindViewById(R.id.list));
        initializeListView();
    }

    @Override
    protected void showProgressDialog(final int stringId) {
        // On the main thread the dialog call runs directly. Otherwise it is posted to the UI
        // thread with zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.showProgressDialog(stringId);
            } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    GameCategoryListFragment_.super.showProgressDialog(stringId);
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
                    GameCategoryListFragment_.super.hideProgressDialog();
                }
            }, 0L);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the helper before super.onDestroy, matching the acquisition in init_.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, GameCategoryListFragment> {


        @Override
        public GameCategoryListFragment build() {
            // Always returns the subclass, carrying whatever arguments the builder has collected.
            GameCategoryListFragment_ fragment_ = new GameCategoryListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
