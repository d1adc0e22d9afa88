/*
 * Base for HTTP clients of the game server: a subclass supplies a Context, builds a URL from
 * getUrlBuilder and a request from requestBuilder, then calls one of the execute methods. execute
 * runs the call on a Bolts background thread, executeForString reads the body as UTF-8, and
 * executeForJsonObject parses it, turning an "error" member into a failed task plus a local
 * broadcast. Each instance lazily holds its own OkHttp client, while the date formatter is static
 * and shared by all instances.
 */
package nl.evvevex.psw.data.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import bolts.Continuation;
import bolts.Task;

import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import nl.evvevex.psw.data.LocalConfigurationProvider;
import nl.evvevex.psw.data.configuration.LocalConfiguration;
import nl.evvevex.psw.data.sqlite.models.Session;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WebService {

    private static final Logger sLogger = LoggerFactory.getLogger(WebService.class);

    /**
     * RFC 1123 format for the Date header; Locale.US keeps day and month names in English whatever
     * the device locale.
     */
    private static final SimpleDateFormat sRfc1123DateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

    static {
        // Pins the formatter to GMT so the zone field reads GMT regardless of the device time
        // zone.
        WebService.sRfc1123DateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private OkHttpClient mClient;

    /**
     * Overridable factory. Connect, read and write each time out after 10 seconds, which makes the
     * task from execute fault.
     */
    protected OkHttpClient createClient() {
        OkHttpClient client = new OkHttpClient();

        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(10, TimeUnit.SECONDS);
        client.setWriteTimeout(10, TimeUnit.SECONDS);

        return client;
    }

    /**
     * Creates the client on first use and reuses it for every later call on this instance.
     */
    protected final OkHttpClient getClient() {
        if (null == this.mClient) {
            this.mClient = this.createClient();

        }

        return this.mClient;
    }

    public Request.Builder requestBuilder() {
        String version_name = "0.0.0";

        try {
            Context context = this.getContext();

            PackageInfo package_info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            version_name = package_info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Default
        }

        // Sets the base service URL. Callers replace it with .url(...) after adding their query
        // parameters.
        return new Request.Builder().addHeader("Date", this.getRequestDate())
                .addHeader("PerSecondeWijzer-Platform-Name", "Android")
                .addHeader("PerSecondeWijzer-Platform-Version", Build.VERSION.RELEASE)
                .addHeader("PerSecondeWijzer-Application-Version", version_name)
                .addHeader("Accept", "application/json")
                .url(this.getUrlBuilder()
                        .build());
    }

    /**
     * A null session yields an anonymous request. Otherwise Basic credentials from the session's
     * login user and secret replace any Authorization header.
     */
    public Request.Builder requestBuilder(Session session) {
        Request.Builder builder = this.requestBuilder();

        if (null != session) {
            String credentials = Credentials.basic(session.getLoginUser(), session.getLoginSecret());
            builder.header("Authorization", credentials);
        }

        return builder;
    }

    protected HttpUrl.Builder getUrlBuilder() {
        LocalConfiguration configuration = LocalConfigurationProvider.getConfiguration(this.getContext());
        String uri = configuration.getServerApiUrl();

        HttpUrl base = HttpUrl.parse(uri);

        // Copies only the scheme, host and encoded path, so a port or query in the configured URL
        // is not carried over. If the URL cannot be parsed, parse returns null and base.host()
        // throws.
        return new HttpUrl.Builder().host(base.host())
                .scheme(base.scheme())
                .encodedPath(base.encodedPath());
    }

    /**
     * OkHttp returns a Response for any HTTP status, so the task faults only on I/O failures such
     * as timeouts, not on 4xx or 5xx replies.
     */
    public Task<Response> execute(final Request request) {
        sLogger.debug("execute {}", request);

        return Task.callInBackground(new Callable<Response>() {

            @Override
            public Response call() throws Exception {
                return WebService.this.getClient()
                        .newCall(request)
                        .execute();
            }

        });
    }

    public Task<String> executeForString(Request request) {
        // onSuccess skips the read when the request faulted, passing the original exception
        // through. The whole body is read into memory.
        return this.execute(request)
                .onSuccess(new Continuation<Response, String>() {

                    @Override
                    public String then(Task<Response> task) throws Exception {
                        return task.getResult()
                                .body()
                                .source()
                                .readString(Charset.forName("UTF-8"));
                    }

                });
    }

    public Task<JSONObject> executeForJsonObject(Request request) {
        return this.executeForString(request)
                .onSuccess(new Continuation<String, JSONObject>() {

                    @Override
                    public JSONObject then(Task<String> task) throws Exception {
                        return WebService.this.getJson(task.getResult());
                    }

                });
    }

    public static class Broadcast {

        public static final String sFailure = "nl.evvevex.psw.data.web.WebService.Broadcast.FAILURE";

    }

    abstract protected Context getContext();

    private String getRequestDate() {
        Calendar cal = Calendar.getInstance();

        return sRfc1123DateFormat.format(cal.getTime());
    }

    /**
     * Example: {"error":{"code":1100,"message":"x"}} becomes a RequestException with code 1100
     * (ResponseCode.AUTHENTICATION_FAILED). A missing code stays -1 and a missing message stays
     * null.
     */
    private JSONObject getJson(String data) throws Exception {
        JSONTokener tokener = new JSONTokener(data);
        JSONObject response_json = new JSONObject(tokener);

        // An "error" member that is present but JSON null counts as success.
        if (response_json.has("error") && !response_json.isNull("error")) {
            JSONObject error = response_json.getJSONObject("error");

            int code = -1;
            String message = null;

            if (error.has("code")) {
                code = error.getInt("code");
            }

            if (error.has("message")) {
                message = error.getString("message");
            }

            Exception exception = new RequestException(message, code);

            Intent intent = new Intent(Broadcast.sFailure);
            intent.putExtra("error", exception);

            // Listeners for Broadcast.sFailure receive the exception in the "error" extra before
            // the throw fails the task.
            LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);

            throw exception;
        }

        return response_json;
    }

}
