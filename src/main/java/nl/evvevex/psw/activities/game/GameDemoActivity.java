/*
 * Shows the score screen of a locally stored demo game. It loads the game by its id extra, fills
 * the action bar title and a title and description line from the game's state and substate, and
 * fills a bottom toolbar with the one action that state allows. Toolbar buttons start the play or
 * category screen for a result, end the demo, or submit the current play through GameService.
 * After each return the game is reloaded from the database and the views and toolbar are redrawn.
 * If loading fails, the activity finishes with RESULT_CANCELED and an "error" extra.
 */
package nl.evvevex.psw.activities.game;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.j256.ormlite.dao.Dao;

import java.util.Arrays;

import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.codex.views.toolbar.Toolbar;
import nl.obrorex.codex.views.toolbar.ToolbarItem;
import nl.obrorex.codex.views.toolbar.items.ToolbarButton;
import nl.obrorex.codex.views.toolbar.items.ToolbarSpacer;
import nl.evvevex.psw.ActivityResult;
import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.BaseActivity;
import nl.evvevex.psw.data.RemoteConfigurationProvider;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.PlayerType;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.Play;
import nl.evvevex.psw.data.sqlite.models.game.Round;
import nl.evvevex.psw.services.GameService;
import nl.evvevex.psw.utils.GameStateUtils;
import nl.evvevex.psw.utils.localization.ComscoreLocalizer;
import nl.evvevex.psw.utils.localization.GameLocalizer;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Score activity of a demo game.
 */
@EActivity(R.layout.activity_demo)
public class GameDemoActivity extends BaseActivity
{
    // FIELDS
	private static final Logger sLogger = LoggerFactory.getLogger(GameDemoActivity.class);

    /**
     * cacheGame queries this DAO by gameId each time the screen starts, a child screen returns or
     * a play is submitted.
     */
    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<Game, Integer> mGameDao;

    @ViewById(R.id.toolbar)
    protected Toolbar mToolbar;

    @ViewById(R.id.title_textview)
    protected TextView mTitleTextView;

    @ViewById(R.id.description_textview)
    protected TextView mDescriptionTextView;

    @Bean
    protected GameService mGameService;

    /**
     * As a primitive it defaults to 0 when the caller omits the extra.
     */
    @Extra
    public int gameId;

    /**
     * Row loaded by cacheGame; the view, toolbar and tracking code all read it, so they rely on a
     * successful load first.
     */
    private Game mGame;

    /**
     * Set after the first successful start. Later starts use it to rebuild the activity instead of
     * redrawing, and getTrackableIdentifier uses it to skip tracking.
     */
    private boolean mResumed = false;

    // METHODS
    @Override
    public void onStart()
    {
        boolean success = cacheGame();
        if (!success)
        {
            // super.onStart is still required on this path, because Android throws if it is
            // skipped. exit has already called finish, and returning keeps the null game away from
            // the view code.
            super.onStart();
            return;
        }

        super.onStart();

        // On every start after the first, for example when coming back from the play screen, the
        // activity relaunches its own intent with CLEAR_TOP and a theme that matches the game's
        // current state, then finishes, so the screen is rebuilt rather than patched.
        if (mResumed)
        {
        	// re-create current activity:
			Intent intent = getIntent();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("theme", GameStateUtils.getTheme(mGame));
			startActivity(intent);
			finish();
		}
        else
        {
            mResumed = true;
            updateViews();
        }

        // Runs on both branches, including on the instance that has just called finish.
        updateToolbar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // if loading the game fails, it'll exit the game
        boolean success = cacheGame();
        if (success)
        {
            updateViews();
            updateToolbar();
        }
    }

    /**
     * AndroidAnnotations runs this on the main thread. A null title or description sets its text
     * view to GONE, so the view takes no space.
     */
    @UiThread
    protected void updateViews()
    {
        String actionbarTitle = GameLocalizer.getActionBarScoreTitle(this, mGame);

        // set title in action bar:
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
	        actionBar.setTitle(actionbarTitle);
        }
        
        // set title in text view (this is not set in all circumstances, e.g. ongoing matches):
        String footerTitle = getGameTitle(mGame);
        if (footerTitle != null)
        {
        	mTitleTextView.setText(footerTitle);
        	mTitleTextView.setVisibility(View.VISIBLE);
        }
        else
        {
        	// hide when there is no title
        	mTitleTextView.setVisibility(View.GONE);
        }
        
