package nl.evvevex.psw.utils;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.PlayerType;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.Play;
import nl.evvevex.psw.data.sqlite.models.game.Round;
import nl.evvevex.psw.data.sqlite.models.game.SubRound;

import org.apache.commons.collections4.IteratorUtils;

public class GameStateUtils
{
	/**
	 * Action to perform for a {@link Game}, based on the {@link Game#state}, {@link Game#substate}, {@link Round}, and {@link SubRound}
	 */
	public static enum Action
	{
		/**
		 * No action is necessary at this time
		 */
		NONE,

		/**
		 * Choose a category for the current round if it's the player's turn
		 */
		CHOOSE_CATEGORY,

		/**
		 * Play the current provided sub round
		 */
		PLAY,

		/**
		 * Submit the current sub round, or next round
		 */
		SUBMIT,

		/**
		 * Wait for the other player or clients to perform their actions
		 */
		WAIT
	}

	public static Action getAction(final Context context, final Game game, final PlayerType userPlayerType)
	{
		final DatabaseHelper helper = DatabaseHelper.getHelper(context);

		try
		{
			return GameStateUtils.getAction(helper, game, userPlayerType);
		}
		finally
		{
			DatabaseHelper.releaseHelper();
		}
	}

	public static Action getAction(final DatabaseHelper helper, final Game game, final PlayerType userPlayerType)
	{
		Action action = Action.NONE;

		if (Game.State.PLAYING.equals(game.state))
		{
			if ((Game.Substate.CHOOSE_CATEGORY_A.equals(game.substate) && PlayerType.A.equals(userPlayerType)) //
				|| (Game.Substate.CHOOSE_CATEGORY_B.equals(game.substate) && PlayerType.B.equals(userPlayerType)))
			{
				// Choose category if it's the user's turn
				action = Action.CHOOSE_CATEGORY;
			}
			else if ((Game.Substate.CHOOSE_CATEGORY_A.equals(game.substate) && PlayerType.B.equals(userPlayerType)) //
					 || (Game.Substate.CHOOSE_CATEGORY_B.equals(game.substate) && PlayerType.A.equals(userPlayerType)))
			{
				// Wait if it's the opposing player's turn
				action = Action.WAIT;
			}
			else if ((Game.Substate.WAIT_FOR_A.equals(game.substate) && PlayerType.A.equals(userPlayerType)) //
					 || (Game.Substate.WAIT_FOR_B.equals(game.substate) && PlayerType.B.equals(userPlayerType)))
			{
				// See if the player has played this sub round if it's the user's turn
				final Play play = GameStateUtils.getCurrentPlay(helper, game, userPlayerType);

				if ((play == null) || !play.played)
				{
					action = Action.PLAY;
				}
				else
				{
					action = Action.SUBMIT;
				}
			}
			else if ((Game.Substate.WAIT_FOR_A.equals(game.substate) && PlayerType.B.equals(userPlayerType)) //
					 || (Game.Substate.WAIT_FOR_B.equals(game.substate) && PlayerType.A.equals(userPlayerType)))
			{
				action = Action.WAIT;
			}
			else if (Game.Substate.WAITING_FOR_NEXT_ROUND.equals(game.substate))
			{
				action = Action.WAIT;
			}
		}

		return action;
	}

	public static int getTheme(final Game game)
	{
		int theme = R.style.Psw_Material_Purple;

		switch (game.state)
		{
			case PLAYING:
			{
				final Round round = game.getCurrentRound();

				if ((round != null) && (round.category != null))
				{
					theme = round.category.getTheme();
				}

				break;
			}
			default:
			{
				// No theme
				break;
			}
		}

		return theme;
	}

	public static Play getCurrentPlay(final DatabaseHelper helper, final Game game, final PlayerType userPlayerType)
	{
		Play currentPlay = null;

		final Round round = game.getCurrentRound();

		if (round != null)
		{
			try
			{
				final Dao<SubRound, Integer> subRoundDao = helper.getDao(SubRound.class);

				SubRound subRound = round.getCurrentSubRound();

				if (subRound != null)
				{
					// Retrieve this subround to be sure that the included plays are up-to-date
					subRound = subRoundDao.queryForId(subRound.id);

					if (subRound != null)
					{
						final int userId = game.getPlayer(userPlayerType).id;
						currentPlay = subRound.getPlayForUser(userId);
					}
				}
			}
			catch (final SQLException e)
			{
				e.printStackTrace();
			}
		}

		return currentPlay;
	}

	public static boolean hasSubRoundData(final Game game)
	{
		boolean hasSubRoundData = false;

		final int currentRound = (game.currentround != null)
								 ? game.currentround
								 : -1;

		if (currentRound >= 0)
		{
			// In the first round, the 0th subround will always exist
			if (currentRound == 0)
			{
				hasSubRoundData = true;
			}
			else
			{
				final int currentRoundIndex = currentRound - 1;
				final List<Round> rounds = IteratorUtils.toList(game.rounds.iterator());

				if (currentRoundIndex <= rounds.size() - 1)
				{
					final Round round = rounds.get(currentRoundIndex);
					final int currentSubRoundIndex = round.getCurrentSubRoundSafe() - 1;

					if (currentSubRoundIndex >= 0)
					{
						final List<SubRound> subRounds = IteratorUtils.toList(round.subrounds.iterator());

						if (currentSubRoundIndex <= subRounds.size() - 1)
						{
							hasSubRoundData = true;
						}
					}
				}
			}
		}

		return hasSubRoundData;
	}

	/**
	 * Returns whether the game should be updated, because there's no current {@link SubRound} or {@link Play} available,
	 * or because the finished game hasn't been fetched since it finished.
	 * @param game              The game to check
	 * @param userPlayerType    The player type of the user that wants to update the game with the API
	 * @param databaseHelper    Database helper instance
	 * @return <code>true</code> if the player is supposed to play the sub round but there's no {@link Play} available for it,
	 * if there's no sub round data, or if the game is finished and hasn't been fetched after finishing
	 */
	public static boolean shouldUpdateGame(final Game game, final PlayerType userPlayerType, final DatabaseHelper databaseHelper)
	{
		final Action action = getAction(databaseHelper, game, userPlayerType);
		return ((Action.PLAY.equals(action) && (GameStateUtils.getCurrentPlay(databaseHelper, game, userPlayerType) == null)) //
				|| !GameStateUtils.hasSubRoundData(game)) //
			   || (Game.State.FINISHED.equals(game.state) && !game.fetched_after_finish_state);
	}
}
