package nl.obrorex.codex.permissions;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;

import bolts.Task;
import bolts.TaskCompletionSource;

import org.androidannotations.annotations.EBean;

/**
 * Requests runtime permissions and completes a Task with the user's answer. Singleton bean: the
 * answer may arrive through another reference than the request, so pending requests are shared.
 * Used on the UI thread only.
 */
@EBean(scope = EBean.Scope.Singleton)
public class PermissionService {
    /** Pending requests keyed by request code. */
    private final SparseArray<TaskCompletionSource<PermissionResult>> mPendingRequests = new SparseArray<>();
    private int mLastRequestCode = 0;

    /**
     * Completes at once when all permissions are held. Otherwise the rationale is shown first when
     * the system asks for one, then the permissions are requested through the requester.
     */
    public Task<PermissionResult> requestPermissions(final PermissionRequester requester, final String[] permissions, @StringRes int rationale) {
        final TaskCompletionSource<PermissionResult> source = new TaskCompletionSource<>();

        boolean has_permissions = true;
        boolean show_rationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requester.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                has_permissions = false;
                show_rationale |= requester.shouldShowRequestPermissionRationale(permission);
            }
        }
        if (has_permissions) {
            source.setResult(new PermissionResult(true));
            return source.getTask();
        }

        // Request codes must fit in 16 bits (support library).
        mLastRequestCode = (mLastRequestCode + 1) & 0xffff;
        final int request_code = mLastRequestCode;
        mPendingRequests.put(request_code, source);

        if (show_rationale) {
            new AlertDialog.Builder(requester.getContext())
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requester.requestPermissions(permissions, request_code);
                        }
                    })
                    .show();
        } else {
            requester.requestPermissions(permissions, request_code);
        }
        return source.getTask();
    }

    /**
     * Completes the pending request with this code; codes of other requests are ignored.
     */
    public void onRequestPermissionsResult(PermissionRequester requester, int requestCode, String[] permissions, int[] grantResults) {
        final TaskCompletionSource<PermissionResult> source = mPendingRequests.get(requestCode);
        if (source == null) {
            return;
        }
        mPendingRequests.remove(requestCode);

        // An empty result means the request was interrupted.
        boolean granted = grantResults.length > 0;
        for (int grant_result : grantResults) {
            granted &= grant_result == PackageManager.PERMISSION_GRANTED;
        }
        source.setResult(new PermissionResult(granted));
    }
}
