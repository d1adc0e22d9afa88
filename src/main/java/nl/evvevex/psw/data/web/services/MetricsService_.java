/*
 * Supplies one process-wide MetricsService, created on first call with the application context. It
 * is wired to the MetricsWebService_ singleton and to that context.
 */
package nl.evvevex.psw.data.web.services;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MetricsService_ extends MetricsService {

    private static MetricsService_ instance_;
    private Context context_;

    private MetricsService_(Context context) {
        context_ = context;
    }

    public static MetricsService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context rather than the caller's, so the singleton holds no
            // activity.
            instance_ = new MetricsService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mMetricsWebService = MetricsWebService_.getInstance_(context_);
        mContext = context_;
    }

}
