/*
 * Stores the one current session as a single database row with a fixed id, through an OrmLite DAO.
 * Reading queries that row. Writing either inserts or updates that row, or, when given null,
 * deletes every session row.
 */
package nl.evvevex.psw.services.security;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import nl.obrorex.codex.security.session.SessionStorage;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.Session;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean(scope = EBean.Scope.Singleton)
public class SessionStorageImpl implements SessionStorage
{
  private final static Logger sLogger = LoggerFactory.getLogger(SessionStorageImpl.class);
  /**
   * Every session is saved under this id, so at most one row exists and a new login overwrites the
   * previous one.
   */
  private final static int sSessionId = 1;

  @RootContext
  protected Context mContext;

  @OrmLiteDao(helper = DatabaseHelper.class)
  protected Dao<Session, Integer> mSessionDao;

  @Override
  public nl.obrorex.codex.security.session.Session getSession()
  {
    nl.obrorex.codex.security.session.Session session = null;

    try {
      // A missing row gives null. Any exception is caught and discarded, so the caller sees null
      // in that case as well.
      session = mSessionDao.queryForId(sSessionId);
    }
    catch (Exception e) {
    }
    return session;
  }

  @Override
  public boolean putSession(Object data)
  {
    boolean result = false;
    // The cast comes before the null check, so an argument that is not a Session throws
    // ClassCastException here.
    Session session = (Session) data;

    if (data != null) {
      try {
        session.setDao(mSessionDao);
        session.setId(sSessionId);
        // Update runs first; if it changes no rows, the row does not exist yet and create inserts
        // it. For example, a first login updates 0 rows and then creates 1. An exception is
        // printed and the method returns false.
        result = session.update() != 0 || session.create() != 0;
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    else {
      try {
        // Deletes all rows, not only the one with the fixed id.
        mSessionDao.deleteBuilder().delete();
        sLogger.debug("cleared sessions in database");
        result = true;
      }
      catch (SQLException e) {
        e.printStackTrace();
      }
    }


    return result;
  }
}
