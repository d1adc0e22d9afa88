/*
 * Base for screens that need a signed-in user: on each resume it finishes itself when the
 * authentication service reports no login, unless a subclass turns that check off. While started,
 * it listens for the web layer's failure broadcast. A RequestException with the
 * authentication-failed code shows a dialog that logs out; one with the force-upgrade code shows
 * an update dialog. Each dialog is guarded by its own flag so repeated broadcasts do not stack
 * dialogs. Logging out calls the service, finishes the screen and then runs onPostLogout.
 */
package nl.evvevex.psw.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import nl.obrorex.codex.utils.PlayStoreUtils;
import nl.evvevex.psw.R;
import nl.evvevex.psw.data.web.RequestException;
import nl.evvevex.psw.data.web.ResponseCode;
import nl.evvevex.psw.services.security.AuthenticationService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity
public abstract class LoginActivity extends BaseActivity {
    private static final Logger sLogger = LoggerFactory.getLogger(LoginActivity.class);

    @Bean
    protected AuthenticationService mAuthenticationService;

    /**
     * Each lock is set when its dialog appears and cleared only from that dialog's buttons, so
     * broadcasts arriving while it is open are dropped.
     */
    private boolean mForceUpdateDialogLock = false;
    private boolean mAuthenticationFailedDialogLock = false;

    /**
     * True by default; setVerifyLoggedIn(false) stops onResume from finishing the screen when no
     * user is logged in.
     */
    private boolean mVerifyLoggedIn = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sLogger.info(this.getClass().getSimpleName() + " onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();

        sLogger.info(this.getClass().getSimpleName() + " onStart");

        // Only broadcasts sent with exactly this action reach mRequestFailedReceiver.
        IntentFilter request_failed_filter = new IntentFilter("nl.evvevex.psw.data.web.WebService.Broadcast.FAILURE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mRequestFailedReceiver, request_failed_filter);
    }

    @Override
    public void onStop() {
        // Mirrors onStart, so failures broadcast while the screen is stopped are not handled here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRequestFailedReceiver);

        sLogger.info(this.getClass().getSimpleName() + " onStop");

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        sLogger.info(this.getClass().getSimpleName() + " onResume");

        if (this.mVerifyLoggedIn) {
            verifyLoggedIn();
        }
    }

    protected void verifyLoggedIn() {
        // Checked on every resume, so a logout that happened elsewhere closes this screen when the
        // user returns to it.
        if (!mAuthenticationService.isLoggedIn()) {
            sLogger.warn(this.getClass().getSimpleName() + " not logged in, so finishing LoginActivity automatically");
            finish();
        }
    }

    protected void setVerifyLoggedIn(boolean verifyLoggedIn) {
        this.mVerifyLoggedIn = verifyLoggedIn;
    }

    protected AuthenticationService getLoginService() {
        return mAuthenticationService;
    }

    protected final void logoutWithConfirmation() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_logout)
                .setMessage(R.string.confirm_logout)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutImmediately();
                    }
                })
                .setNegativeButton(R.string.button_no, null)
                .show();
    }

    protected final  void logoutImmediately() {
        // The session is cleared first, then the screen finishes, and only then does the subclass
        // hook run, so onPostLogout sees a logged-out state.
        getLoginService().logout();
        finish();
        onPostLogout();
    }

    /**
     * Executed after performing a logout. When overriding you do not have to call `finish()`.
     */
    protected void onPostLogout() { }

    //region receivers
    private final BroadcastReceiver mRequestFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sLogger.debug("received request broadcast error");

            // A missing error extra gives null, and throwing null raises a NullPointerException
            // that the generic catch swallows.
            Exception error = (Exception) intent.getSerializableExtra("error");

            try {
                // Rethrowing selects the branch by type; RequestExceptions with other codes fall
                // through without action.
                throw error;
            } catch (RequestException ex) {
                int code = ex.getCode();
                if (code == ResponseCode.AUTHENTICATION_FAILED.intValue()) {
                    onAuthenticationFailed();
                } else if (code == ResponseCode.FORCE_UPGRADE.intValue()) {
                    onForceUpdate();
                }
            } catch (Throwable ex) {
                // other errors are ignored here
            }
        }
    };
    //endregion

    private void onAuthenticationFailed() {
        if (!mAuthenticationFailedDialogLock) {
            mAuthenticationFailedDialogLock = true;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_title)
                    .setMessage(R.string.error_session_invalid)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logoutImmediately();
                            // Released after logout, so a later authentication failure can show
                            // the dialog again.
                            mAuthenticationFailedDialogLock = false;
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    private void onForceUpdate() {
        if (!mForceUpdateDialogLock) {
            mForceUpdateDialogLock = true;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_title)
                    .setMessage(R.string.error_force_update)
                    .setPositiveButton(R.string.button_play_store, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both buttons lead to the logout confirmation; this one also opens
                            // the store listing.
                            logoutWithConfirmation();
                            PlayStoreUtils.openPlayStore(LoginActivity.this);
                            mForceUpdateDialogLock = false;
                        }
                    })
                    .setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logoutWithConfirmation();
                            mForceUpdateDialogLock = false;
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }
}
