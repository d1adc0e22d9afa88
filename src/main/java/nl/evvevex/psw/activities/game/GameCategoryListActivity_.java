/*
 * Prepares GameCategoryListActivity: init_ registers the activity as a view listener, copies the
 * gameId and theme extras, sets the two services and opens a database helper to get the Game DAO.
 * After the base onCreate the layout is set, so onViewChanged looks up the category list fragment
 * and calls initiateViews. onDestroy releases the helper taken in init_. IntentBuilder_ writes
 * both extras under the keys that injectExtras_ reads.
 */
package nl.evvevex.psw.activities.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.fragments.game.GameCategoryListFragment;
import nl.evvevex.psw.services.GameService_;
import nl.evvevex.psw.services.security.AuthenticationService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of GameCategoryListActivity that reads the game extras, injects the DAO and services,
 * sets activity_game_category_list and looks up the category list fragment.
 */
public final class GameCategoryListActivity_
    extends GameCategoryListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public static final String GAME_ID_EXTRA = "gameId";
    public static final String THEME_EXTRA = "theme";
    /**
     * Held from init_ until onDestroy clears it after the release.
     */
    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // gameId and theme are read in init_, before super.onCreate sets the theme and loads the
        // game. The layout is set last, which binds the views and runs the @AfterViews methods.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_game_category_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        mAuthenticationService = AuthenticationService_.getInstance_(this);
        mGameService = GameService_.getInstance_(this);
        // Takes a helper reference that onDestroy gives back; the two calls must stay paired.
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            // If getDao throws, the error is logged under this class's tag and mGameDao is left
            // unassigned.
            mGameDao = databaseHelper_.getDao(Game.class);
        } catch (SQLException e) {
            Log.e("GameCategoryListActivity_", "Could not create DAO mGameDao", e);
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

    public static GameCategoryListActivity_.IntentBuilder_ intent(Context context) {
        return new GameCategoryListActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if no fragment with that id is attached once the layout is set.
        mGameCategoryListFragment = ((GameCategoryListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_game_category_list));
        // Called after the fragment field is set, and again on any later setContentView call.
        initiateViews();
    }

    /**
     * A field keeps its value when its key is absent.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(GAME_ID_EXTRA)) {
                // A cast rather than getInt: a null stored under the key gives a null gameId, and
                // a non-Integer value throws ClassCastException.
                this.gameId = ((Integer) extras_.get(GAME_ID_EXTRA));
            }
            if (extras_.containsKey(THEME_EXTRA)) {
                // Same rules for theme: a null gives a null field, any non-Integer throws.
                this.theme = ((Integer) extras_.get(THEME_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reads both extras again; a key missing from the new intent leaves that field at its
        // earlier value.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onDestroy() {
        // Matches the getHelper call in init_.
        OpenHelperManager.releaseHelper();
        // Dropped after releaseHelper so this activity keeps no reference to the released helper.
        databaseHelper_ = null;
        super.onDestroy();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<GameCategoryListActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, GameCategoryListActivity_.class);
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

        /**
         * Takes a boxed Integer, so passing null stores a null extra that injectExtras_ then
         * copies as null.
         */
        public GameCategoryListActivity_.IntentBuilder_ gameId(Integer gameId) {
            return super.extra(GAME_ID_EXTRA, gameId);
        }

        public GameCategoryListActivity_.IntentBuilder_ theme(Integer theme) {
            return super.extra(THEME_EXTRA, theme);
        }

    }

}
