package nl.evvevex.psw.services;

import android.content.Context;

import nl.evvevex.psw.data.web.services.UserWebService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserService_
    extends UserService
{

    private static UserService_ instance_;
    private Context context_;

    private UserService_(Context context) {
        context_ = context;
    }

    /**
     * Created on the first call and kept for the process, bound to the application context. Later
     * context arguments are ignored.
     */
    public static UserService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mUserWebService = UserWebService_.getInstance_(context_);
    }

}
