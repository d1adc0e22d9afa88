/* Stand-in for the Facebook SDK (a sign-in service), which no registry serves here. */
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError mError;

    GraphResponse(FacebookRequestError error) {
        mError = error;
    }

    /**
     * Null when the request succeeded.
     */
    public FacebookRequestError getError() {
        return mError;
    }
}
