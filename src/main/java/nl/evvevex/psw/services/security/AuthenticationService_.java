/*
 * Builds the single AuthenticationService on the first request and injects its collaborators from
 * their own singletons, all bound to the application context. Later calls return the same instance
 * whatever context they pass.
 */
package nl.evvevex.psw.services.security;

import android.content.Context;

import nl.evvevex.psw.services.BadgeService_;
import nl.evvevex.psw.services.UserService_;
import nl.evvevex.psw.services.facebook.FacebookService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthenticationService_
    extends AuthenticationService {

    private Context context_;
    private static AuthenticationService_ instance_;

    private AuthenticationService_(Context context) {
        context_ = context;
    }

    public static AuthenticationService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the bean is built and restored afterwards,
            // so construction does not attach to a notifier that is active at that moment.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to an activity that was passed in.
            instance_ = new AuthenticationService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mSessionContext = SessionContext_.getInstance_(context_);
        mUserService = UserService_.getInstance_(context_);
        mFacebookService = FacebookService_.getInstance_(context_);
        mBadgeService = BadgeService_.getInstance_(context_);
        mRootContext = context_;
    }

}
