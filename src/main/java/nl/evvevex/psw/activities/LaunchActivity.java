/*
 * Splash screen that waits for three steps before routing: a one-second animation delay, a stored
 * session and a remote configuration. Each step is a LoadState field starting at WAITING. Every
 * resolution calls validateState, which waits while any field is WAITING, then opens the game list
 * when a session exists and the login screen otherwise. A failed configuration fetch shows an
 * error dialog, or for a force-upgrade response a Play Store prompt; both end the activity.
 */
package nl.evvevex.psw.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import nl.obrorex.codex.audio.MediaPlayerService;
import nl.obrorex.codex.lang.Callback;
import nl.obrorex.codex.utils.PlayStoreUtils;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.comscore.event.ComScoreEventType;
import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.game.GameListActivity_;
import nl.evvevex.psw.activities.login.PreLoginActivity_;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.data.RemoteConfigurationProvider;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.RemoteConfiguration;
import nl.evvevex.psw.data.sqlite.models.Session;
import nl.evvevex.psw.data.web.RequestException;
import nl.evvevex.psw.data.web.ResponseCode;
import nl.evvevex.psw.services.security.SessionContext;
import nl.evvevex.psw.utils.analytics.ComScoreService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_launch)
public class LaunchActivity extends Activity {
    @Bean
    protected ComScoreService mComScoreService;

    @Pref
    protected Preferences_ mPreferences;

    @Bean
    protected MediaPlayerService mMediaPlayerService;

    @Bean
    protected SessionContext mSessionContext;

    private DatabaseHelper mDatabaseHelper;

    // used to track if the Leader has already been shown
    private static boolean sWasLaunched = false;

    /**
     * FAILURE here just means the step was skipped or unavailable; validateState treats any
     * non-WAITING value as done and routes on the session state alone.
     */
    protected LoadState mAnimationState = LoadState.WAITING;
    protected LoadState mSessionState = LoadState.WAITING;
    protected LoadState mGameSettingsUpdateState = LoadState.WAITING;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with releaseHelper in onDestroy; the configuration load and remote update read
        // it.
        mDatabaseHelper = DatabaseHelper.getHelper(this, DatabaseHelper.class);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        DatabaseHelper.releaseHelper();
        mDatabaseHelper = null;

        super.onDestroy();
    }

    @AfterViews
    public void onAfterViews() {
        // The static flag lives as long as the process, so the view event and animation delay
        // happen only on the first launch in it; the leader sound is further limited to once ever
        // by the stored preference.
        if (!sWasLaunched) {
            if (!mPreferences.leaderSoundPlayed().get()) {
                mMediaPlayerService.play(R.raw.sfx_leader);

                mPreferences.edit().leaderSoundPlayed().put(true).apply();
            }

            mComScoreService.event(ComScoreEventType.VIEW).setName("voorzet").send();
        }

        Session session = (Session) mSessionContext.getSessionStorage().getSession();

        if (session != null) {
            this.mSessionState = LoadState.SUCCESS;
        } else {
            this.mSessionState = LoadState.FAILURE;
        }

        // On later launches, or below Honeycomb, the animation step is marked FAILURE at once so
        // it never holds up routing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !sWasLaunched) {
            startAnimations();
        } else {
            this.mAnimationState = LoadState.FAILURE;
        }

        RemoteConfiguration configuration = RemoteConfigurationProvider.loadConfiguration(mDatabaseHelper);
        // A stored configuration is enough to proceed; the remote fetch starts only when none
        // exists, and routing waits for its callback.
        if (configuration == null) {
            loadGameSettings();
        } else {
            mGameSettingsUpdateState = LoadState.SUCCESS;
        }

        // Set after the checks above, so they still see the first-launch value.
        if (!sWasLaunched) {
            sWasLaunched = true;
        }

        // Covers the case where every step resolved synchronously, e.g. session found, animation
        // skipped and configuration cached.
        validateState();
    }

    private void loadGameSettings() {
        RemoteConfigurationProvider.updateFromRemote(this, mDatabaseHelper, new Callback<RemoteConfiguration>() {
            @Override
            public void onSuccess(RemoteConfiguration object) {
                mGameSettingsUpdateState = LoadState.SUCCESS;
                validateState();
            }

            @Override
            public void onFailure(Throwable throwable) {
                try {
                    // Rethrowing picks the handler by type: a RequestException with the
                    // force-upgrade code prompts for an update, and everything else shows the
                    // settings error.
                    throw throwable;
                } catch (RequestException ex) {
                    int code = ex.getCode();
                    if (code == ResponseCode.FORCE_UPGRADE.intValue()) {
                        onForceUpdate();
                    } else {
                        onRetrieveSettingsFailed(ex);
                    }
                } catch (Throwable ex) {
                    onRetrieveSettingsFailed(ex);
                }
            }
        });
    }

    private void startAnimations() {
        Handler handler = new Handler();
        // The Handler posts to the calling UI thread, so the state change and validateState run
        // there after 1000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimationState = LoadState.SUCCESS;

                validateState();
            }
        }, 1000);
    }

    /**
     * REUSE runs the body directly when already on the UI thread instead of posting it again.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void validateState() {
        if (mSessionState == LoadState.WAITING || mAnimationState == LoadState.WAITING || mGameSettingsUpdateState == LoadState.WAITING) {
            return;
        } else if (mSessionState == LoadState.SUCCESS) {
            openGameList();
        } else {
            openLogin();
        }
    }

    private void openLogin() {
        // finish comes first, so the splash is not left in the back stack under the next screen.
        finish();
        PreLoginActivity_.intent(this).start();
    }

    private void openGameList() {
        finish();
        GameListActivity_.intent(this).start();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onRetrieveSettingsFailed(final Throwable throwable) {
        ErrorDialogs.createDialog(this, R.string.error_retrieve_game_settings, throwable)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LaunchActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onForceUpdate() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_title)
                .setMessage(R.string.error_force_update)
                .setPositiveButton(R.string.button_play_store, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PlayStoreUtils.openPlayStore(LaunchActivity.this);

                        LaunchActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LaunchActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * WAITING blocks routing; SUCCESS and FAILURE both count as resolved.
     */
    enum LoadState {
        WAITING,
        SUCCESS,
        FAILURE
    }
}
