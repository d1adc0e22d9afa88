/* Stand-in for Google Play services (availability check and advertising id), which no registry serves here. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
