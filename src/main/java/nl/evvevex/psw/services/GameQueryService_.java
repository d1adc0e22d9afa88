/*
 * Lazily builds the single GameQueryService on the application context and wires its collaborators
 * in init_. The database helper comes from ORMLite's OpenHelperManager, and both DAOs are created
 * from it; a SQLException while creating either DAO is logged and leaves that field null. Later
 * calls return the first instance whatever context they pass.
 */
package nl.evvevex.psw.services;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.evvevex.psw.Application_;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.Tournament;
import nl.evvevex.psw.services.security.AuthenticationService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameQueryService_
    extends GameQueryService
{

    private static GameQueryService_ instance_;
    private Context context_;
    private DatabaseHelper databaseHelper_;

    private GameQueryService_(Context context) {
        context_ = context;
    }

    public static GameQueryService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Holding getApplicationContext rather than the caller's context ties the shared
            // instance to the application's lifetime.
            instance_ = new GameQueryService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mApplication = Application_.getInstance();
        mAuthenticationService = AuthenticationService_.getInstance_(context_);
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            mGameDao = databaseHelper_.getDao(Game.class);
        } catch (SQLException e) {
            Log.e("GameQueryService_", "Could not create DAO mGameDao", e);
        }
        try {
            mTournamentDao = databaseHelper_.getDao(Tournament.class);
        } catch (SQLException e) {
            Log.e("GameQueryService_", "Could not create DAO mTournamentDao", e);
        }
    }

}
