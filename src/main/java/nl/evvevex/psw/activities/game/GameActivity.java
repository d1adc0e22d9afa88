/*
 * Base for activities that show one stored game, named by the gameId extra. onCreate applies the
 * theme extra, requires a game id, loads the game from the local database and asks for login
 * unless the game is a demo. After the views are bound, the game is passed to updateViews, which
 * subclasses override. A matching "game" or "tournament" push notification fetches the game from
 * the server through GameService and routes the outcome to onGameUpdateSuccess or
 * onGameUpdateFailed, and both of these end in updateViews. getPlayerType works out once whether
 * the local user is player A or B.
 */
package nl.evvevex.psw.activities.game;

import android.os.Bundle;

import bolts.Continuation;
import bolts.Task;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.services.PushNotificationIntent;
import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.LoginActivity;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.PlayerType;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.services.GameService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity
public abstract class GameActivity extends LoginActivity
{
    // FIELDS

	private static final Logger sLogger = LoggerFactory.getLogger(GameActivity.class);

    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<Game, Integer> mGameDao;

    @Extra
    protected Integer gameId;

    /**
     * Style resource applied in onCreate; it falls back to the purple style when the caller passes
     * none.
     */
    @Extra
    protected Integer theme = R.style.Psw_Material_Purple;

    @Bean
    protected GameService mGameService;

    /**
     * Cache filled by cachePlayerType; it is null until getPlayerType is first called, then fixed
     * for this instance.
     */
    private PlayerType mPlayerType;

    // METHODS
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	sLogger.info("onCreate {}", getClass().getSimpleName());

        // set theme:
        setTheme(theme);

        // The theme is set before super.onCreate so that the views inflated afterward use it.
        super.onCreate(savedInstanceState);

        // verify game ID:
        if (gameId == null)
        {
        	// throwRuntimeError logs and throws, so onCreate stops here when the id is missing.
        	throwRuntimeError("'gameId' extra must be specified when starting " + getClass().getName());
        }

        // getGame throws for an unknown id, so onCreate also aborts when no row exists.
        Game game = getGame();
        
