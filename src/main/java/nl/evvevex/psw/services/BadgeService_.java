/*
 * Lazily builds one shared BadgeService on the application context, so later calls return the
 * first instance whatever context they pass. The view-change notifier is cleared while the
 * instance is built and then restored, and init_ fills in the preferences and authentication
 * service before the instance is returned.
 */
package nl.evvevex.psw.services;

import android.content.Context;

import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.services.security.AuthenticationService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BadgeService_
    extends BadgeService
{

    private static BadgeService_ instance_;
    private Context context_;

    private BadgeService_(Context context) {
        context_ = context;
    }

    public static BadgeService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BadgeService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mPreferences = new Preferences_(context_);
        mAuthenticationService = AuthenticationService_.getInstance_(context_);
    }

}
