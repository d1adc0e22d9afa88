/*
 * Lets the logged-in user edit email, password, avatar and badge setting, and sends the changes
 * through the user service. After layout, the views are filled from the login service's current
 * user. The password fields start with a placeholder so that an untouched password can be told
 * apart from a new one. Tapping the avatar asks the image requester for a photo; the result comes
 * back through onActivityResult, is decoded and compressed to a JPEG file off the main thread, and
 * is kept in mImageFile for the next save. Saving first validates the form, then submits and, on
 * success, refreshes the views.
 */
package nl.evvevex.psw.fragments.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import java.io.File;

import nl.obrorex.codex.images.ImageRequester;
import nl.obrorex.codex.images.ImageUtils;
import nl.obrorex.codex.permissions.PermissionRequester;
import nl.obrorex.codex.permissions.PermissionService;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.evvevex.psw.R;
import nl.evvevex.psw.ActivityResult;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.fragments.LoginFragment;
import nl.evvevex.psw.services.UserService;
import nl.evvevex.psw.views.AvatarView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@OptionsMenu(R.menu.vara)
@EFragment(R.layout.fragment_change_profile)
public class ChangeProfileFragment extends LoginFragment implements PermissionRequester {
    /**
     * Marker text put into both password fields so that submit can send a null password when the
     * user never typed one.
     */
    private static final String sPasswordPlaceHolder = "$!_.._!$";

    @ViewById(R.id.nickname)
    protected EditText mNickname;

    @ViewById(R.id.email)
    protected EditText mEmail;

    @ViewById(R.id.password)
    protected EditText mPassword;

    @ViewById(R.id.password2)
    protected EditText mPasswordRepeat;

    @ViewById(R.id.avatarview)
    protected AvatarView mAvatarView;

    @ViewById(R.id.switchcompat)
    protected SwitchCompat mBadgeSwitch;

    @Bean
    protected UserService mUserService;

    @Pref
    protected Preferences_ mPreferences;

    @Bean
    protected PermissionService mPermissionService;

    /**
     * Created in initialize, so onAvatarClick and onActivityResult depend on the views having been
     * set up first.
     */
    private ImageRequester mImageRequester;

    /**
     * Compressed avatar from the last processed image. It is null until an image is processed or
     * after processing fails, and it is sent with every save.
     */
    private File mImageFile;

    @Click(R.id.save_button)
    public void trySubmit() {
        // validate shows its own error dialog when it rejects the form, so nothing more is needed
        // on the false branch.
        if (this.validate()) {
            this.submit();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful image result reaches the listener; it shows a progress dialog that
        // setImage hides again once processing ends.
        this.mImageRequester.onActivityResult(requestCode, resultCode, data, new ImageRequester.Listener() {
            @Override
            public void onImageRequestSuccess(final Uri imageUri) {
                ChangeProfileFragment.this.showProgressDialog(R.string.progress_dialog_loading);
                ChangeProfileFragment.this.processImage(imageUri);
            }
        });
    }

    @AfterViews
    public void initialize() {
        // Request codes for taking a photo with the camera and picking one from a file.
        this.mImageRequester = new ImageRequester(this, ActivityResult.IMAGE_CAPTURE, ActivityResult.IMAGE_PICK);

        // Both fields get the same value, so validate's equality check passes when the user leaves
        // the password alone.
        this.mPassword.setText(ChangeProfileFragment.sPasswordPlaceHolder);
        this.mPasswordRepeat.setText(ChangeProfileFragment.sPasswordPlaceHolder);

        // A focus change on either field clears both fields, but only while the first one still
        // holds the placeholder.
        this.mPassword.setOnFocusChangeListener(this.mPasswordFocusListener);
        this.mPasswordRepeat.setOnFocusChangeListener(this.mPasswordFocusListener);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to the shared permission service, together with this fragment as the
        // requester.
        this.mPermissionService.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public String getTrackableIdentifier() {
        // Fixed identifier reported for this screen.
        return "instellingen.profiel";
    }

    @AfterViews
    public void updateViews() {
        // Reads the login service's current user rather than the save result; the method is run
        // again after each successful save.
        User user = this.getLoginService().getUser();

        this.mEmail.setText(user.email);
        this.mNickname.setText(user.nickname);
        this.mAvatarView.update(user);
        this.mBadgeSwitch.setChecked(user.badgeEnabled());
    }

    @Click(R.id.avatarview)
    protected void onAvatarClick() {
        this.mImageRequester.requestImage();
    }

    private View.OnFocusChangeListener mPasswordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View view, final boolean hasFocus) {
            // Reset password place holder on focus.
            if (ChangeProfileFragment.this.mPassword.getText().toString().equals(ChangeProfileFragment.sPasswordPlaceHolder)) {
                // The repeat field is cleared as well so that validate compares only what the user
                // actually types.
                ChangeProfileFragment.this.mPassword.setText("");
                ChangeProfileFragment.this.mPasswordRepeat.setText("");
            }
        }
    };