        // only require login when not in a demo:
        setVerifyLoggedIn(!Game.Type.DEMO.equals(game.type));
    }

    @Override
    public void onDestroy()
    {
    	sLogger.info("onDestroy {}", getClass().getSimpleName());
    	
        super.onDestroy();
    }
    
    /**
     * Queries the database on every call instead of caching, so callers see the latest stored
     * state. A missing row and an SQLException both become a RuntimeException naming the id and
     * the activity class.
     */
    public Game getGame()
    {
        try
        {
        	Game game = mGameDao.queryForId(gameId);
        	if (game != null)
        	{
        		return game;
        	}
        	else
        	{
    			throw new RuntimeException(String.format("game %d could not be found for ", gameId) + getClass().getName());
        	}
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            throw new RuntimeException(String.format("game %d could not be opened for ", gameId) + getClass().getName(), e);
        }
    }

    public PlayerType getPlayerType()
    {
        if (mPlayerType == null)
        {
            cachePlayerType();
        }
        return mPlayerType;
    }

	@Override
	protected void onReceivedPushNotification(PushNotificationIntent intent)
	{
		super.onReceivedPushNotification(intent);
		
		// The id is parsed to an int and stays -1 when it is missing or not a number, so it
		// matches no real game.
		String type = intent.getPushNotificationStringExtra("type");
		String idString = intent.getPushNotificationStringExtra("id");
		
		int id = -1;
		try
		{
			id = Integer.valueOf(idString);
		}
		catch (NumberFormatException e)
		{
			sLogger.warn(String.format("invalid number format in push notification: %s", idString != null ? idString : "[null]"));
		}

		// retrieve the current active game:
		Game game = getGame();
		
		// activities that extend GameActivity will be affected by a "game" push notification:
		if ("game".equals(type) && this.gameId == id)
		{
			updateGameFromRemote();
		}
		// activities that extend GameActivity will also be affected by a "tournament" push notification:
		else if ("tournament".equals(type) && game != null && game.tournament != null && game.tournament.id == id)
		{
			updateGameFromRemote();
		}
	}

	protected void throwRuntimeError(String error)
	{
    	sLogger.error(error);
    	
		throw new RuntimeException(error);
	}
    
	protected void updateGameFromRemote()
	{
		// The continuation runs on the UI thread and does nothing once the activity is finishing,
		// so no dialog or view update reaches a closing screen.
		mGameService.updateGame(getLoginService().getSession(), this.gameId).continueWith(new Continuation<Game, Void>()
		{
			@Override
			public Void then(Task<Game> task) throws Exception
			{
				if (!isFinishing())
				{
					if (task.isFaulted())
					{
						onGameUpdateFailed(task.getError());
					}
					else
					{
						onGameUpdateSuccess(task.getResult());
					}
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Runs once the views are bound and draws the stored game, so subclasses only override
	 * updateViews.
	 */
	@AfterViews
	protected void initiateViews()
	{
		Game game = getGame();
		
		updateViews(game);
	}
	
	/**
	 * Empty hook, called with a game on view binding and after each remote update, whether it
	 * succeeds or fails.
	 */
	protected void updateViews(Game game)
	{
	}

	protected void onGameUpdateSuccess(Game game)
	{
		// mark the game as "fetched after finish state" if we need to:
		if (Game.State.FINISHED.equals(game.state) && !game.fetched_after_finish_state)
		{
			game.fetched_after_finish_state = true;
			// The model needs its DAO before update() can persist it.
			game.setDao(mGameDao);
			try
			{
				game.update();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				
				// mind this failing silently, as it doesn't warrant aborting the entire operation.
			}
		}
		
		// update views from 'game' parameter, not from cached instance,
		// so overriding activities don't have to do that:
		updateViews(game);
	}
	
	protected void onGameUpdateFailed(Exception e)
	{
		// After the error dialog, the views are redrawn from the local copy so they match the last
		// stored state.
		ErrorDialogs.show(this, R.string.error_updating_game_state, e);
		
		Game game = getGame();
		updateViews(game);
	}

    /**
     * Single-player and demo games always make the local player A. Otherwise the logged-in user's
     * id is compared with player A, then with player B; for example, user 7 in a game where player
     * A has id 3 and player B has id 7 gives B. Each failure throws a RuntimeException: no
     * authentication service, no user, no player A, or no match.
     */
    private void cachePlayerType()
    {
        Game game = getGame();

        // in single player and demo games, the local player is player A

        if (Game.Type.SINGLEPLAYER.equals(game.type) || Game.Type.DEMO.equals(game.type))
        {
            mPlayerType = PlayerType.A;
        }
        else
        {
        	if (mAuthenticationService != null)
        	{
	            // get local user ID:
	            User user = mAuthenticationService.getUser();
	            if (user != null)
	            {
		            int localPlayerId = user.id;
		
		            if (game.player_a == null)
		            {
		            	throw new RuntimeException("PlayerType could not be determined: player A is not defined");
		            }
		            else if (game.player_a.id == localPlayerId)
		            {
		                mPlayerType = PlayerType.A;
		            }
		            else if (game.player_b == null)
		            {
		            	throw new RuntimeException("PlayerType could not be determined: player A in game doesn't match local player and there is no player B defined in the game");
                    }
		            else if (game.player_b.id == localPlayerId)
		            {
		                mPlayerType = PlayerType.B;
		            }
		            else
		            {
		            	throw new RuntimeException("PlayerType could not be determined: local player did not match with game player A or B");
                    }
	            }
	            else
	            {
	            	throw new RuntimeException("PlayerType could not be determined: no local user found");
	            }
        	}
        	else
        	{
        		throw new RuntimeException("PlayerType could not be determined: loginFacebook service is not available");
        	}
        }
    }
}
