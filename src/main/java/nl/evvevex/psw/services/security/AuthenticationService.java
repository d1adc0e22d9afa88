/*
 * Signs users in by email or Facebook, keeps the signed-in state as one stored Session, and signs
 * out. Both login paths go through UserService. On success a Session is saved through
 * SessionContext's storage, and onLoginSuccess points push registration at the user. The Facebook
 * flow first runs an SDK login and sends its access token string to the server login. The current
 * user is always read back from the stored session. Logout clears the Facebook login, the badges,
 * the session, the local database and the push alias.
 */
package nl.evvevex.psw.services.security;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;

import com.facebook.CallbackManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import nl.obrorex.services.PushNotificationManager;
import nl.evvevex.psw.R;
import nl.evvevex.psw.data.RemoteConfigurationProvider;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.RemoteConfiguration;
import nl.evvevex.psw.data.sqlite.models.Session;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.services.BadgeService;
import nl.evvevex.psw.services.UserService;
import nl.evvevex.psw.services.facebook.FacebookService;
import nl.evvevex.psw.utils.SecurityUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class AuthenticationService
{
  /**
   * Read permissions requested by every Facebook SDK login started here.
   */
  private static final List<String> sFacebookLoginPermissions = Arrays.asList(
    "public_profile",
    "email",
    "user_friends"
  );

  @RootContext
  protected Context mRootContext;

  @Bean
  protected SessionContext mSessionContext;

  @Bean
  protected UserService mUserService;

  @Bean
  protected FacebookService mFacebookService;

  @Bean
  protected BadgeService mBadgeService;

  public boolean isLoggedIn()
  {
    // True only when a stored session exists and has an owning user.
    return getUser() != null;
  }

  @Nullable
  public User getUser()
  {
    Session session = getSession();
    return session != null ? session.getOwner(User.class) : null;
  }

  @Nullable
  public Session getSession()
  {
    // The storage returns the library's session type. The cast assumes this app's Session is what
    // was stored.
    return (Session) mSessionContext.getSessionStorage().getSession();
  }

  public Task<User> loginEmail(final Context context, final String email, String password)
  {
    // The password is hashed before it is sent, and the same hash is stored in the Session.
    final String hashed_password = SecurityUtils.hashPassword(password);

    return mUserService.loginEmail(context, email, hashed_password).onSuccess(new Continuation<User, User>()
    {
      @Override
      public User then(Task<User> task) throws Exception
      {
        User user = task.getResult();

        Session session = new Session(user, email, hashed_password);

        // If the session cannot be saved, the task fails with a localized message and
        // onLoginSuccess is never reached, even though the server accepted the login.
        if (!mSessionContext.getSessionStorage().putSession(session)) {
          throw new Exception(context.getString(R.string.error_save_session));
        }
        onLoginSuccess(user);
        return user;
      }
    });
  }

  public Task<User> loginFacebook(final Context context, final String token, final String nickname)
  {
    // This continuation runs on the UI thread. Its Session holds the Facebook token instead of an
    // email and a hash.
    return mUserService.loginFacebook(context, token, nickname).onSuccess(new Continuation<User, User>()
    {
      @Override
      public User then(Task<User> task) throws Exception
      {
        User user = task.getResult();

        Session session = new Session(user, token);
        if (!mSessionContext.getSessionStorage().putSession(session)) {
          throw new Exception(context.getString(R.string.error_save_session));
        }
        onLoginSuccess(user);
        return user;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  public Task<User> loginFacebook(final Activity activity, final CallbackManager callback_manager)
  {
    // Delegates with a null nickname.
    return loginFacebook(activity, callback_manager, null);
  }

  public Task<User> loginFacebook(final Activity activity, final CallbackManager callback_manager, final String nickname)
  {
    return mFacebookService.login(activity, callback_manager, sFacebookLoginPermissions)
      .onSuccessTask(new Continuation<LoginResult, Task<User>>() {
        @Override
        public Task<User> then(Task<LoginResult> task) throws Exception
        {
          // Only the raw token string of the SDK access token goes to the server login. A
          // cancelled or failed SDK login skips this step and passes through to the caller.
          return loginFacebook(activity, task.getResult().getAccessToken().getToken(), nickname);
        }
      }, Task.UI_THREAD_EXECUTOR
    );
  }

  private void onLoginSuccess(User user)
  {
    PushNotificationManager push_notification_manager = PushNotificationManager.shared();
    RemoteConfiguration remote_configuration = RemoteConfigurationProvider.getConfiguration();

    // With no remote configuration this throws inside the login continuation, so the login task
    // fails after the session has already been saved.
    if (remote_configuration == null) throw new RuntimeException("remote configuration not available");

    // The push alias is left unchanged when there is no user, no prefix, or the push manager is
    // not yet initialized.
    if (user != null && remote_configuration.push_alias_prefix != null && push_notification_manager.isInitialized()) {
      // Set the push alias for this user and update the registration
      String device_alias = String.format("%s%d", remote_configuration.push_alias_prefix, user.id);
      push_notification_manager.setDeviceAlias(device_alias);
      push_notification_manager.updateRegistration();
    }
  }

  public void logout()
  {
    mFacebookService.logout();
    mBadgeService.resetVisibility();
    // A null session makes the storage delete every stored session row.
    mSessionContext.getSessionStorage().putSession(null);

    // The local database is rebuilt, and the helper obtained here is then released.
    DatabaseHelper database_helper = DatabaseHelper.getHelper(mRootContext, DatabaseHelper.class);
    database_helper.recreateDatabase();
    DatabaseHelper.releaseHelper();

    PushNotificationManager push_notification_manager = PushNotificationManager.shared();
    // Clearing the alias and updating the registration detaches this device from the user who
    // logged out.
    push_notification_manager.setDeviceAlias(null);
    push_notification_manager.updateRegistration();
  }
}
