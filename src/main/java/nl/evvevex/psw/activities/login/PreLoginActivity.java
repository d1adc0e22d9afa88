/*
 * Entry screen shown before login: it offers a demo game, Facebook login, email login and email
 * registration, and shows the tutorial once on first launch. Each option starts either a service
 * task or a child activity. Task results come back through continuations on the UI thread, and
 * child activities return through onActivityResult, which routes them by request code. Logging in
 * through either route closes this screen and opens the game list. mIsWaitingForFacebook tracks a
 * Facebook login in progress so that an unrelated result does not close its progress dialog.
 */
package nl.evvevex.psw.activities.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;

import bolts.Continuation;
import bolts.Task;

import com.facebook.CallbackManager;

import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.evvevex.psw.ActivityResult;
import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.BaseActivity;
import nl.evvevex.psw.activities.game.GameDemoActivity_;
import nl.evvevex.psw.activities.game.GameListActivity_;
import nl.evvevex.psw.activities.utils.TutorialActivity_;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.data.web.RequestException;
import nl.evvevex.psw.data.web.ResponseCode;
import nl.evvevex.psw.services.GameService;
import nl.evvevex.psw.services.security.AuthenticationService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_pre_login)
public class PreLoginActivity extends BaseActivity {

    @Bean
    protected AuthenticationService mAuthenticationService;

    @Bean
    protected GameService mGameService;

    @Pref
    protected Preferences_ mPreferences;

    /**
     * Created for each Facebook attempt; activity results are forwarded to it so the Facebook flow
     * can complete the pending login task.
     */
    @Nullable
    private CallbackManager mFacebookCallbackManager;

