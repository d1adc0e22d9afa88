/*
 * Signs a user in with email and password and reports the outcome to the screen that started it
 * through the activity result. The login runs through AuthenticationService, and its continuation
 * runs on the UI thread. Success returns RESULT_OK and finishes; failure shows a dialog through
 * PreLoginActivity.sOnLoginFailure. When both credential extras are supplied, the fields are
 * filled and the login starts at once, and a password reset that hands back an email fills in the
 * email field.
 */
package nl.evvevex.psw.activities.login;

import android.content.Intent;
import android.widget.EditText;

import bolts.Continuation;
import bolts.Task;

import nl.obrorex.codex.listeners.OnEditorActionListenerBuilder;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.evvevex.psw.ActivityResult;
import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.BaseActivity;
import nl.evvevex.psw.activities.utils.PasswordResetActivity_;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.services.security.AuthenticationService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_email_login)
public class EmailLoginActivity extends BaseActivity {

    @ViewById(R.id.email)
    protected EditText mEmail;

    @ViewById(R.id.password)
    protected EditText mPassword;

    @Bean
    protected AuthenticationService mAuthenticationService;

    /**
     * Optional prefill values; when both are set, onAfterViews submits without any user action.
     */
    @Extra
    protected String emailExtra;

    @Extra
    protected String passwordExtra;

    @AfterViews
    protected void onAfterViews() {
        // Pressing the return key in the password field acts as a press on the sign-in button.
        new OnEditorActionListenerBuilder(mPassword)
                .addReturnKeyAction()
                .build(new Runnable() {
                    @Override
                    public void run() {
                        tryLogin();
                    }
                });

        if (emailExtra != null) {
            mEmail.setText(emailExtra);
        }
        if (passwordExtra != null) {
            mPassword.setText(passwordExtra);
        }

        if (emailExtra != null && passwordExtra != null) {
            // This automatic submit skips validate, so no missing-field dialog appears for
            // supplied credentials; empty strings go to the service as they are.
            submit();
        }
    }

    @Click(R.id.email_sign_in_button)
    protected void tryLogin() {
        if (validate()) {
            submit();
        }
    }

    @Click(R.id.forgot_password_button)
    protected void onPasswordForgottenClick() {
        PasswordResetActivity_.intent(this).startForResult(ActivityResult.RESET_PASSWORD);
    }

    /**
     * Checks the email before the password and stops at the first empty field, so only one error
     * dialog shows at a time; the email's format is not checked.
     */
    private boolean validate() {
        boolean is_valid;
        if (mEmail.getText().toString().isEmpty()) {
            ErrorDialogs.show(this, R.string.error_email_missing);
            is_valid = false;

        } else {
            String password = mPassword.getText().toString();
            if (password.isEmpty()) {
                ErrorDialogs.show(this, R.string.error_password_missing);
                is_valid = false;

            } else {
                is_valid = true;
            }
        }
        return is_valid;
    }

    private void submit() {
        mAuthenticationService.loginEmail(this, mEmail.getText().toString(), mPassword.getText().toString())
                .continueWith(new Continuation<User, Void>() {
                    @Override
                    public Void then(Task<User> task) throws Exception {
                        // Once the activity is finishing, the result is dropped, so no dialog or
                        // finish call reaches a closing screen.
                        if (isFinishing()) {
                            // ignore
                        } else if (task.isFaulted()) {
                            onLoginFailure(task.getError());
                        } else {
                            onLoginSuccess();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public String getTrackableIdentifier() {
        return "startscherm.login.home";
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onLoginSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onLoginFailure(Exception exception) {
        // Uses the failure dialog from PreLoginActivity so both screens report login errors the
        // same way.
        PreLoginActivity.sOnLoginFailure(this, exception);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reset screen may hand back the address it used; copying it here and moving focus
        // leaves the user only the password to type.
        if ((requestCode == ActivityResult.RESET_PASSWORD) && (resultCode == RESULT_OK)) {
            if(data.hasExtra("email")) {
                String email = data.getStringExtra("email");
                mEmail.setText(email);
                mPassword.requestFocus();
            }
        }
    }
}
