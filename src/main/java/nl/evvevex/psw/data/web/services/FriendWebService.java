/*
 * Singleton client for the friends actions: adding, listing and removing friends, and resolving
 * Facebook user ids. Each method adds an "action" query parameter to the base URL and sends a GET
 * through requestBuilder(session). It returns the parsed JSON task, which faults with a
 * RequestException when the reply holds an error.
 */
package nl.evvevex.psw.data.web.services;

import android.content.Context;

import bolts.Task;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;

import nl.evvevex.psw.data.sqlite.models.Session;
import nl.evvevex.psw.data.web.WebService;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class FriendWebService extends WebService {

    @RootContext
    protected Context mContext;

    public Task<JSONObject> add(Session session, int friendUserId) {
        // friend_id is the decimal user id, so 42 becomes friend_id=42.
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "friends.add")
                .addQueryParameter("friend_id", Integer.toString(friendUserId))
                .build();

        // A null session sends the request without credentials.
        Request request = super.requestBuilder(session)
                .get()
                .url(url)
                .build();

        return this.executeForJsonObject(request);
    }

    public Task<JSONObject> list(Session session) {
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "friends.list")
                .build();

        Request request = super.requestBuilder(session)
                .get()
                .url(url)
                .build();

        return this.executeForJsonObject(request);
    }

    public Task<JSONObject> remove(Session session, int friendUserId) {
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "friends.remove")
                .addQueryParameter("friend_id", Integer.toString(friendUserId))
                .build();

        Request request = super.requestBuilder(session)
                .get()
                .url(url)
                .build();

        return this.executeForJsonObject(request);
    }

    /**
     * Each id becomes its own "ids[]" parameter in array order, so {"a","b"} gives two ids[]
     * entries. An empty array sends only the action, and a null array throws before any request is
     * made.
     */
    public Task<JSONObject> listFacebook(Session session, String[] facebookUserIds) {
        HttpUrl.Builder url_builder = super.getUrlBuilder()
                .addQueryParameter("action", "friends.resolveFacebookIds");

        for (String facebook_user_id : facebookUserIds) {
            url_builder.addQueryParameter("ids[]", facebook_user_id);
        }

        Request request = super.requestBuilder(session)
                .get()
                .url(url_builder.build())
                .build();

        return this.executeForJsonObject(request);
    }

    @Override
    protected Context getContext() {
        return this.mContext;
    }

}
