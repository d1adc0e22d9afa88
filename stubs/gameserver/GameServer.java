/* Stand-in for the game's server, which is not part of the project: the HTTP side. */
package gameserver;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's API on localhost: every call at the API path (default "/api/"), the action read
 * from the query or from the multipart/url-encoded form, plus POST /api/notifications/registration.
 * Images linked from the answers are served under &lt;apiPath&gt;image/.
 */
public class GameServer {

    private static final Pattern sNamePattern = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern sFilenamePattern = Pattern.compile("[;\\s]filename=\"([^\"]*)\"");

    private final String mApiPath;
    private final GameState mState = new GameState();
    private final Map<String, Map<String, String>> mRegistrations = new LinkedHashMap<>();
    private volatile Integer mForcedError;
    private HttpServer mServer;
    private ExecutorService mExecutor;

    public GameServer() {
        this("/api/");
    }

    public GameServer(String apiPath) {
        mApiPath = apiPath.endsWith("/") ? apiPath : apiPath + "/";
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 1 ? args[1] : "/api/");
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("Stand-in game server on http://localhost:" + server.getPort() + server.mApiPath);
    }

    public synchronized void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newFixedThreadPool(4);
        mServer.setExecutor(mExecutor);
        mServer.createContext(mApiPath, this::handleApi);
        mServer.createContext("/api/notifications/registration", this::handleRegistration);
        mServer.start();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    public synchronized int getPort() {
        return mServer != null ? mServer.getAddress().getPort() : -1;
    }

    public GameState getState() {
        return mState;
    }

    /** With a code set, every API call answers that error (e.g. 1004 FORCE_UPGRADE); null ends it. */
    public void setForcedError(Integer code) {
        mForcedError = code;
    }

    /** Push registrations by device id, each the fields of the last POST. */
    public Map<String, Map<String, String>> getRegistrations() {
        synchronized (mRegistrations) {
            return new LinkedHashMap<>(mRegistrations);
        }
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(mApiPath + "image/")) {
                String[] parts = path.substring(mApiPath.length()).split("/");
                byte[] image = parts.length == 3 && parts[2].matches("\\d{1,9}") ? mState.image(parts[1], Integer.parseInt(parts[2])) : null;
                send(exchange, image != null ? 200 : 404, "avatar".equals(parts[1]) ? "image/jpeg" : "image/png", image != null ? image : new byte[0]);
                return;
            }
            ObjectNode reply;
            if (!path.equals(mApiPath) && !path.equals(mApiPath.substring(0, mApiPath.length() - 1))) {
                reply = GameState.error(1000, "Onbekend pad: " + path);
            } else {
                Map<String, List<String>> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                parseForm(exchange.getRequestURI().getRawQuery(), params, false);
                byte[] body = readAll(exchange.getRequestBody());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                    parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim(), params, files);
                } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), params, true);
                }
                Integer forced = mForcedError;
                String host = exchange.getRequestHeaders().getFirst("Host");
                reply = forced != null
                        ? GameState.error(forced, forced == 1004 ? "Er is een nieuwe versie van de app, werk de app bij" : "Fout " + forced)
                        : mState.handle(GameState.param(params, "action"), params, files, exchange.getRequestHeaders().getFirst("Authorization"),
                                "http://" + (host != null ? host : "localhost") + mApiPath);
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 200, "application/json; charset=utf-8", GameState.error(1000, "Serverfout: " + e).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Upsert by device id; the body is the full registration. */
    private void handleRegistration(HttpExchange exchange) throws IOException {
        Map<String, List<String>> params = new HashMap<>();
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params, true);
        String id = GameState.param(params, "id");
        if (!"POST".equals(exchange.getRequestMethod()) || id == null) {
            send(exchange, 400, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> registration = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) registration.put(entry.getKey(), entry.getValue().get(0));
        synchronized (mRegistrations) {
            mRegistrations.put(id, registration);
        }
        send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * Adds name=value pairs; a bare name gets "". In the query a '+' is kept (OkHttp sends spaces as
     * %20), in a url-encoded form it is a space.
     */
    private static void parseForm(String text, Map<String, List<String>> params, boolean plusIsSpace) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!plusIsSpace) {
                name = name.replace("+", "%2B");
                value = value.replace("+", "%2B");
            }
            add(params, URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void add(Map<String, List<String>> params, String name, String value) {
        List<String> values = params.get(name);
        if (values == null) params.put(name, values = new ArrayList<>());
        values.add(value);
    }

    /** Form fields go to params and file parts (those with a filename) to files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, List<String>> params, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int position = indexOf(body, delimiter, 0);
        while (position >= 0) {
            int start = position + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            Matcher name = sNamePattern.matcher(headers), filename = sFilenamePattern.matcher(headers);
            if (name.find()) {
                if (filename.find()) files.put(name.group(1), data);
                else add(params, name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            position = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
