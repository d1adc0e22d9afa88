/* Stand-in for Google Play services (availability check and advertising id), which no registry serves here. */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * One advertising id per install, made on first use and kept in the stand-in's own preferences.
 */
public class AdvertisingIdClient {
    private static final String sPreferencesName = "com.google.android.gms.ads.identifier.StandIn";
    private static final String sIdKey = "advertising_id";

    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(sPreferencesName, Context.MODE_PRIVATE);
        String id = preferences.getString(sIdKey, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(sIdKey, id).commit();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String mId;

        Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
