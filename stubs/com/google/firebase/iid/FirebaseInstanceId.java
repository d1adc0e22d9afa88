/* Stand-in for Firebase messaging (push token and messages), which no registry serves here. */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One push token per install, made on first use and kept in the stand-in's own preferences of the
 * running application (in memory only when there is none).
 */
public class FirebaseInstanceId {
    private static final String sPreferencesName = "com.google.firebase.iid.StandIn";
    private static final String sTokenKey = "token";
    private static FirebaseInstanceId sInstance;

    private String mToken;

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public synchronized String getToken() {
        Context context = ActivityThread.currentApplication();
        SharedPreferences preferences = context == null ? null : context.getSharedPreferences(sPreferencesName, Context.MODE_PRIVATE);
        String token = preferences == null ? mToken : preferences.getString(sTokenKey, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            if (preferences != null) {
                preferences.edit().putString(sTokenKey, token).commit();
            }
        }
        mToken = token;
        return token;
    }
}
