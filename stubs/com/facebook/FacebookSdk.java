/* Stand-in for the Facebook SDK (a sign-in service), which no registry serves here. */
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Holds the application context the stand-in keeps its state with.
 */
public final class FacebookSdk {
    private static Context sContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (sContext == null) {
            sContext = context.getApplicationContext();
        }
    }

    /**
     * Falls back to the running application, as the real SDK initialises itself at start.
     */
    public static synchronized Context getApplicationContext() {
        if (sContext == null) {
            sContext = ActivityThread.currentApplication();
        }
        return sContext;
    }
}
