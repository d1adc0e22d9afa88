/*
 * Lets an Activity, a framework Fragment or a support Fragment obtain an image, either captured by
 * a camera app into a timestamped file in the public Pictures directory or picked from the media
 * store. requestImage first obtains the read-external-storage permission through PermissionService
 * when runtime permissions apply, then requestImageInternal shows a dialog of the available
 * choices and starts the chosen intent from whichever caller was supplied. The caller must forward
 * its onRequestPermissionsResult and onActivityResult callbacks to this object. onActivityResult
 * matches the two request codes given at construction and hands the resulting Uri to a Listener.
 * mCapturedImageUri is the state shared between the dialog step and the result step, so the same
 * instance has to receive the result.
 */
package nl.obrorex.codex.images;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import bolts.Continuation;
import bolts.Task;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.obrorex.codex.R;
import nl.obrorex.codex.permissions.PermissionRequester;
import nl.obrorex.codex.permissions.PermissionResult;
import nl.obrorex.codex.permissions.PermissionService;
import nl.obrorex.codex.permissions.PermissionService_;

public class ImageRequester
{
    /**
     * Called only from onActivityResult, and only with a non-null Uri.
     */
    public interface Listener {
        void onImageRequestSuccess(@NonNull Uri imageUri);
    }

    // Uri of captured image.
    private Uri mCapturedImageUri;

    // Reference to this ImageRequester's caller.
    private final Activity mActivity;
    /**
     * At most one of the two fragment fields is non-null; whichever is set starts the activities,
     * so the result arrives in that fragment's onActivityResult, and the Activity starts them only
     * when both are null.
     */
    private final Fragment mFragment;
    private final android.support.v4.app.Fragment mSupportFragment;

    // Request codes used while retrieving images.
    private final int mImageCaptureRequestCode;
    /**
     * Both codes are compared with requestCode in onActivityResult, capture first, so if the two
     * were equal a pick result would be handled as a capture.
     */
    private final int mImagePickRequestCode;

    // Requests permission in Marshmallow and above.
    private final PermissionService mPermissionService;

    // Specific constructor for android.support.v4.app.Fragment.
    public ImageRequester(android.support.v4.app.Fragment fragment, int imageCaptureRequestCode, int imagePickRequestCode) {
        // The activity is read from the fragment at construction time, so the fragment has to be
        // attached by then.
        mActivity = fragment.getActivity();
        mFragment = null;
        mSupportFragment = fragment;
        mImageCaptureRequestCode = imageCaptureRequestCode;
        mImagePickRequestCode = imagePickRequestCode;
        mPermissionService = PermissionService_.getInstance_(mActivity);
    }

    // Specific constructor for android.app.Fragment. Only used in API-level 11 (HONEYCOMB) and above.
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ImageRequester(Fragment fragment, int imageCaptureRequestCode, int imagePickRequestCode) {
        mActivity = fragment.getActivity();
        mFragment = fragment;
        mSupportFragment = null;
        mImageCaptureRequestCode = imageCaptureRequestCode;
        mImagePickRequestCode = imagePickRequestCode;
        mPermissionService = PermissionService_.getInstance_(mActivity);
    }

    // Specific constructor for Activity.
    public ImageRequester(Activity activity, int imageCaptureRequestCode, int imagePickRequestCode) {
        mActivity = activity;
        mFragment = null;
        mSupportFragment = null;
        mImageCaptureRequestCode = imageCaptureRequestCode;
        mImagePickRequestCode = imagePickRequestCode;
        mPermissionService = PermissionService_.getInstance_(mActivity);
    }

    public void requestImage() {
        requestImage(R.string.permission_rationale_read_external_storage);
    }

