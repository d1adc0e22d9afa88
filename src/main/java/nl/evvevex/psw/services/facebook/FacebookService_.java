package nl.evvevex.psw.services.facebook;

import android.content.Context;

/**
 * FacebookService has no injected fields, so this only holds the single instance.
 */
public final class FacebookService_
    extends FacebookService
{

    private static FacebookService_ instance_;

    private FacebookService_() {
    }

    /**
     * Created on the first call and kept for the process; the context is not used.
     */
    public static FacebookService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new FacebookService_();
        }
        return instance_;
    }

}
