/*
 * Lets the player start a game in one of four ways and returns the outcome to its caller. The
 * friend and solo choices open child screens for CREATE_GAME and pass on the "game_id" in their
 * result. The random and tournament choices create the game or tournament through GameService
 * while a progress dialog shows. On success the activity finishes with RESULT_OK and "game_id" or
 * "tournament_id" in its data.
 */
package nl.evvevex.psw.activities.game;

import android.content.Intent;

import bolts.Continuation;
import bolts.Task;

import nl.obrorex.codex.activities.support.SingleFragmentActionBarActivity_;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.evvevex.psw.ActivityResult;
import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.LoginActivity;
import nl.evvevex.psw.activities.friend.FriendListActivity;
import nl.evvevex.psw.activities.friend.FriendListActivity_;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.fragments.game.SingleplayerGameOptionsFragment_;
import nl.evvevex.psw.services.GameService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * Activity where a player can choose to play with a friend, with a random player, solo or in a tournament.
 */
@EActivity(R.layout.activity_game_creation)
public class GameCreationActivity extends LoginActivity
{
	// FIELDS

	@Bean
	protected GameService mGameService;

	// METHODS

	@Click(R.id.button_play_with_friend)
	protected void playWithFriend()
	{
		// Its result, including one cascaded up from friend search, comes back here under
		// CREATE_GAME.
		FriendListActivity_.intent(this).mode(FriendListActivity.Mode.PLAY_WITH_FRIENDS).startForResult(ActivityResult.CREATE_GAME);
	}

	@Click(R.id.button_play_with_random)
	protected void playWithRandom()
	{
		showProgressDialog(R.string.progress_dialog_new_game);

		// Games against a random opponent are always created with HARD difficulty.
		mGameService.createMultiplayer(getLoginService().getSession(), Game.Difficulty.HARD).continueWith(gameContinuation(), Task.UI_THREAD_EXECUTOR);
	}

	@Click(R.id.button_play_tournament)
	protected void playTournament()
	{
		showProgressDialog(R.string.progress_dialog_new_game);

		mGameService.createTournament(getLoginService().getSession()).continueWith(tournamentContinuation(), Task.UI_THREAD_EXECUTOR);
	}

	@Click(R.id.button_play_solo)
	protected void playSolo()
	{
		// The solo options fragment is hosted in a generic single-fragment activity and started
		// for CREATE_GAME like the friend list.
		Intent intent = SingleFragmentActionBarActivity_.intent(this).fragmentClass(SingleplayerGameOptionsFragment_.class.getName()).get();

		startActivityForResult(intent, ActivityResult.CREATE_GAME);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ActivityResult.CREATE_GAME && resultCode == RESULT_OK && data != null)
		{
			// -1 marks a missing id; it becomes null, so no "game_id" is put into the result, but
			// the activity still finishes with RESULT_OK.
			int gameId = data.getIntExtra("game_id", -1);
			onGameCreationSuccess(gameId != -1 ? gameId : null);
		}
	}

	private void onGameCreationSuccess(Integer gameId)
	{
		hideProgressDialog();

		Intent data = new Intent();

		if (gameId != null)
		{
			data.putExtra("game_id", gameId.intValue());
		}

		this.setResult(RESULT_OK, data);
		this.finish();
	}

	private void onTournamentCreationSuccess(Integer tournamentId)
	{
		hideProgressDialog();

		Intent data = new Intent();

		if (tournamentId != null)
		{
			data.putExtra("tournament_id", tournamentId.intValue());
		}

		this.setResult(RESULT_OK, data);
		this.finish();
	}

	@Override
	public String getTrackableIdentifier()
	{
		return "playerkeuze";
	}

	/**
	 * A non-null result counts as success and finishes the activity. A faulted task shows an error
	 * dialog and leaves the screen open. A task with a null result and no error only dismisses the
	 * progress dialog.
	 */
	private Continuation<Integer, Void> gameContinuation()
	{
		return new Continuation<Integer, Void>()
		{
			@Override
			public Void then(Task<Integer> task) throws Exception
			{
				if (!isFinishing())
				{
					hideProgressDialog();

					Integer gameId = task.getResult();

					if (gameId != null)
					{
						onGameCreationSuccess(gameId);
					}
					else if (task.isFaulted())
					{
						ErrorDialogs.show(GameCreationActivity.this, R.string.error_create_game_failed, task.getError());
					}
				}
				return null;
			}
		};
	}

	/**
	 * Works like gameContinuation, but finishes with the tournament id under "tournament_id".
	 */
	private Continuation<Integer, Void> tournamentContinuation()
	{
		return new Continuation<Integer, Void>()
		{
			@Override
			public Void then(Task<Integer> task) throws Exception
			{
				if (!isFinishing())
				{
					hideProgressDialog();

					Integer tournamentId = task.getResult();

					if (tournamentId != null)
					{
						onTournamentCreationSuccess(tournamentId);
					}
					else if (task.isFaulted())
					{
						ErrorDialogs.show(GameCreationActivity.this, R.string.error_create_game_failed, task.getError());
					}
				}
				return null;
			}
		};
	}
}
