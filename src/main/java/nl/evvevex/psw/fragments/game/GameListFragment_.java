/*
 * Extends the game list fragment with the wiring its base class relies on. Service instances are
 * fetched during onCreate, view references are looked up once the view exists, and onAfterViews
 * runs only after those lookups. A local broadcast receiver for the reload action is registered in
 * onCreate and removed in onDestroy, and each broadcast calls notifyDataChanged. Progress-dialog
 * and data-change calls are forced onto the main thread, while updateViews requires that it is
 * already there. Instances come from the nested builder so that fragment arguments are attached to
 * this subclass.
 */
package nl.evvevex.psw.fragments.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Task;

import nl.evvevex.psw.R;
import nl.evvevex.psw.services.BadgeService_;
import nl.evvevex.psw.services.GameQueryService_;
import nl.evvevex.psw.services.GameService_;
import nl.evvevex.psw.services.security.AuthenticationService_;
import nl.evvevex.psw.utils.analytics.ComScoreService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameListFragment_
    extends GameListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the single reload action added in init_; it must be filled before onCreate registers
     * the receiver, which is why init_ runs first.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Forwards every matching local broadcast to notifyDataChanged, whose override below handles
     * the switch to the main thread.
     */
    private final BroadcastReceiver notifyDataChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            notifyDataChanged();
        }

    }
    ;
    /**
     * Root view from onCreateView; it is null before that call and after onDestroyView, so
     * internalFindViewById returns null in those windows.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one so the listener registration inside
        // init_ lands on it. The previous notifier is put back at the end so other components are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the services and the intent filter are ready when the base
        // class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(notifyDataChangedReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller chooses T, and a wrong type only fails where the returned
        // view is used.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view; only when it returns null is the layout inflated
        // here, without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_game_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these drops references to the destroyed view tree; onViewChanged binds them
        // again when a new view is created.
        contentView_ = null;
        mSwipeRefreshLayout = null;
        mRecyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mComScoreService = ComScoreService_.getInstance_(getActivity());
        mAuthenticationService = AuthenticationService_.getInstance_(getActivity());
        mGameService = GameService_.getInstance_(getActivity());
        mGameQueryService = GameQueryService_.getInstance_(getActivity());
        mBadgeService = BadgeService_.getInstance_(getActivity());
        intentFilter1_.addAction("nl.evvevex.psw.fragments.game.GameListFragment.RELOAD_DATA");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, so the view fields are bound and onAfterViews runs only once the
        // content view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        mSwipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swiperefreshlayout));
        mRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerview));
        // Called last so the base class sees the bound fields, which are non-null only if the
        // layout contains both ids.
        onAfterViews();
    }

    @Override
    public void onDestroy() {
        // Balances the registration in onCreate, so the receiver lives for the whole fragment
        // lifetime and not just while the view exists.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(notifyDataChangedReceiver_);
        super.onDestroy();
    }

    protected void showProgressDialog(final int stringId) {
        // On the main thread the call is made directly. From any other thread it is posted with
        // zero delay and an empty id, so it runs after this method returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgressDialog(stringId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    GameListFragment_.super.showProgressDialog(stringId);
                }

            }
            , 0);
        }
    }

    protected void hideProgressDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideProgressDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    GameListFragment_.super.hideProgressDialog();
                }

            }
            , 0);
        }
    }

    public void notifyDataChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataChanged();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    GameListFragment_.super.notifyDataChanged();
                }

            }
            , 0);
        }
    }

    protected Task<Void> updateViews() {
        // Fails when called off the main thread instead of switching threads, unlike the wrappers
        // above.
        BackgroundExecutor.checkUiThread();
        return super.updateViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, GameListFragment>
    {


        @Override
        public GameListFragment build() {
            // The builder always produces this subclass, typed as the base class, and attaches
            // whatever arguments were collected.
            GameListFragment_ fragment_ = new GameListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
