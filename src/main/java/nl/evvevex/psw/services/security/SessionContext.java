/*
 * Singleton holder that gives other services one shared SessionStorage and the application's root
 * context.
 */
package nl.evvevex.psw.services.security;

import android.content.Context;

import nl.obrorex.codex.security.session.SessionStorage;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class SessionContext
{
  @RootContext
  protected Context mContext;

  /**
   * Injected as SessionStorageImpl, which keeps the session in the database.
   */
  @Bean(SessionStorageImpl.class)
  protected SessionStorage mSessionStorage;

  public SessionStorage getSessionStorage()
  {
    return mSessionStorage;
  }

  public Context getContext()
  {
    return mContext;
  }
}