    /**
     * Set when a Facebook login starts and cleared on success, failure, a new account or a
     * cancelled result; while it is set, the final fallback in onActivityResult keeps the progress
     * dialog shown.
     */
    private boolean mIsWaitingForFacebook = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar action_bar = getSupportActionBar();
        if (action_bar != null) {
            action_bar.setHomeButtonEnabled(false);
            action_bar.setDisplayHomeAsUpEnabled(false);
            action_bar.setDisplayShowTitleEnabled(false);
        }
    }

    @AfterViews
    protected void onAfterViews() {
        // The flag is stored before the tutorial starts, so the tutorial shows once even if the
        // user leaves it early.
        if (!mPreferences.tutorialShown().get()) {
            mPreferences.tutorialShown().put(true);
            TutorialActivity_.intent(this).start();
        }
    }

    @Override
    public String getTrackableIdentifier() {
        return "startscherm.home";
    }

    @Click(R.id.button_prelogin_try)
    public void onClickTryGame() {
        // The continuation hides this dialog unless the activity is finishing by then.
        showProgressDialog(R.string.progress_dialog_creating_game);

        mGameService.createDemo()
                .continueWith(new Continuation<Integer, Void>() {
                    @Override
                    public Void then(Task<Integer> task) throws Exception {
                        if (isFinishing()) {
                            // ignore
                        } else {
                            hideProgressDialog();
                            if (task.isFaulted()) {
                                ErrorDialogs.show(PreLoginActivity.this, R.string.error_create_game_failed, task.getError());
                            } else {
                                // The new game's id goes to the demo screen; when that screen
                                // returns under PLAY_GAME, onActivityResult resets the database.
                                GameDemoActivity_.intent(PreLoginActivity.this)
                                        .gameId(task.getResult())
                                        .startForResult(ActivityResult.PLAY_GAME);
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    @Click(R.id.button_prelogin_login_facebook)
    public void onClickLoginFacebook() {
        showProgressDialog(R.string.progress_dialog_login);
        mFacebookCallbackManager = CallbackManager.Factory.create();
        mAuthenticationService.loginFacebook(this, mFacebookCallbackManager)
                .continueWith(new Continuation<User, Void>() {
                    @Override
                    public Void then(Task<User> task) throws Exception {
                        if (isFinishing()) {
                            // ignore
                        } else {
                            hideProgressDialog();
                            if (task.isFaulted()) {
                                onLoginFailure(task.getError());
                            } else if(!task.isCancelled()){
                                onLoginSuccess();
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
        // Set after the login task is started; only the callbacks or a cancelled activity result
        // clear it again.
        mIsWaitingForFacebook = true;
    }


    @Click(R.id.button_prelogin_login_email)
    public void onClickLoginEmail() {
        EmailLoginActivity_.intent(this).startForResult(ActivityResult.LOGIN_EMAIL);
    }

    @Click(R.id.button_prelogin_register_email)
    public void onClickRegisterEmail() {
        RegisterEmailActivity_.intent(this).startForResult(ActivityResult.REGISTER_EMAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFacebookCallbackManager != null) {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // A cancelled result clears the pending Facebook flag, which lets the last fallback below
        // hide the dialog.
        if(mIsWaitingForFacebook && resultCode == RESULT_CANCELED) {
            mIsWaitingForFacebook = false;
        }

        // 8: email registration, 12: Facebook nickname, 10: login after registration
        boolean new_account_created = (requestCode == ActivityResult.REGISTER_EMAIL);

        new_account_created |= requestCode == ActivityResult.FACEBOOK_USERNAME;

        new_account_created |= requestCode == ActivityResult.LOGIN_EMAIL_NEW_USER;

        // New-account results are tested before the plain logged-in check. Both branches close
        // this screen and open the game list, but this one needs the child to have returned
        // RESULT_OK.
        if (new_account_created && resultCode == RESULT_OK && mAuthenticationService.isLoggedIn()) {
            onNewAccountCreatedAndLoggedIn();
        } else if (mAuthenticationService.isLoggedIn()) {
            onLoginSuccess();
        } else if ((requestCode == ActivityResult.REGISTER_EMAIL) && (resultCode == RESULT_OK)) {
            String email = data.getStringExtra("email");
            String password = data.getStringExtra("password");
            EmailLoginActivity_.intent(this).emailExtra(email).passwordExtra(password).startForResult(ActivityResult.LOGIN_EMAIL_NEW_USER);
        } else if (requestCode == ActivityResult.PLAY_GAME) {
            // After the demo, the local database is recreated so no demo data remains, and the
            // helper is released right away.
            DatabaseHelper database_helper = DatabaseHelper.getHelper(this, DatabaseHelper.class);
            database_helper.recreateDatabase();
            DatabaseHelper.releaseHelper();
            // A cancelled demo may carry text in its error extra; that text is appended to the
            // generic game-creation failure message.
            if ((resultCode == RESULT_CANCELED) && (data != null)) {
                String error = data.getStringExtra("error");
                if (error != null) {
                    ErrorDialogs.show(this, getString(R.string.error_create_game_failed) + ":\n" + error);
                }
            }
        } else if(!mIsWaitingForFacebook) {
            hideProgressDialog();
        }
    }

    private void onNewAccountCreatedAndLoggedIn() {
        mIsWaitingForFacebook = false;
        hideProgressDialog();

        // finish runs before the game list starts, so this screen leaves the back stack and Back
        // from the game list does not return here.
        finish();

        GameListActivity_.intent(this).start();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onLoginSuccess() {
        mIsWaitingForFacebook = false;
        hideProgressDialog();

        finish();
        GameListActivity_.intent(this).start();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onLoginFailure(Exception exception) {
        mIsWaitingForFacebook = false;
        hideProgressDialog();
        // Rethrowing lets the catch clauses pick a handler by exception type. A RequestException
        // whose code says Facebook needs a username opens the nickname screen instead of an error
        // dialog.
        try {
            throw exception;
        } catch (RequestException request_exception) {
            if (request_exception.getCode() == ResponseCode.FACEBOOK_NEED_USERNAME.intValue()) {
                FacebookLoginActivity_.intent(this).startForResult(ActivityResult.FACEBOOK_USERNAME);
            } else {
                sOnLoginFailure(this, exception);
            }
        } catch (Exception generic_exception) {
            sOnLoginFailure(this, exception);
        }
    }

    /**
     * Shared error dialog: it uses the exception's localized text, falls back to a retry-later
     * text when there is none, and adds the login-failed prefix; the login screens in this package
     * call it too.
     */
    public static void sOnLoginFailure(Context context, Exception exception) {
        String reason;
        if (exception.getLocalizedMessage() != null) {
            reason = exception.getLocalizedMessage();
        } else {
            reason = context.getString(R.string.error_retry_later);
        }
        ErrorDialogs.show(context, context.getString(R.string.error_login_failed_prefix) + reason);
    }
}
