/*
 * Subclass of GameService that wires its dependencies by hand and keeps one lazily created
 * instance. getInstance_ builds it on the first call from the application context. init_ then
 * fills in the web service, the context, a database helper and the Game DAO before the instance is
 * returned.
 */
package nl.evvevex.psw.services;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.web.services.GameWebService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameService_
        extends GameService
{

    private Context context_;

    private GameService_(Context context) {
        context_ = context;
    }

    private void init_() {
        mGameWebService = GameWebService_.getInstance_(context_);
        mContext = context_;
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            mGameDao = databaseHelper_.getDao(Game.class);
        } catch (SQLException e) {
            // Only logged: mGameDao then stays null, and the instance is still returned.
            Log.e("GameService_", "Could not create DAO mGameDao", e);
        }
    }

    public static GameService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is cleared while the instance is built and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context keeps the shared instance from holding on to the caller's
            // own context.
            instance_ = new GameService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private DatabaseHelper databaseHelper_;
    private static GameService_ instance_;

}
