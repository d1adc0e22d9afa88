/*
 * Immutable friend record built from a Graph JSON object. It exposes the id, the name and a large
 * profile picture address derived from the id.
 */
package nl.evvevex.psw.services.facebook.models;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUser
{
  private final String mId;
  private final String mName;

  public FacebookUser(JSONObject jsonObject) throws JSONException
  {
    // getString throws JSONException when a key is absent, so both id and name are required.
    mId = jsonObject.getString("id");
    mName = jsonObject.getString("name");
  }

  public String getAvatar()
  {
    return "https://graph.facebook.com/" + mId + "/picture?type=large";
  }

  public String getId()
  {
    return mId;
  }

  public String getName()
  {
    return mName;
  }
}
