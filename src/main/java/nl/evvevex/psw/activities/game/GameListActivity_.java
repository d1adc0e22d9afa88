/*
 * Prepares GameListActivity: init_ sets the preferences, registers the activity with this
 * instance's notifier, sets the authentication and game services and opens a database helper for
 * the Game and Tournament DAOs. Setting the layout after the base onCreate looks up the list
 * fragment and calls initialize. The main menu is inflated before the base menu code runs, and
 * onDestroy releases the helper taken in init_. No extras are read.
 */
package nl.evvevex.psw.activities.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.Tournament;
import nl.evvevex.psw.fragments.game.GameListFragment;
import nl.evvevex.psw.services.GameService_;
import nl.evvevex.psw.services.security.AuthenticationService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of GameListActivity that injects the DAOs, services and preferences, sets
 * activity_game_list, looks up the list fragment and inflates the main options menu.
 */
public final class GameListActivity_
    extends GameListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Held from init_ until onDestroy clears it after the release.
     */
    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_game_list);
    }

    private void init_(Bundle savedInstanceState) {
        mPreferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAuthenticationService = AuthenticationService_.getInstance_(this);
        mGameService = GameService_.getInstance_(this);
        // One helper serves both DAOs; onDestroy releases it once, matching this single getHelper
        // call.
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            mGameDao = databaseHelper_.getDao(Game.class);
        } catch (SQLException e) {
            Log.e("GameListActivity_", "Could not create DAO mGameDao", e);
        }
        // A separate try, so a failure for Game still lets the Tournament DAO be created and the
        // other way round; a failed DAO is logged and left unassigned.
        try {
            mTournamentDao = databaseHelper_.getDao(Tournament.class);
        } catch (SQLException e) {
            Log.e("GameListActivity_", "Could not create DAO mTournamentDao", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GameListActivity_.IntentBuilder_ intent(Context context) {
        return new GameListActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Items from R.menu.main are added before super runs, so the base method sees them and its
        // return value decides whether the menu shows.
        menuInflater.inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if no fragment with that id is attached once the layout is set.
        mGameListFragment = ((GameListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_game_list));
        // Runs after the fragment field is set, and again on each later setContentView call.
        initialize();
    }

    @Override
    public void onDestroy() {
        // Matches the getHelper call in init_.
        OpenHelperManager.releaseHelper();
        // Cleared after the release so no reference to the released helper stays.
        databaseHelper_ = null;
        super.onDestroy();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<GameListActivity_.IntentBuilder_>
    {


        /**
         * Targets GameListActivity_, so starting this intent runs the injection above.
         */
        public IntentBuilder_(Context context) {
            super(context, GameListActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From an activity the request code is kept; any other context can only start it.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
