/*
 * Singleton service that fetches the application configuration as JSON through the
 * "application.config" action. It uses the shared WebService pipeline with the injected root
 * context.
 */
package nl.evvevex.psw.data.web.services;

import android.content.Context;

import bolts.Task;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;

import nl.evvevex.psw.data.web.WebService;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class ConfigurationWebService extends WebService {

    @RootContext
    protected Context mContext;

    public Task<JSONObject> get() {
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "application.config")
                .build();

        // Built without a session, so no Authorization header is sent.
        Request request = super.requestBuilder()
                .get()
                .url(url)
                .build();

        return this.executeForJsonObject(request);
    }

    @Override
    protected Context getContext() {
        return this.mContext;
    }

}
