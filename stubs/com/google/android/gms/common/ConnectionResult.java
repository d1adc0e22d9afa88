/* Stand-in for Google Play services (availability check and advertising id), which no registry serves here. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
