package nl.evvevex.psw.data.web.services;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MetricsWebService_
    extends MetricsWebService
{

    private static MetricsWebService_ instance_;
    private Context context_;

    private MetricsWebService_(Context context) {
        context_ = context;
    }

    /**
     * Created on the first call and kept for the process, bound to the application context. Later
     * context arguments are ignored.
     */
    public static MetricsWebService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MetricsWebService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mContext = context_;
    }

}
