/* Stand-in for the Facebook SDK (a sign-in service), which no registry serves here. */
package com.facebook;

import android.content.Intent;

/**
 * Login results are delivered at once to the callbacks LoginManager registered for this
 * manager, so no activity result is ever pending here.
 */
public class CallbackManager {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
