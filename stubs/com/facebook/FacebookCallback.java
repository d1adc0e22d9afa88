/* Stand-in for the Facebook SDK (a sign-in service), which no registry serves here. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
