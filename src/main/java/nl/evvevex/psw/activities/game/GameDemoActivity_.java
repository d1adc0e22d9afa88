/*
 * Prepares GameDemoActivity: init_ registers the activity with this instance's notifier, copies
 * the gameId extra, sets the game service and opens a database helper for the Game DAO. Setting
 * the layout after the base onCreate binds the toolbar and the title and description text views,
 * with no after-views method called. updateViews and updateToolbar hand their base methods to the
 * main looper. onDestroy releases the helper taken in init_.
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
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.services.GameService_;
import nl.obrorex.codex.views.toolbar.Toolbar;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of GameDemoActivity that reads the gameId extra, injects the DAO and service, sets
 * activity_demo and posts the view and toolbar updates to the main thread.
 */
public final class GameDemoActivity_
    extends GameDemoActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public static final String GAME_ID_EXTRA = "gameId";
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
        setContentView(R.layout.activity_demo);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        mGameService = GameService_.getInstance_(this);
        // Paired with releaseHelper in onDestroy.
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            // On failure the error is logged and mGameDao is left unassigned.
            mGameDao = databaseHelper_.getDao(Game.class);
        } catch (SQLException e) {
            Log.e("GameDemoActivity_", "Could not create DAO mGameDao", e);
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

    public static GameDemoActivity_.IntentBuilder_ intent(Context context) {
        return new GameDemoActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these three fields is null if its id is missing from activity_demo.
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        mTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.title_textview));
        mDescriptionTextView = ((TextView) hasViews.internalFindViewById(R.id.description_textview));
    }

    /**
     * A field keeps its value when its key is absent.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(GAME_ID_EXTRA)) {
                // getInt rather than a cast: a null or a value of another type under the key
                // yields 0 instead of an exception.
                this.gameId = extras_.getInt(GAME_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reads gameId again; a new intent without the key keeps the earlier id.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void updateViews() {
        // Always posted, even from the main thread, so it runs after the current message.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Because the task is queued, a call made during onCreate runs after onCreate
                // finishes, once setContentView has bound mTitleTextView and mDescriptionTextView.
                GameDemoActivity_.super.updateViews();
            }
        }
        , 0L);
    }

    @Override
    public void updateToolbar() {
        // Always posted, even from the main thread, so it runs after the current message.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Queued the same way, so a call during onCreate runs once mToolbar is bound.
                GameDemoActivity_.super.updateToolbar();
            }
        }
        , 0L);
    }

    @Override
    public void onDestroy() {
        // Matches the getHelper call in init_.
        OpenHelperManager.releaseHelper();
        // Cleared after the release so no reference to the released helper remains.
        databaseHelper_ = null;
        super.onDestroy();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<GameDemoActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, GameDemoActivity_.class);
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
         * Takes a primitive int, so the extra always holds a number and getInt in injectExtras_
         * reads it back unchanged.
         */
        public GameDemoActivity_.IntentBuilder_ gameId(int gameId) {
            return super.extra(GAME_ID_EXTRA, gameId);
        }

    }

}
