/*
 * Wires LaunchActivity to its beans and views through the AndroidAnnotations view-change notifier.
 * onCreate installs this instance's notifier and runs init_, which sets the preferences and
 * services and registers the activity as the notifier's listener. It then runs the base onCreate,
 * restores the previous notifier and sets the layout. Each setContentView overload tells the
 * notifier of the change, and the listener calls onAfterViews. validateState,
 * onRetrieveSettingsFailed and onForceUpdate run on the main thread whichever thread calls them.
 */
package nl.evvevex.psw.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import nl.obrorex.codex.audio.MediaPlayerService_;
import nl.evvevex.psw.R;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.services.security.SessionContext_;
import nl.evvevex.psw.utils.analytics.ComScoreService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of LaunchActivity that injects the beans and preferences, sets activity_launch and runs
 * onAfterViews once it is set. A plain android.app.Activity, not an AppCompat one.
 */
public final class LaunchActivity_
    extends LaunchActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * One notifier per instance; it holds the listener registered in init_ and is told of each
     * content-view change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so the beans are set when the base onCreate runs. The
        // layout is set last, which binds the views and calls onAfterViews.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run while this notifier is installed, because registerOnViewChangedListener adds
        // the activity to whichever notifier replaceNotifier last set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before, so later registrations made elsewhere do
        // not land on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_launch);
    }

    private void init_(Bundle savedInstanceState) {
        mPreferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mComScoreService = ComScoreService_.getInstance_(this);
        mMediaPlayerService = MediaPlayerService_.getInstance_(this);
        mSessionContext = SessionContext_.getInstance_(this);
    }

    /**
     * Each overload notifies after the view is set, so onAfterViews runs again on every later
     * setContentView call, not only the one in onCreate.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a new builder on each call; builders share no state.
     */
    public static LaunchActivity_.IntentBuilder_ intent(Context context) {
        return new LaunchActivity_.IntentBuilder_(context);
    }

    /**
     * The cast is unchecked: a wrong T compiles and fails with ClassCastException where the caller
     * uses the result, and an id missing from the layout gives null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Reached through the notifier after each setContentView, so onAfterViews always finds the
     * layout already in place.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        onAfterViews();
    }

    @Override
    protected void validateState() {
        // Runs at once on the main thread; from any other thread it is posted with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.validateState();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LaunchActivity_.super.validateState();
                }
            }
            , 0L);
        }
    }

    /**
     * Same main-thread dispatch as validateState; throwable is final so the posted Runnable can
     * hand it to the base method.
     */
    @Override
    protected void onRetrieveSettingsFailed(final Throwable throwable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onRetrieveSettingsFailed(throwable);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LaunchActivity_.super.onRetrieveSettingsFailed(throwable);
                }
            }
            , 0L);
        }
    }

    /**
     * Same dispatch again; from a background thread the base onForceUpdate runs later, so the
     * caller returns before it has happened.
     */
    @Override
    protected void onForceUpdate() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onForceUpdate();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LaunchActivity_.super.onForceUpdate();
                }
            }
            , 0L);
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LaunchActivity_.IntentBuilder_>
    {


        /**
         * Targets LaunchActivity_, so starting this intent runs the injection above rather than
         * the bare base class.
         */
        public IntentBuilder_(Context context) {
            super(context, LaunchActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From an activity the request code is kept; any other context can only start it.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
