/* Stand-in for the Facebook SDK (a sign-in service), which no registry serves here. */
package com.facebook;

public final class FacebookRequestError {
    private final FacebookException mException;

    public FacebookRequestError(FacebookException exception) {
        mException = exception;
    }

    public FacebookException getException() {
        return mException;
    }
}
