/* Stand-in for the Facebook SDK (a sign-in service), which no registry serves here. */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

/**
 * Shows nothing; the shared content is only logged.
 */
public class ShareDialog {
    private static final String TAG = "ShareDialog";

    public ShareDialog(Activity activity) {
    }

    public void show(ShareLinkContent content) {
        Log.d(TAG, "share " + content);
    }
}