    /**
     * Returns true only when the email is non-empty and the password is either empty or equal to
     * its repeat. For example, "abc" against "abd" fails with the mismatch dialog, while an empty
     * password passes whatever the repeat holds.
     */
    private boolean validate() {
        boolean result = false;

        if (this.mEmail.getText().toString().isEmpty()) {
            ErrorDialogs.show(this.getActivity(), R.string.error_email_missing);
        } else {
            String password = this.mPassword.getText().toString();
            String password_repeat = this.mPasswordRepeat.getText().toString();

            if (!TextUtils.isEmpty(password) && !password.equals(password_repeat)) {
                ErrorDialogs.show(this.getActivity(), R.string.error_password_not_matching);
            } else {
                result = true;
            }
        }

        return result;
    }

    private void submit() {
        String password = this.mPassword.getText().toString();
        // An untouched field still holds the placeholder and is sent as null, whereas a field the
        // user emptied is sent as an empty string.
        if (password.equals(ChangeProfileFragment.sPasswordPlaceHolder)) {
            password = null;
        }

        this.showProgressDialog(R.string.progress_dialog_update_profile);

        // Sends the email, the password, the current image file and the switch state; the nickname
        // field is not passed.
        this.mUserService.update(
                this.getActivity(),
                this.getLoginService().getSession(),
                this.mEmail.getText().toString(),
                password,
                this.mImageFile,
                this.mBadgeSwitch.isChecked())
        .continueWith(new Continuation<User, Void>() {
            @Override
            public Void then(final Task<User> task) throws Exception {
                // The continuation runs on the UI thread through UI_THREAD_EXECUTOR. The isAdded
                // check skips dialogs and view updates when the fragment was detached while the
                // request ran.
                if (ChangeProfileFragment.this.isAdded()) {
                    ChangeProfileFragment.this.hideProgressDialog();

                    if (task.isFaulted()) {
                        ErrorDialogs.show(ChangeProfileFragment.this.getActivity(), R.string.error_update_profile, task.getError());
                    } else {
                        Toast.makeText(ChangeProfileFragment.this.getActivity(), R.string.toast_profile_updated, Toast.LENGTH_SHORT).show();

                        ChangeProfileFragment.this.updateViews();
                    }
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Both the success and failure paths end in setImage, so the progress dialog shown in
     * onActivityResult is always hidden.
     */
    @Background
    protected void processImage(final Uri image_uri) {
        try {
            Bitmap uncompressed_bitmap = ImageUtils.getBitmapFromImage(this.getActivity(), image_uri);
            // Writes the decoded bitmap as a JPEG at quality 90 under the name "photo"; the
            // uncompressed bitmap is what the avatar view shows.
            this.mImageFile = ImageUtils.compressToJpegFile(this.getActivity(), uncompressed_bitmap, "photo", Bitmap.CompressFormat.JPEG, 90);
            this.setImage(uncompressed_bitmap);
        } catch (Exception e) {
            // A failure also drops any earlier image, so the next save sends no file, and the
            // avatar is reset with a null bitmap.
            this.mImageFile = null;
            this.setImage(null);
        }
    }

    @UiThread
    protected void setImage(Bitmap bitmap) {
        // The avatar view is gone when the user left the screen while the image was processed.
        if (this.mAvatarView != null) {
            this.mAvatarView.setUserImage(bitmap);
        }
        this.hideProgressDialog();
    }
}
