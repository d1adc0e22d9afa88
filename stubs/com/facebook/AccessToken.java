/* Stand-in for the Facebook SDK (a sign-in service), which no registry serves here. */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A token that stays the same for this install until logout; it is kept in the stand-in's own
 * preferences and never expires. It also stands for the install's Facebook account, so the token
 * last set is kept through logout for the next login.
 */
public final class AccessToken {
    private static final String sPreferencesName = "com.facebook.AccessTokenStandIn";
    private static final String sTokenKey = "token";
    private static final String sAccountKey = "account";

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isExpired() {
        return false;
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences preferences = getPreferences();
        String token = preferences == null ? null : preferences.getString(sTokenKey, null);
        return token == null ? null : new AccessToken(token);
    }

    /**
     * Null removes the stored token.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (accessToken == null) {
                editor.remove(sTokenKey);
            } else {
                editor.putString(sTokenKey, accessToken.getToken()).putString(sAccountKey, accessToken.getToken());
            }
            editor.commit();
        }
    }

    /** The token last set on this install, kept through logout; null before the first login. */
    public static String getAccount() {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? null : preferences.getString(sAccountKey, null);
    }

    private static SharedPreferences getPreferences() {
        Context context = FacebookSdk.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(sPreferencesName, Context.MODE_PRIVATE);
    }
}
