/*
 * Builds session-bound GET requests for the metrics endpoints and hands them to the inherited
 * WebService code, which returns a Bolts Task that yields the parsed JSON reply. Both public
 * methods follow the same path. The base URL from getUrlBuilder gains an action query parameter,
 * the session-taking requestBuilder wraps it, and executeForJsonObject sends it. The only
 * difference between them is the action string: getAction chooses it from the highscore type, or
 * it is fixed to user.stats. As a singleton bean, one instance is shared, with its context
 * injected into mContext.
 */
package nl.evvevex.psw.data.web.services;

import android.content.Context;

import bolts.Task;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;

import nl.evvevex.psw.data.sqlite.models.Session;
import nl.evvevex.psw.data.sqlite.models.metrics.Highscore;
import nl.evvevex.psw.data.web.WebService;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class MetricsWebService extends WebService {


    /**
     * Injected by AndroidAnnotations; getContext passes it on to the base class.
     */
    @RootContext
    protected Context mContext;

    /**
     * Get the highscores
     *
     * @param type Highscore type
     * @return Tasks that returns JSONObject
     */
    public Task<JSONObject> getHighscores(Session session, Highscore.Type type) {
        // The action is resolved before any request is built, so an unrecognised type throws
        // IllegalArgumentException here and nothing is sent.
        String action = getAction(type);
        HttpUrl url = getUrlBuilder()
                .addQueryParameter("action", action)
                .build();
        Request request = requestBuilder(session)
                .get()
                .url(url)
                .build();
        return executeForJsonObject(request);
    }

    /**
     * returns user's stats
     * @return task
     */
    public Task<JSONObject> getUserStats(Session session) {
        HttpUrl url = getUrlBuilder()
                .addQueryParameter("action", "user.stats")
                .build();
        Request request = requestBuilder(session)
                .get()
                .url(url)
                .build();
        return executeForJsonObject(request);
    }

    /**
     * Returns action for specific highscore type
     * @param type Highscore type
     * @return Action as string
     */
    private static String getAction(Highscore.Type type) {
        String action;
        // Maps each listed constant to its server action; for example, WEEK becomes
        // highscore.week. Any constant not listed falls to default and throws.
        switch (type) {
            case MONTH:
                action = "highscore.month";
                break;
            case WEEK:
                action = "highscore.week";
                break;
            case PERSONAL:
                action = "highscore.personal";
                break;
            default:
                throw new IllegalArgumentException("unrecognized Highscore.Type");
        }
        return action;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }
}
