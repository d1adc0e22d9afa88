package nl.obrorex.codex.permissions;

import android.content.Context;

/**
 * An Activity or support Fragment that asks for runtime permissions; both already have these
 * methods. It must pass onRequestPermissionsResult on to the {@link PermissionService}.
 */
public interface PermissionRequester {
    Context getContext();

    void requestPermissions(String[] permissions, int requestCode);

    boolean shouldShowRequestPermissionRationale(String permission);
}