    public void requestImage(@StringRes int readExternalStorageRationale)
    {
        // Before Marshmallow, or when the app targets an older SDK, permissions are granted at
        // install time, so the dialog is shown straight away.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(mActivity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                requestImageInternal();
                return;
            }
            // Zero is never a valid resource id, so a missing rationale is rejected before any
            // permission is requested.
            if(readExternalStorageRationale == 0) {
                throw new RuntimeException("You should give a rationale for why we need access to external storage");
            }
            // The continuation runs on the UI thread because requestImageInternal builds and shows
            // a dialog; if the permission is denied, nothing further happens and the Listener is
            // never called.
            mPermissionService.requestPermissions(getPermissionRequester(), new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            }, readExternalStorageRationale).onSuccess(new Continuation<PermissionResult, Void>() {
                @Override
                public Void then(Task<PermissionResult> task) throws Exception {
                    if(task.getResult().isGranted()) {
                        requestImageInternal();
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            requestImageInternal();
        }
    }

    /**
     * Checks the support fragment, then the framework fragment, then the activity; the first that
     * implements PermissionRequester is used, and if none does a RuntimeException is thrown.
     */
    private PermissionRequester getPermissionRequester(){
        PermissionRequester requester;
        if(mSupportFragment instanceof PermissionRequester) {
            requester = ((PermissionRequester) mSupportFragment);
        } else if(mFragment instanceof PermissionRequester) {
            requester = ((PermissionRequester) mFragment);
        } else if(mActivity instanceof PermissionRequester) {
            requester = ((PermissionRequester) mActivity);
        } else {
            throw new RuntimeException("You should implement PermissionRequester on your Activity or Fragment");
        }
        return requester;
    }

    /**
     * Has to be called from the caller's own permission callback so PermissionService can complete
     * the request started in requestImage.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        mPermissionService.onRequestPermissionsResult(getPermissionRequester(), requestCode, permissions, grantResults);
    }

    /**
     * Public and callable directly to skip the permission step; each call replaces
     * mCapturedImageUri, even if the user then picks an existing image or cancels.
     */
    public void requestImageInternal()
    {
        // File in which the camera should store a captured image.
        mCapturedImageUri = Uri.fromFile(getImageOutputFile("jpg"));

        // If the device has a camera, offer a choice between capturing and picking, otherwise only offer picking.
        final boolean has_camera = isCameraIntentAvailable(mActivity);
        CharSequence items[];
        // The dialog index depends on the camera check: with a camera, 0 means capture and 1 means
        // pick; without one, 0 means pick.
        if(!has_camera) {
            items = new CharSequence[]{ mActivity.getString(R.string.request_existing_image) };
        } else {
            items = new CharSequence[]{ mActivity.getString(R.string.request_new_image), mActivity.getString(R.string.request_existing_image), };
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Request a new image.
                if(has_camera && (which == 0)) {
                    Intent image_capture_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera app is told to write the full image to the prepared file Uri,
                    // which onActivityResult later reports.
                    image_capture_intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageUri);

                    // Starting from the fragment, when present, routes the result to that
                    // fragment's onActivityResult instead of the activity's.
                    if(mFragment != null)
                        mFragment.startActivityForResult(image_capture_intent, mImageCaptureRequestCode);
                    else if(mSupportFragment != null)
                        mSupportFragment.startActivityForResult(image_capture_intent, mImageCaptureRequestCode);
                    else
                        mActivity.startActivityForResult(image_capture_intent, mImageCaptureRequestCode);
                }

                // Or pick an existing image.
                else if((has_camera && (which == 1)) || (!has_camera && (which == 0)))
                {
                    Intent image_pick_intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    if(mFragment != null)
                        mFragment.startActivityForResult(image_pick_intent, mImagePickRequestCode);
                    else if(mSupportFragment != null)
                        mSupportFragment.startActivityForResult(image_pick_intent, mImagePickRequestCode);
                    else
                        mActivity.startActivityForResult(image_pick_intent, mImagePickRequestCode);
                }
            }
        })
        .setNegativeButton(R.string.button_cancel, null)
        .create().show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Listener listener)
    {
        // Cancelled or failed results never reach the Listener.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        // Process the picture captured by the camera.
        if(requestCode == mImageCaptureRequestCode)
        {
            Uri image_uri = null;

            if((data != null)) {
                image_uri = data.getData();
            }

            // Prefer the uri that was handed to the camera over the one in the result.
            if((image_uri != null) && (mCapturedImageUri != null)) {
                // The Uri handed to the camera wins over any other Uri the camera returns; when
                // the result has no Uri, the stored one is used instead, so a camera that returns
                // no data still yields the prepared file.
                if(!mCapturedImageUri.equals(image_uri)) {
                    image_uri = mCapturedImageUri;
                }
            }
            else if(mCapturedImageUri != null) {
                image_uri = mCapturedImageUri;
            }

            if(image_uri != null) {
                listener.onImageRequestSuccess(image_uri);
            }
        }

        // Process the picture picked in the existing storage.
        else if(requestCode == mImagePickRequestCode)
        {
            // The picked image's Uri comes from the result Intent's data; a null Uri means the
            // Listener is not called.
            final Uri image_uri = data.getData();
            if(image_uri != null) {
                listener.onImageRequestSuccess(image_uri);
            }
        }
    }

    // ------------------------------------------------------------------------
    // Internal utilities
    // ------------------------------------------------------------------------

    /** Returns true if an activity is available that can capture an image. */
    static boolean isCameraIntentAvailable(Context context) {
        // A non-empty list from queryIntentActivities with MATCH_DEFAULT_ONLY means some app
        // handles ACTION_IMAGE_CAPTURE; this does not check the camera hardware itself.
        boolean has_camera = false;
        PackageManager packageManager = context.getPackageManager();
        if(packageManager != null)
        {
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if(list.size() > 0) {
                has_camera = true;
            }
        }

        return has_camera;
    }

    /** Returns a File object that may be used to store some piped data (e.g. camera image). */
    private static File getImageOutputFile(String extension)
    {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The timestamp runs from year to second, so two requests within the same second produce
        // the same file name; the file is only named here, not created.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
        return new File(path, "IMG_" + timeStamp + "." + extension);
    }
}
