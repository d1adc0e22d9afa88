/*
 * Walks a dotted path through nested JSON objects. Each segment before the last must name an
 * object, and the last segment is read from the object reached.
 */
package nl.obrorex.poetry.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up dotted paths such as "data.friends" in a JSON object. A missing or null key throws a
 * JSONException.
 */
public class JsonPathResolver {
    public static JSONObject resolveObject(JSONObject root, String path) throws JSONException {
        return parent(root, path).getJSONObject(lastKey(path));
    }

    public static JSONArray resolveArray(JSONObject root, String path) throws JSONException {
        return parent(root, path).getJSONArray(lastKey(path));
    }

    private static JSONObject parent(JSONObject root, String path) throws JSONException {
        JSONObject object = root;
        int last_dot = path.lastIndexOf('.');
        // A path with no dot, or whose only dot is at the start, is looked up on the root. For
        // example, "data.friends" steps into "data", and lastKey then gives "friends".
        if (last_dot > 0) {
            for (String key : path.substring(0, last_dot).split("\\.")) {
                object = object.getJSONObject(key);
            }
        }
        return object;
    }

    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }
}
