package nl.evvevex.psw.data.web.services;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserWebService_
    extends UserWebService
{

    private static UserWebService_ instance_;
    private Context context_;

    private UserWebService_(Context context) {
        context_ = context;
    }

    /**
     * Created on the first call and kept for the process, bound to the application context. Later
     * context arguments are ignored.
     */
    public static UserWebService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserWebService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mContext = context_;
    }

}