        // set description text:
        String footerDescription = getGameDescription(mGame);
        if (footerDescription != null)
        {
        	mDescriptionTextView.setText(footerDescription);
        	mDescriptionTextView.setVisibility(View.VISIBLE);
        }
        else
        {
        	// hide when there is no description
        	mDescriptionTextView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Only PLAYING and FINISHED games have a title; any other state returns null and hides the
     * title view.
     */
    private String getGameTitle(Game game)
    {
		String title = null;

		switch (game.state)
		{
			case PLAYING:
			{
				title = GameLocalizer.getRoundName(this, game);
				break;
			}
			case FINISHED:
			{
				title = getString(R.string.game_score_singleplayer_title_finished_default);
				break;
			}
		}
		
		return title;
    }

    /**
     * While playing, only two substates have text. Player A choosing a category shows a
     * minimum-right count from the remote configuration, formatted into the string, and waiting
     * for A shows the play prompt. In a finished game, success, the three time-related substates
     * and GOAL_NOT_REACHED each map to their own string. Any other combination returns null and
     * hides the description.
     */
    protected String getGameDescription(Game game)
    {
        String description = null;

        switch (game.state)
        {
            case PLAYING:
            {
                if (Game.Substate.CHOOSE_CATEGORY_A.equals(game.substate))
                {
                    int minRight = RemoteConfigurationProvider.getConfiguration().game_settings.getSingleplayerRoundMinimumRight(1);

                    description = getString(R.string.game_score_singleplayer_description_select_category_first, minRight);
                }
                else if (Game.Substate.WAIT_FOR_A.equals(game.substate))
                {
                    description = getString(R.string.game_score_demo_description_play);
                }
                break;
            }
            case FINISHED:
            {
                switch (game.substate)
                {
                    case FINISHED:
                    {
                        description = getString(R.string.game_score_demo_description_finished_success);
                        break;
                    }
                    // These three time-related substates share a single failure text.
                    case NO_TIME_LEFT:
                    case TIMED_OUT:
                    case TIMED_OUT_A:
                    {
                        description = getString(R.string.game_score_demo_description_finished_timefailure);
                        break;
                    }
                    case GOAL_NOT_REACHED:
                    {
                        description = getString(R.string.game_score_demo_description_finished_questionfailure);
                        break;
                    }
                }
                break;
            }
        }
        return description;
    }

    /**
     * A FINISHED game shows the account button, and a PLAYING game defers to the action derived
     * for it. Any other state hides the toolbar.
     */
    @UiThread
    public void updateToolbar()
    {
    	if (Game.State.FINISHED.equals(mGame.state))
    	{
    		showToolbarGameFinished();
    	}
		else if (Game.State.PLAYING.equals(mGame.state))
		{
			showToolbarGamePlaying(mGame);
		}
		else
		{
			showToolbarEmpty();
		}
    }

    protected void showToolbarGamePlaying(Game game)
    {
        // The demo is always played as player A, so the action is looked up for PlayerType.A. The
        // switch turns each action into one button or an empty toolbar.
        GameStateUtils.Action action = GameStateUtils.getAction(getDatabaseHelper(), game, PlayerType.A);

        switch (action)
        {
            case PLAY:
            {
                showToolbarGamePlaying();
                break;
            }
            case CHOOSE_CATEGORY:
            {
                showToolbarGameCategory();
                break;
            }
            case SUBMIT:
            {
                showToolbarGameSubmit();
                break;
            }
            case NONE:
            {
                showToolbarEmpty();
                break;
            }
        }
    }

    protected void showToolbarEmpty()
    {
        // Hides the toolbar and drops its items; the button methods below only replace the items.
        mToolbar.setVisibility(View.GONE);
        mToolbar.clearItems();
    }

    private void showToolbarGamePlaying()
    {
        ToolbarItem spacer = new ToolbarSpacer(this);
        ToolbarItem playButton = new ToolbarButton(this, R.string.button_play, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The theme follows the current game state. The screen is started for PLAY_GAME,
                // so returning reloads the game in onActivityResult and onStart.
                int theme = GameStateUtils.getTheme(mGame);
                GamePlayActivity_.intent(GameDemoActivity.this).gameId(gameId).theme(theme).startForResult(ActivityResult.PLAY_GAME);
            }
        });
        mToolbar.setItems(Arrays.asList(spacer, playButton));
    }

    /**
     * Shows a button that lets player A choose a category.
     */
    private void showToolbarGameCategory()
    {
        ToolbarItem spacer = new ToolbarSpacer(this);
        ToolbarItem playButton = new ToolbarButton(this, R.string.button_play, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // No theme is passed, so the category screen uses GameActivity's default style.
                GameCategoryListActivity_.intent(GameDemoActivity.this).gameId(gameId).startForResult(ActivityResult.SELECT_CATEGORY);
            }
        });
        mToolbar.setItems(Arrays.asList(spacer, playButton));
    }

    private void showToolbarGameFinished()
    {
        ToolbarItem spacer = new ToolbarSpacer(this);
        ToolbarItem accountButton = new ToolbarButton(this, R.string.button_create_account, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ends the demo with RESULT_OK and no data, leaving account creation to the
                // caller.
                setResult(RESULT_OK);
                finish();
            }
        });
        mToolbar.setItems(Arrays.asList(spacer, accountButton));
    }

    private void showToolbarGameSubmit()
    {
        ToolbarItem spacer = new ToolbarSpacer(this);
        ToolbarItem submitButton = new ToolbarButton(this, R.string.button_send, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // fetch data for submit:
                Play play = GameStateUtils.getCurrentPlay(getDatabaseHelper(), mGame, PlayerType.A);
                if (play == null)
                {
                    ErrorDialogs.show(GameDemoActivity.this, "Technisch probleem: Speldata niet gevonden.");
                }
                else
                {
                    showProgressDialog(R.string.progress_dialog_submitting_play_data);

                    // send data
                    mGameService.play(null, play).continueWith(new Continuation<Integer, Void>()
		            {
		                @Override
		                public Void then(final Task<Integer> task) throws Exception
		                {
		                    if (!isFinishing())
		                    {
		                        hideProgressDialog();
		
		                        if (task.isFaulted())
		                        {
		                            ErrorDialogs.show(GameDemoActivity.this, R.string.error_submitting_game, task.getError());
		                        }
		                        else
		                        {
		                            // A successful submit changes the stored game, so it is
		                            // reloaded before the toolbar and views are redrawn.
		                            cacheGame();
		
		                            updateToolbar();
		                            updateViews();
		                        }
		                    }
		                    return null;
		                }
		            }, Task.UI_THREAD_EXECUTOR);
                }
            }
        });
        mToolbar.setItems(Arrays.asList(spacer, submitButton));
    }

    /**
     * Returns whether mGame was loaded. A missing row and any exception from the query both end
     * the activity through exit with the same message, so callers must stop using mGame when this
     * returns false.
     */
    private boolean cacheGame()
    {
        boolean success;
        try
        {
            mGame = mGameDao.queryForId(gameId);
            if (null == mGame)
            {
                exit("Het spel kon niet gevonden worden.");
                success = false;
            }
            else
            {
                success = true;
            }
        }
        catch (Exception e)
        {
            exit("Het spel kon niet gevonden worden.");
            success = false;
        }
        return success;
    }

    private void exit(String errorMessage)
    {
        Intent data = new Intent();
        // The caller can read the message from the "error" extra of the canceled result.
        data.putExtra("error", errorMessage);

        setResult(RESULT_CANCELED, data);
        finish();
    }

	/**
	 * Builds "type.rN.vM.state" from ComscoreLocalizer's type and state strings and the current
	 * round and subround numbers; round 2 and subround 3 give "<type>.r2.v3.<state>". It returns
	 * null, so nothing is tracked, when no game is loaded or on starts after the first.
	 */
	@Override
	public String getTrackableIdentifier()
	{
		String id = null;

		if (mGame == null)
		{
			sLogger.error("game not available - no tracking done");
		}
		else if (mResumed)
		{
			// only track on initial creation, not on re-creation
		}
		else
		{
			Round round = mGame.getCurrentRound();
			// Without a current round, the subround number falls back to 1.
			int currentSubround = round != null ? round.getCurrentSubRoundSafe() : 1;

			String type = ComscoreLocalizer.getGameType(mGame);
			String state = ComscoreLocalizer.getGameStateForScoreActivity(mGame);

			id = String.format("%s.r%d.v%d.%s", type, mGame.getCurrentRoundSafe(), currentSubround, state);
		}

		return id;
	}
}
