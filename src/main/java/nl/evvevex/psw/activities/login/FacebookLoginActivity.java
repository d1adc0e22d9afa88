/*
 * Asks for a nickname, then runs Facebook login with it through AuthenticationService and reports
 * success as RESULT_OK. A fresh CallbackManager is created on each submit, and activity results
 * are forwarded to it once it exists; that is how the Facebook flow hands its answer back to the
 * pending login task. Success can be noticed either by the task continuation or, after an activity
 * result, by the service already reporting a logged-in user.
 */
package nl.evvevex.psw.activities.login;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.widget.EditText;

import bolts.Continuation;
import bolts.Task;

import com.facebook.CallbackManager;

import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.BaseActivity;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.services.security.AuthenticationService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_facebook_login)
public class FacebookLoginActivity extends BaseActivity {
    @Bean
    protected AuthenticationService mAuthenticationService;

    /**
     * Null until the first submit; onActivityResult skips forwarding while it is null.
     */
    @Nullable
    private CallbackManager mFacebookCallbackManager;

    @ViewById(R.id.editTextNickname)
    protected EditText mNickName;

    @Override
    public String getTrackableIdentifier() {
        return "startscherm.nickname";
    }

    @Click(R.id.buttonSubmitNickName)
    public void onSubmit() {
        if (validate()) {
            submit();
        }
    }

    private boolean validate() {
        boolean is_valid;
        // Only emptiness is checked, so a nickname of spaces passes.
        if (!mNickName.getText().toString().isEmpty()) {
            is_valid = true;
        } else {
            ErrorDialogs.show(this, R.string.error_nickname_missing);
            is_valid = false;
        }
        return is_valid;
    }

    private void submit() {
        showProgressDialog(R.string.progress_dialog_login);
        mFacebookCallbackManager = CallbackManager.Factory.create();
        mAuthenticationService.loginFacebook(this, mFacebookCallbackManager, mNickName.getText().toString())
                .continueWith(new Continuation<User, Void>() {
                    @Override
                    public Void then(Task<User> task) throws Exception {
                        // A finishing activity ignores the result, which also leaves the progress
                        // dialog as it is.
                        if (isFinishing()) {
                            // ignore
                        } else {
                            hideProgressDialog();
                            if (task.isFaulted()) {
                                // Failures go straight to the shared dialog, so every error,
                                // including a need-username response, is shown here as a plain
                                // message.
                                PreLoginActivity.sOnLoginFailure(FacebookLoginActivity.this, task.getError());
                            } else {
                                onLoginSuccess();
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFacebookCallbackManager != null) {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Checked after forwarding, so a login that is already complete when this result arrives
        // finishes the screen here as well.
        if (mAuthenticationService.isLoggedIn()) {
            onLoginSuccess();
        }
    }

    /**
     * Hides the dialog itself, because this path can also be reached from onActivityResult, where
     * no earlier hide happened.
     */
    @UiThread
    protected void onLoginSuccess() {
        hideProgressDialog();
        setResult(RESULT_OK);
        finish();
    }
}
