/* Stand-in for the Facebook SDK (a sign-in service), which no registry serves here. */
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the "my friends" request from a static friend list, empty unless a run adds friends
 * with addFriend. Each friend has only the fields asked for in "fields" (id and name).
 */
public class GraphRequest {
    private static final List<String[]> sFriends = new ArrayList<>();

    private final AccessToken mAccessToken;
    private final GraphJSONArrayCallback mCallback;
    private Bundle mParameters = new Bundle();

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public static synchronized void addFriend(String id, String name) {
        sFriends.add(new String[]{id, name});
    }

    public static synchronized void clearFriends() {
        sFriends.clear();
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * A token other than the current one gives an error response.
     */
    public GraphResponse executeAndWait() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        GraphResponse response;
        JSONArray friends = null;

        if (mAccessToken == null || current == null || !current.getToken().equals(mAccessToken.getToken())) {
            response = new GraphResponse(new FacebookRequestError(new FacebookException("invalid access token")));
        } else {
            try {
                friends = getFriends(mParameters.getString("fields", "id,name").split(","));
                response = new GraphResponse(null);
            } catch (JSONException e) {
                response = new GraphResponse(new FacebookRequestError(new FacebookException(e.getMessage())));
            }
        }
        if (mCallback != null) {
            mCallback.onCompleted(friends, response);
        }
        return response;
    }

    private static synchronized JSONArray getFriends(String[] fields) throws JSONException {
        JSONArray friends = new JSONArray();
        for (String[] friend : sFriends) {
            JSONObject object = new JSONObject();
            for (String field : fields) {
                if ("id".equals(field)) {
                    object.put("id", friend[0]);
                } else if ("name".equals(field)) {
                    object.put("name", friend[1]);
                }
            }
            friends.put(object);
        }
        return friends;
    }
}
