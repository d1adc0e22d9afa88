/*
 * Keeps one PermissionService instance for the whole process, created lazily from the application
 * context, so the pending requests held by the base class live as long as the app.
 */
package nl.obrorex.codex.permissions;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PermissionService_
    extends PermissionService
{

    private static PermissionService_ instance_;
    private Context context_;

    private PermissionService_(Context context) {
        context_ = context;
    }

    /**
     * Created on the first call and kept for the process. Context arguments on later calls are
     * ignored.
     */
    public static PermissionService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current notifier while the bean is built and restores the previous one
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PermissionService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
