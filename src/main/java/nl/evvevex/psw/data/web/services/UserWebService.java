/*
 * Wraps the user-account endpoints for creating an account, logging in by email or Facebook token,
 * updating, resetting a password and searching. Each method assembles an OkHttp request and passes
 * it to the inherited executeForJsonObject, which returns a Bolts Task carrying the JSON reply.
 * create, loginEmail and update send a multipart form POST with the action as a form field.
 * loginFacebook, resetPassword and search put the action and their arguments in the query string
 * of a GET. Only update and search take a Session and use the session-taking requestBuilder; the
 * rest use the no-argument overload.
 */
package nl.evvevex.psw.data.web.services;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import bolts.Task;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;

import nl.evvevex.psw.data.sqlite.models.Session;
import nl.evvevex.psw.data.web.WebService;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class UserWebService extends WebService {

    @RootContext
    protected Context mContext;

    /**
     * Create a new user
     * @param avatarImageFile java.io.File or NULL
     * @return JSONObject
     */
    public Task<JSONObject> create(String email, String password, String nickname, @Nullable File avatarImageFile) {
        // The form always carries action, nickname, email and password. The avatar part is added
        // only when a file is given, so passing null yields a four-field form.
        MultipartBuilder builder = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("action", "user.create")
                .addFormDataPart("nickname", nickname)
                .addFormDataPart("email", email)
                .addFormDataPart("password", password);
        if (avatarImageFile != null)
            builder.addFormDataPart("avatar", avatarImageFile.getName(), RequestBody.create(MediaType.parse("image/jpeg"), avatarImageFile));
        RequestBody body = builder.build();
        // No url() is set on this builder, and OkHttp's Request.Builder.build throws without one,
        // so the request relies on the URL already present on the builder that requestBuilder()
        // returns.
        Request.Builder request_builder = requestBuilder().post(body);
        return executeForJsonObject(request_builder.build());
    }

    /**
     * Perform a login with email and password
     * @return JSONObject
     */
    public Task<JSONObject> loginEmail(String email, String password) {
        RequestBody body = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("action", "user.login")
                .addFormDataPart("email", email)
                .addFormDataPart("password", password)
                .build();
        Request request = requestBuilder()
                .post(body)
                .build();
        return executeForJsonObject(request);
    }

    /**
     * Perform a login with the access token obtained from the Facebook SDK
     * @param nickname can be null, when connecting to an existing account
     */
    public Task<JSONObject> loginFacebook(String token, @Nullable String nickname) {
        // Unlike email login, this is a GET, so the token travels in the query string of the URL.
        HttpUrl url = getUrlBuilder()
                .addQueryParameter("action", "user.loginFacebook")
                .addQueryParameter("token", token)
                .addQueryParameter("nickname", nickname)
                .build();
        Request request = requestBuilder()
                .get()
                .url(url)
                .build();
        return executeForJsonObject(request);
    }

    /**
     * Updates an existing user
     * @param avatarImageFile java.io.File or NULL
     * @return JSONObject
     */
    public Task<JSONObject> update(Session session, @Nullable String email, @Nullable String password, @Nullable File avatarImageFile, boolean showBadge) {
        MultipartBuilder builder = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("action", "user.update");
        // A null or empty email or password is left out entirely. For example, update(session,
        // null, "", null, true) sends only action and show_badge=1.
        if (!TextUtils.isEmpty(email))
            builder.addFormDataPart("email", email);
        // show_badge is always sent, encoded as 1 or 0, so every update sets it.
        builder.addFormDataPart("show_badge", showBadge?"1":"0");
        if (!TextUtils.isEmpty(password))
            builder.addFormDataPart("password", password);
        if (avatarImageFile != null)
            builder.addFormDataPart("avatar", avatarImageFile.getName(), RequestBody.create(MediaType.parse("image/jpeg"), avatarImageFile));
        RequestBody body = builder.build();
        // Uses the session overload, unlike create, which goes through the same multipart POST
        // path without a session.
        Request.Builder request_builder = requestBuilder(session).post(body);
        return executeForJsonObject(request_builder.build());
    }


    /**
     * Resets an user's password
     * @return JSONObject
     */
    public Task<JSONObject> resetPassword(String email) {
        HttpUrl url = getUrlBuilder()
                .addQueryParameter("action", "user.resetPassword")
                .addQueryParameter("email", email)
                .build();
        Request request = requestBuilder()
                .get()
                .url(url)
                .build();
        return executeForJsonObject(request);
    }

    /**
     * Search for other users
     * @param filter user nickname
     */
    public Task<JSONObject> search(Session session, String filter) {
        // The filter is sent under the name searchterm; HttpUrl.Builder percent-encodes it.
        HttpUrl url = getUrlBuilder()
            .addQueryParameter("action", "user.search")
            .addQueryParameter("searchterm", filter)
            .build();
        Request request = requestBuilder(session)
            .get()
            .url(url)
            .build();
        return executeForJsonObject(request);
    }

    @Override
    protected Context getContext() {
        return mContext;
    }
}
