/*
 * Password reset screen: the entered email is checked for emptiness and then sent to
 * UserService.resetPassword while a progress dialog is shown. The result is handled on the UI
 * thread. A failure shows an error dialog and keeps the screen open. Success shows a confirmation
 * dialog; closing that dialog with its button or by cancelling it returns the email to the calling
 * activity with RESULT_OK and closes the screen.
 */
package nl.evvevex.psw.activities.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import bolts.Continuation;
import bolts.Task;

import nl.obrorex.codex.views.dialogs.Dialogs;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.BaseActivity;
import nl.evvevex.psw.services.UserService;
import nl.evvevex.psw.services.security.AuthenticationService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_password_reset)
public class PasswordResetActivity extends BaseActivity
{
    @Bean
    protected AuthenticationService mAuthenticationService;
    @Bean
    protected UserService mUserService;

    @ViewById(R.id.email)
    protected EditText mEmail;


    //-------------------------------------------------------------------------------------------------------------
    @Click(R.id.button_reset_password)
    protected void onClickRequest()
    {
        if (validate())
        {
            doRequest();
        }
    }


    //-------------------------------------------------------------------------------------------------------------
    protected void doRequest()
    {
        // Final so the anonymous continuation and dialog listeners can capture it for the result
        // intent.
        final String email = mEmail.getText().toString();

        // Repeats the emptiness check so this protected method also guards itself when called on
        // its own.
        if (email.isEmpty())
        {
            ErrorDialogs.show(this, R.string.error_email_missing);
        }
        else
        {
            showProgressDialog(R.string.progress_dialog_refreshing);
            // The continuation runs on the UI thread through Task.UI_THREAD_EXECUTOR because it
            // closes the progress dialog and may open a new one.
            mUserService.resetPassword(email)
                        .continueWith(new Continuation<Void, Void>()
                        {
                            @Override
                            public Void then(Task<Void> task) throws Exception
                            {
                                // A finishing activity gets no dialogs, and the outcome is then
                                // discarded.
                                if (!isFinishing())
                                {
                                    hideProgressDialog();

                                    if (task.isFaulted())
                                    {
                                        onResetFailure(task.getError());
                                    }
                                    else
                                    {
                                        onResetSuccess(email);
                                    }
                                }

                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
        }
    }


    // -------------------------------------------------------------------------------------------------------------
    private void onResetFailure(Exception error)
    {
        ErrorDialogs.show(this, R.string.error_password_reset, error);
    }

    private void onResetSuccess(final String email)
    {
        // The confirmation dialog drives the exit. The user sees the success message before the
        // screen closes, and the email travels back to the caller so it can be reused there.
        Dialogs.create(this, R.string.password_reset_success)
               .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(DialogInterface dialog, int which)
                   {
                       Intent data = new Intent();
                       data.putExtra("email", email);

                       setResult(RESULT_OK, data);
                       finish();
                   }
               })
               .setOnCancelListener(new DialogInterface.OnCancelListener()
               {
                   // Cancelling, for example with the back key, ends the same way as the OK
                   // button, so the caller receives the email whichever way the dialog is closed.
                   @Override
                   public void onCancel(DialogInterface dialog)
                   {
                       Intent data = new Intent();
                       data.putExtra("email", email);

                       setResult(RESULT_OK, data);
                       finish();
                   }
               })
               .show();
    }


    //-------------------------------------------------------------------------------------------------------------
    private boolean validate()
    {
        // Returns true only for a non-empty email. The text is not trimmed, so spaces alone count
        // as filled.
        boolean valid = false;

        if (mEmail.getText().toString().isEmpty())
        {
            ErrorDialogs.show(this, R.string.error_email_missing);
        }
        else
        {
            valid = true;
        }

        return valid;
    }

    //-------------------------------------------------------------------------------------------------------------
    @Override
    public String getTrackableIdentifier()
    {
        return "startscherm.login.wwvergeten";
    }
}
