/*
 * Creates the single SessionContext on the first call and wires the storage singleton and the
 * application context into it. Later calls return that same instance, whatever context they pass.
 */
package nl.evvevex.psw.services.security;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SessionContext_
    extends SessionContext {

    private Context context_;
    private static SessionContext_ instance_;

    private SessionContext_(Context context) {
        context_ = context;
    }

    public static SessionContext_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the view notifier during construction and restores the previous one
            // afterwards, so building the bean does not attach to it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SessionContext_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mSessionStorage = SessionStorageImpl_.getInstance_(context_);
        mContext = context_;
    }

}
