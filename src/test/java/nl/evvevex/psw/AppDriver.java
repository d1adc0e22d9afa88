package nl.evvevex.psw;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import nl.evvevex.psw.activities.LaunchActivity;
import nl.evvevex.psw.data.LocalConfigurationProvider;
import nl.evvevex.psw.data.RemoteConfigurationProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.time.Duration;

import gameserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android starts it, under Robolectric: the manifest's Application_ is already
 * created by Robolectric, the launcher activity is built here, and every activity the app starts is
 * built in turn. The stand-in game server answers on port 80 of this machine.
 */
public final class AppDriver {
    public final GameServer server = new GameServer();
    private final List<Activity> mScreens = new ArrayList<>();
    private Activity mCurrent;
    private final Map<Activity, ActivityController<? extends Activity>> mControllers = new HashMap<>();

    /** Starts the stand-in server after clearing the process-wide state an earlier run left. */
    public AppDriver() throws Exception {
        resetStatics();
        // Robolectric ran Application_.onCreate before the reset above cleared what it set up (push
        // manager, media player bean, ACRA); it runs again on the cleared state, as in a new process.
        RuntimeEnvironment.getApplication().onCreate();
        // The emulated media player plays any sound for a tenth of a second.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        server.start(80);
    }

    public void stop() {
        server.stop();
    }

    /** Builds the launcher activity and lets the app settle, its first-launch second included. */
    public Activity launch() {
        mCurrent = Robolectric.buildActivity(nl.evvevex.psw.activities.LaunchActivity_.class).setup().get();
        settle();
        advance(1000);
        return follow();
    }

    /** Builds each activity the app has started since the last call; returns the newest. */
    public Activity follow() {
        runServices();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            try {
                if (intent.getComponent() == null) {
                    continue;
                }
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                mCurrent = controller.get();
                mControllers.put(mCurrent, controller);
                mScreens.add(mCurrent);
            } catch (ClassNotFoundException e) {
                // An intent for another app (store, share, browser) opens no screen here.
            }
            settle();
        }
        return mCurrent;
    }

    public Activity current() {
        return mCurrent;
    }

    /** Every activity built so far, oldest first. */
    public List<Activity> screens() {
        return mScreens;
    }

    /** Runs the main looper and waits for background work until nothing happened for half a second. */
    public void settle() {
        long quiet = 0;
        long deadline = System.currentTimeMillis() + 20000;
        while (quiet < 500 && System.currentTimeMillis() < deadline) {
            // The app's requests run on Bolts' background pool; a slow one must not pass for quiet.
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle()
                    && ((java.util.concurrent.ThreadPoolExecutor) bolts.Task.BACKGROUND_EXECUTOR).getActiveCount() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 25 : 0;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Lets the given time pass on the main looper's clock, then settles. */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    public void click(int viewId) {
        mCurrent.findViewById(viewId).performClick();
        settle();
    }

    public void type(int viewId, String text) {
        ((TextView) mCurrent.findViewById(viewId)).setText(text);
    }

    /** The screen's class, its title and every visible text on it and on the newest dialog. */
    public String describe() {
        return describe(mCurrent);
    }

    public String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Screen: ").append(activity.getClass().getSimpleName());
        out.append(activity.isFinishing() ? " (finished)" : "").append('\n');
        if (activity.getTitle() != null) {
            out.append("Title: ").append(activity.getTitle()).append('\n');
        }
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    public String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Robolectric keeps one class loader for all tests, so singletons and caches of an earlier test
     * would still hold its application. They are cleared here, as a new process would have them.
     */
    private static void resetStatics() throws Exception {
        clear(LaunchActivity.class, "sWasLaunched");
        clear(LocalConfigurationProvider.class, "sConfiguration");
        clear(RemoteConfigurationProvider.class, "sConfiguration");
        clear(nl.obrorex.services.PushNotificationManager.class, "sPushClient");
        clear(com.facebook.FacebookSdk.class, "sContext");
        clear(com.facebook.login.LoginManager.class, "sInstance");
        clear(com.google.firebase.iid.FirebaseInstanceId.class, "sInstance");
        // Holds the receivers of every earlier test's screens, which would get this test's pushes.
        clear(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
        clear(org.acra.ACRA.class, "mApplication");
        clear(org.acra.ACRA.class, "configProxy");
        clear(org.acra.ACRA.class, "errorReporterSingleton");
        clear(OpenHelperManager.class, "helper");
        clear(OpenHelperManager.class, "instanceCount");
        clear(OpenHelperManager.class, "wasClosed");
        clearInstances(new File("target/classes"), "");
    }

    private static void clearInstances(File dir, String prefix) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                clearInstances(file, prefix + name + ".");
            } else if (name.endsWith("_.class") && prefix.startsWith("nl.")) {
                Class<?> type = Class.forName(prefix + name.substring(0, name.length() - 6));
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getName().equalsIgnoreCase("instance_")) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Class<?> kind = field.getType();
        field.set(null, kind == boolean.class ? (Object) false : kind == int.class ? (Object) 0 : null);
    }

    /** Hands a finished activity's result to the activity that started it for one, as Android does. */
    public Activity deliver(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        settle();
        return follow();
    }

    /** Taps a view of the given screen, then builds what it started. */
    public Activity tap(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        settle();
        return follow();
    }

    /**
     * Hands a finished screen's result to the screen that started it for a result, which was
     * stopped meanwhile and comes back to the front, then follows on.
     */
    public Activity returnTo(Activity parent, Activity child) {
        ActivityController<? extends Activity> controller = mControllers.get(parent);
        if (controller != null) controller.pause().stop();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        if (controller != null) controller.restart().resume();
        mCurrent = parent;
        settle();
        return follow();
    }

    /** The visible texts in one view, one a line. */
    public String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    /** Launches the app and logs in on its e-mail login screen; returns the game list. */
    public Activity logIn(String email, String password) {
        launch();
        Activity pre = null;
        for (Activity screen : mScreens) {
            if (screen instanceof nl.evvevex.psw.activities.login.PreLoginActivity) pre = screen;
        }
        pre.findViewById(R.id.button_prelogin_login_email).performClick();
        Activity login = follow();
        type(R.id.email, email);
        type(R.id.password, password);
        click(R.id.email_sign_in_button);
        return deliver(pre, login);
    }


    /** Runs each IntentService the app has started since the last call, as Android would. */
    public void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
                Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
            } catch (ClassNotFoundException | ClassCastException e) {
                // Only the app's own intent services run here.
            }
        }
    }
}
