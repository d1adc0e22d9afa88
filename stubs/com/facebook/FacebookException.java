/* Stand-in for the Facebook SDK (a sign-in service), which no registry serves here. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
