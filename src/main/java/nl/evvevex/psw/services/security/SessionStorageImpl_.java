/*
 * Creates the single SessionStorageImpl on the first call. It binds the instance to the
 * application context and obtains its session DAO from the OrmLite database helper. Later calls
 * return the same instance.
 */
package nl.evvevex.psw.services.security;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.Session;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SessionStorageImpl_
    extends SessionStorageImpl {

    private Context context_;
    private static SessionStorageImpl_ instance_;

    private SessionStorageImpl_(Context context) {
        context_ = context;
    }

    public static SessionStorageImpl_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SessionStorageImpl_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mContext = context_;
        // OpenHelperManager hands out a shared, reference-counted helper, and this instance keeps
        // it for as long as the singleton lives.
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            // If the DAO cannot be created, the error is logged and mSessionDao stays null.
            mSessionDao = databaseHelper_.getDao(Session.class);
        } catch (SQLException e) {
            Log.e("SessionStorageImpl_", "Could not create DAO mSessionDao", e);
        }
    }

    private DatabaseHelper databaseHelper_;

}
