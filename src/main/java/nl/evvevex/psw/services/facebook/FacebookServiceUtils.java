/*
 * Adapts Facebook SDK callbacks into Bolts tasks through a TaskCompletionSource. One helper turns
 * the LoginManager login callback into a task of its own. The other turns a Graph array request
 * callback into the completion of a source the caller supplies. Success, cancel and error map to a
 * result, a cancellation and an error.
 */
package nl.evvevex.psw.services.facebook;

import bolts.Task;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookServiceUtils
{
  private static final Logger sLogger = LoggerFactory.getLogger(FacebookServiceUtils.class);

  public static Task<LoginResult> getLoginResultTask(CallbackManager callback_manager)
  {
    final Task<LoginResult>.TaskCompletionSource tcs = Task.create();

    // The try* setters return false instead of throwing once the task has completed, so a second
    // SDK callback has no effect.
    LoginManager.getInstance().registerCallback(callback_manager, new FacebookCallback<LoginResult>()
    {
      @Override
      public void onSuccess(LoginResult loginResult)
      {
        sLogger.debug("LoginResult task: onSuccess");
        tcs.trySetResult(loginResult);
      }

      @Override
      public void onCancel()
      {
        sLogger.debug("LoginResult task: onCancel");
        tcs.trySetCancelled();
      }

      @Override
      public void onError(FacebookException exception)
      {
        sLogger.debug("LoginResult task: onError");
        tcs.trySetError(exception);
      }
    });
    return tcs.getTask();
  }

  public static GraphRequest.GraphJSONArrayCallback createGraphJSONArrayCallback(final Task<JSONArray>.TaskCompletionSource tcs)
  {
    return new GraphRequest.GraphJSONArrayCallback()
    {
      @Override
      public void onCompleted(JSONArray object, GraphResponse response)
      {
        // A response error takes precedence over any array. Its exception becomes the task error;
        // otherwise the array becomes the result.
        FacebookRequestError error = response.getError();

        if (error != null) {
          tcs.trySetError(error.getException());
        }
        else {
          tcs.trySetResult(object);
        }
      }
    };
  }
}
