/*
 * Registration screen that checks the email, nickname and two password fields, lets the user
 * optionally pick an avatar image, and creates the account through UserService. The avatar starts
 * with the add-avatar click, which goes into ImageRequester. The result comes back through
 * onActivityResult, and processImage then runs on a background thread: it stores the compressed
 * file in mImageFile and hands the bitmap to setImage on the UI thread. Submitting passes
 * mImageFile along with the typed values. On success, the email and password are returned to the
 * calling activity as result extras and this screen closes.
 */
package nl.evvevex.psw.activities.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;

import nl.obrorex.codex.images.ImageRequester;
import nl.obrorex.codex.images.ImageUtils;
import nl.obrorex.codex.permissions.PermissionRequester;
import nl.obrorex.codex.permissions.PermissionService;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.evvevex.psw.ActivityResult;
import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.BaseActivity;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.services.UserService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_register_email)
public class RegisterEmailActivity extends BaseActivity implements PermissionRequester
{
    @Bean
    protected PermissionService mPermissionService;
    @Bean
    protected UserService mUserService;

    @ViewById(R.id.email)
    protected EditText mEmail;
    @ViewById(R.id.password)
    protected EditText mPassword;
    @ViewById(R.id.password2)
    protected EditText mPasswordRepeat;
    @ViewById(R.id.nickname)
    protected EditText mNickname;

    @ViewById(R.id.roundedimageview)
    protected RoundedImageView mRoundedImageView;
    @ViewById(R.id.avatar_textview)
    protected TextView mAvatarTextView;

    /**
     * Created in onAfterViews with the capture and pick request codes; onClickAvatar and
     * onActivityResult both go through this instance.
     */
    private ImageRequester mImageRequester;
    /**
     * JPEG file made from the chosen avatar. It is null until an image has been processed, is
     * reset to null when processing fails, and is passed as it stands, possibly null, to
     * UserService.create.
     */
    private File           mImageFile;

    // -------------------------------------------------------------------------------------------------------------
    @AfterViews
    public void onAfterViews()
    {
        mImageRequester = new ImageRequester(this, ActivityResult.IMAGE_CAPTURE, ActivityResult.IMAGE_PICK);
    }


    // -------------------------------------------------------------------------------------------------------------
    @Click(R.id.button_register)
    protected void onRegisterClick()
    {
        if (validate())
        {
            submit();
        }
    }

    @Click(R.id.add_avatar_button)
    protected void onClickAvatar()
    {
        mImageRequester.requestImage();
    }


    // -------------------------------------------------------------------------------------------------------------
    private boolean validate()
    {
        // Checks run in a fixed order and stop at the first failure, which shows its own error
        // dialog. Only emptiness is tested, so a field holding just spaces passes. Example: with
        // email and nickname filled, password "abc" and repeat "abd" get through to the equals
        // check, which shows the not-matching error and returns false.
        boolean valid = false;

        if (mEmail.getText().toString().isEmpty())
        {
            ErrorDialogs.show(this, R.string.error_email_missing);
        }
        else if (mNickname.getText().toString().isEmpty())
        {
            ErrorDialogs.show(this, R.string.error_nickname_missing);
        }
        else
        {
            String password = mPassword.getText().toString();

            if (password.isEmpty())
            {
                ErrorDialogs.show(this, R.string.error_password_missing);
            }
            else
            {
                String password_repeat = mPasswordRepeat.getText().toString();

                if (password_repeat.isEmpty())
                {
                    ErrorDialogs.show(this, R.string.error_password_missing_repeat);
                }
                else if (!password.equals(password_repeat))
                {
                    ErrorDialogs.show(this, R.string.error_password_not_matching);
                }
                else
                {
                    valid = true;
                }
            }
        }

        return valid;
    }


