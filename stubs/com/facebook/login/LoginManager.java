/* Stand-in for the Facebook SDK (a sign-in service), which no registry serves here. */
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

/**
 * Logging in succeeds at once: the callback registered last gets a LoginResult with the current
 * token; after a logout the install's Facebook account logs in again with its token, and only the
 * first login of an install makes a new random one.
 */
public class LoginManager {
    private static final String TAG = "LoginManager";
    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mCallback;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            String account = AccessToken.getAccount();
            token = new AccessToken(account != null ? account : UUID.randomUUID().toString());
            AccessToken.setCurrentAccessToken(token);
        }
        Log.d(TAG, "logged in with read permissions " + permissions);
        if (mCallback != null) {
            mCallback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
