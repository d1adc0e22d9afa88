/*
 * Wraps the Facebook SDK behind Bolts tasks for login, logout, fetching the current user's friends
 * and opening a share dialog. Login registers a result callback through FacebookServiceUtils
 * before it starts the SDK login, so the returned task completes when the SDK reports back.
 * getFriends needs the access token left by an earlier login. It runs a Graph friends request off
 * the main thread, completes a task source from the request callback, and maps the JSON array to
 * FacebookUser objects. Both postToWall overloads end in a ShareDialog shown over the given
 * activity.
 */
package nl.evvevex.psw.services.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import nl.evvevex.psw.R;
import nl.evvevex.psw.services.facebook.models.FacebookUser;

import org.androidannotations.annotations.EBean;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean(scope = EBean.Scope.Singleton)
public class FacebookService
{
  private static final Logger sLogger = LoggerFactory.getLogger(FacebookService.class);
  /**
   * Graph fields requested for each friend, joined with commas into the fields parameter, so
   * {"id","name"} becomes "id,name". FacebookUser reads both keys, so dropping either one makes
   * parsing fail.
   */
  private String[] mFriendFields = {"id", "name"};

  public Task<LoginResult> login(final Activity activity, CallbackManager callback_manager, List<String> permissions)
  {
    sLogger.debug("login with permissions: {}", permissions);
    FacebookSdk.sdkInitialize(activity);

    // The callback is registered before the login starts so the result cannot be missed. The
    // returned task completes only when the SDK result reaches callback_manager, which the
    // caller's activity has to feed.
    Task<LoginResult> task = FacebookServiceUtils.getLoginResultTask(callback_manager);
    LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    return task;
  }

  public void logout()
  {
    sLogger.debug("logout");
    LoginManager.getInstance().logOut();
  }

  public Task<List<FacebookUser>> getFriends(final Context context)
  {
    sLogger.debug("getFriends");

    if (mFriendFields.length == 0) {
      return Task.forError(new Exception("no friend fields set"));
    }

    // Without a current token the task fails at once with a localized message, and no network call
    // is made.
    final AccessToken token = AccessToken.getCurrentAccessToken();

    if (token == null) {
      return Task.forError(new Exception(context.getString(R.string.error_facebook_no_token)));
    }

    // Bridges the callback-style Graph request to a task: the callback completes tcs with either
    // the array or the request's error.
    final Task<JSONArray>.TaskCompletionSource tcs = Task.create();
    GraphRequest.GraphJSONArrayCallback callback = FacebookServiceUtils.createGraphJSONArrayCallback(tcs);
    Bundle parameters = new Bundle();
    parameters.putString("fields", TextUtils.join(",", mFriendFields));

    final GraphRequest request = GraphRequest.newMyFriendsRequest(token, callback);
    request.setParameters(parameters);

    // executeAndWait blocks, so it runs on a background thread. Its callback has already completed
    // tcs by the time it returns, and the next step only hands that task on.
    return Task.callInBackground(new Callable<Void>()
    {
      @Override
      public Void call() throws Exception
      {
        request.executeAndWait();
        return null;
      }
    }).onSuccessTask(new Continuation<Void, Task<JSONArray>>()
    {
      @Override
      public Task<JSONArray> then(Task<Void> task) throws Exception
      {
        return tcs.getTask();
      }
    }).onSuccess(new Continuation<JSONArray, List<FacebookUser>>()
    {
      @Override
      public List<FacebookUser> then(Task<JSONArray> task) throws Exception
      {
        // An empty array yields an empty list. Any entry missing id or name makes FacebookUser
        // throw, which fails the whole task instead of skipping that entry.
        JSONArray json_array = task.getResult();
        List<FacebookUser> facebook_users = new ArrayList<>(json_array.length());

        for (int i = 0; i< json_array.length(); i = i + 1) {
          JSONObject json_object = json_array.getJSONObject(i);
          FacebookUser facebook_user = new FacebookUser(json_object);
          facebook_users.add(facebook_user);
        }
        return facebook_users;
      }
    });
  }

  public void postToWall(final Activity activity, String friendUid, String appDescription, String shareUrl)
  {
    sLogger.debug("postToWall");
    // The link is shared with friendUid tagged as the only person.
    ShareLinkContent content = new ShareLinkContent
        .Builder().setContentUrl(Uri.parse(shareUrl))
        .setContentDescription(appDescription)
        .setPeopleIds(Collections.singletonList(friendUid))
        .build();

    ShareDialog dialog = new ShareDialog(activity);
    dialog.show(content);
  }

  public void postToWall(final Activity activity, String friendUid, int appDescriptionResourceId, int shareUrlResourceId)
  {
    // Resolves both string resources through the activity, then delegates to the string overload.
    postToWall(activity, friendUid, activity.getString(appDescriptionResourceId), activity.getString(shareUrlResourceId));
  }
}
