/* Stand-in for Google Play services (availability check and advertising id), which no registry serves here. */
package com.google.android.gms.common;

import android.content.Context;

/**
 * Services always count as available.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