    //-------------------------------------------------------------------------------------------------------------
    protected void submit()
    {
        showProgressDialog(R.string.progress_dialog_create_account);
        // The account is created from the current field values and mImageFile. The continuation
        // runs on the UI thread through Task.UI_THREAD_EXECUTOR because it touches dialogs and
        // views.
        mUserService.create(this,
                            mEmail.getText().toString(),
                            mPassword.getText().toString(),
                            mNickname.getText().toString(),
                            mImageFile)
                    .continueWith(new Continuation<User, Void>()
                    {
                        @Override
                        public Void then(Task<User> task) throws Exception
                        {
                            // When the activity is already finishing, for example because the user
                            // left while the request was running, all UI work is skipped and the
                            // task outcome is dropped.
                            if (!isFinishing())
                            {
                                hideProgressDialog();

                                if (task.isFaulted())
                                {
                                    ErrorDialogs.show(RegisterEmailActivity.this,
                                                      R.string.error_create_user,
                                                      task.getError());
                                }
                                else
                                {
                                    doLogin();
                                }
                            }

                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
    }


    // ------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int request_code, int result_code, Intent data)
    {
        super.onActivityResult(request_code, result_code, data);

        // The listener fires only after a successful capture or pick. The progress dialog opened
        // here is closed by setImage, which both the success and the failure path of processImage
        // reach.
        mImageRequester.onActivityResult(request_code, result_code, data, new ImageRequester.Listener()
        {
            @Override
            public void onImageRequestSuccess(Uri image_uri)
            {
                showProgressDialog(R.string.progress_dialog_loading);
                processImage(image_uri);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int request_code, @NonNull String[] permissions, @NonNull int[] grant_results)
    {
        super.onRequestPermissionsResult(request_code, permissions, grant_results);
        // Forwards the permission result so PermissionService can resolve requests made for this
        // PermissionRequester.
        mPermissionService.onRequestPermissionsResult(this, request_code, permissions, grant_results);
    }


    //-------------------------------------------------------------------------------------------------------------
    @Background
    protected void processImage(Uri image_uri)
    {
        // Runs off the UI thread through @Background because decoding and compressing the bitmap
        // is slow. The uncompressed bitmap, not the saved file, is what gets shown as the preview.
        try
        {
            // Scale and compress the image and save to file
            Bitmap uncompressed_bitmap = ImageUtils.getBitmapFromImage(this, image_uri);
            mImageFile = ImageUtils.compressToJpegFile(this,
                                                       uncompressed_bitmap,
                                                       "photo",
                                                       Bitmap.CompressFormat.JPEG,
                                                       90);

            setImage(uncompressed_bitmap);
        }
        catch (Exception e)
        {
            // No earlier picture is uploaded once the preview shows none.
            mImageFile = null;
            setImage(null);
        }
    }

    @UiThread
    protected void setImage(Bitmap bitmap)
    {
        mRoundedImageView.setImageBitmap(bitmap);

        // INVISIBLE rather than GONE keeps the label's layout space while the preview covers it. A
        // null bitmap restores the add-picture prompt instead.
        if (bitmap != null)
        {
            mAvatarTextView.setVisibility(View.INVISIBLE);
        }
        else
        {
            mAvatarTextView.setText(R.string.button_add_picture);
            mAvatarTextView.setVisibility(View.VISIBLE);
        }

        // Closes the dialog opened in onActivityResult, for successful and failed processing
        // alike.
        hideProgressDialog();
    }


    // -------------------------------------------------------------------------------------------------------------
    private void doLogin()
    {
        // Hands the credentials back to the starting activity as "email" and "password" extras
        // with RESULT_OK, rather than logging in from this screen.
        Intent data = new Intent();
        data.putExtra("email", mEmail.getText().toString());
        data.putExtra("password", mPassword.getText().toString());

        setResult(RESULT_OK, data);
        finish();
    }


    // -------------------------------------------------------------------------------------------------------------
    @Override
    public String getTrackableIdentifier()
    {
        return "startscherm.register";
    }

    @Override
    public Context getContext()
    {
        // Satisfies PermissionRequester by returning the activity itself.
        return this;
    }
}
