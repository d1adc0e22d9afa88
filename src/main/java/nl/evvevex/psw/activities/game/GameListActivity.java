/*
 * Shows the signed-in user's game list and routes from it to game creation, score screens,
 * tournaments, settings, sharing and highscores. On creation it sets up the Facebook SDK, push
 * tags and alias, the action bar, the remote configuration refresh, the rating prompt and category
 * updates. Child screens are started for a result, and onActivityResult refreshes the list
 * fragment or opens what was just created. Push messages either refresh the list or appear as a
 * dialog. A failed login check or a logout sends the user back to the launch screen.
 */
package nl.evvevex.psw.activities.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.facebook.FacebookSdk;
import com.j256.ormlite.dao.Dao;
import com.zalnevex.ratemyapp.RateMyApp;
import com.zalnevex.ratemyapp.RateMyAppBuilder;

import java.sql.SQLException;

import nl.obrorex.codex.activities.support.MultiFragmentActionBarActivity_;
import nl.obrorex.codex.models.SerializableFragment;
import nl.obrorex.codex.views.dialogs.Dialogs;
import nl.obrorex.codex.views.dialogs.SocialMediaDialogs;
import nl.obrorex.comscore.event.ComScoreEventType;
import nl.obrorex.services.PushNotificationIntent;
import nl.obrorex.services.PushNotificationManager;
import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.LaunchActivity_;
import nl.evvevex.psw.activities.LoginActivity;
import nl.evvevex.psw.activities.game.score.MultiplayerGameScoreActivity_;
import nl.evvevex.psw.activities.game.score.SingleplayerGameScoreActivity_;
import nl.evvevex.psw.activities.utils.SettingsActivity_;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.data.RemoteConfigurationProvider;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.RemoteConfiguration;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.Tournament;
import nl.evvevex.psw.data.sqlite.models.metrics.Highscore;
import nl.evvevex.psw.fragments.game.GameListFragment;
import nl.evvevex.psw.fragments.utils.HighscoresFragment_;
import nl.evvevex.psw.fragments.utils.WinStatsFragment_;
import nl.evvevex.psw.services.GameService;
import nl.evvevex.psw.utils.GameStateUtils;
import nl.evvevex.psw.utils.analytics.ComScoreService_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

@EActivity(R.layout.activity_game_list)
@OptionsMenu(R.menu.main)
public class GameListActivity extends LoginActivity implements GameListFragment.Listener {

	// Constants
	protected static final int REQUEST_GAME_CREATION          = 1;
	/**
	 * Returning from a screen started with this code always refreshes the list, whatever the
	 * result code.
	 */
	protected static final int REQUEST_GAME_PLAY_OR_SCORE     = 2;

	// Annotated fields
	@OrmLiteDao(helper = DatabaseHelper.class)
	protected Dao<Game, Integer> mGameDao;

	/**
	 * Used only to load a newly created tournament by the id returned from game creation.
	 */
	@OrmLiteDao(helper = DatabaseHelper.class)
	protected Dao<Tournament, Integer> mTournamentDao;

	@Bean
	protected GameService mGameService;

	@Pref
	protected Preferences_ mPreferences;

	/**
	 * Gets this activity as its listener in initialize, which routes its start and view events to
	 * startNewGame and viewGame.
	 */
	@FragmentById(R.id.fragment_game_list)
	protected GameListFragment mGameListFragment;

	// Lifecycle
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate and before the push and rating setup that follow.
		FacebookSdk.sdkInitialize(this);

		// Configure the push notification registration (if the service is initialized)
		if (PushNotificationManager.shared().isInitialized()) {
			final RemoteConfiguration configuration = RemoteConfigurationProvider.getConfiguration();
			// The alias joins the configured prefix and the user id; a prefix "u" and user id 42
			// give "u42". This reads getUser().id with no null check, so a user must be logged in
			// here.
			final String alias = String.format("%s%d", configuration.push_alias_prefix, getLoginService().getUser().id);
			final PushNotificationManager manager = PushNotificationManager.shared();
			manager.setDeviceAlias(alias);
			manager.setTag("android", true);
			manager.setTag("broadcast", true);
			manager.setTag("nudge", true);
			manager.setTag("update", true);
			manager.setTag("game", true);
			// Every other tag is always on, while the TV-question tag follows the user's stored
			// preference.
			manager.setTag("tvquestion", mPreferences.tvQuestionPushNotifications().get());
			manager.updateRegistration();
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The home button is disabled but the up indicator is shown, so the small logo takes
			// the up arrow's place, and onOptionsItemSelected consumes any home press without
			// acting.
			actionBar.setHomeButtonEnabled(false);
			actionBar.setHomeAsUpIndicator(R.drawable.psw_logo_small);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Update remote configuration
		RemoteConfigurationProvider.updateFromRemote(this, getDatabaseHelper(), null);

		final RateMyAppBuilder rateMyAppbuilder = new RateMyAppBuilder();
		// The rating prompt appears only after this many days; appLaunched records each launch
		// toward that count.
		rateMyAppbuilder.setDaysBeforeAlert(2);
		final RateMyApp rateMyApp = rateMyAppbuilder.build(this);
		rateMyApp.appLaunched(this);

		// Update local instances of categories
		mGameService.updateCategories(this);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && requestCode == REQUEST_GAME_CREATION) {
			mGameListFragment.notifyDataChanged();

			// -1 is the "absent" marker whether data is null or the extra is missing; a returned
			// game id takes priority over a tournament id.
			final int gameId = data != null ? data.getIntExtra("game_id", -1) : -1;
			final int tournamentId = data != null ? data.getIntExtra("tournament_id", -1) : -1;

			if (gameId != -1) {
				try {
					final Game game = mGameDao.queryForId(gameId);
					// Only single-player and tournament games are opened straight away, and
					// viewGame then picks the score screen by type; a null lookup result opens
					// nothing.
					if (game != null && (Game.Type.SINGLEPLAYER.equals(game.type) || Game.Type.TOURNAMENT.equals(game.type))) {
						viewGame(game);
					}
				} catch (final SQLException exception) {
					exception.printStackTrace();
				}
			} else if (tournamentId != -1) {
				try {
					final Tournament tournament = mTournamentDao.queryForId(tournamentId);
					if (tournament != null) {
						TournamentActivity_.intent(this).tournamentId(tournament.id).start();
					}
				} catch (final SQLException exception) {
					exception.printStackTrace();
				}
			}
		} else if (requestCode == REQUEST_GAME_PLAY_OR_SCORE) {
			// Always refresh when returning from a game, as its state could have changed
			mGameListFragment.notifyDataChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean consumed;

		switch (item.getItemId()) {
			case android.R.id.home:
				consumed = true;
				break;

			case R.id.action_settings:
				// Settings is started with the game-creation request code, so an OK result from it
				// refreshes the list; with no id extras nothing else opens.
				SettingsActivity_.intent(this).startForResult(REQUEST_GAME_CREATION);
				consumed = true;
				break;

			case R.id.action_share:
				SocialMediaDialogs.show(this, R.string.share_app_title, R.string.share_app_message);
				consumed = true;
				break;

			case R.id.action_highscore:
				final Bundle highscoresBundleForMonth = new Bundle();
				// Each highscore fragment reads its period from the "HIGHSCORE_TYPE" argument; the
				// win-stats fragment gets no bundle.
				highscoresBundleForMonth.putSerializable("HIGHSCORE_TYPE", Highscore.Type.MONTH);

				final Bundle highscoresBundleForWeek = new Bundle();
				highscoresBundleForWeek.putSerializable("HIGHSCORE_TYPE", Highscore.Type.WEEK);

				final Bundle highscoresBundleForPersonal = new Bundle();
				highscoresBundleForPersonal.putSerializable("HIGHSCORE_TYPE", Highscore.Type.PERSONAL);

				final SerializableFragment[] fragments = new SerializableFragment[4];
				fragments[0] = new SerializableFragment(HighscoresFragment_.class.getName(), getString(R.string.highscore_title_month), highscoresBundleForMonth);
				fragments[1] = new SerializableFragment(HighscoresFragment_.class.getName(), getString(R.string.highscore_title_week), highscoresBundleForWeek);
				fragments[2] = new SerializableFragment(HighscoresFragment_.class.getName(), getString(R.string.highscore_title_personal), highscoresBundleForPersonal);
				fragments[3] = new SerializableFragment(WinStatsFragment_.class.getName(), getString(R.string.highscore_title_one_on_one));

				// Logs a ComScore view event just before the highscores screen opens.
				ComScoreService_.getInstance_(this).event(ComScoreEventType.VIEW).setName("ranglijsten").send();
				MultiFragmentActionBarActivity_.intent(this).title(getString(R.string.title_highscore)).fragments(fragments).start();
				consumed = true;
				break;

			default:
				consumed = super.onOptionsItemSelected(item);
				break;
		}

		return consumed;
	}

	@Override
	protected void onReceivedPushNotification(final PushNotificationIntent notification) {
		super.onReceivedPushNotification(notification);

		final String msgType = notification.getPushNotificationStringExtra("type");

		// Game and tournament messages call updateData rather than notifyDataChanged; a message of
		// any other type with no text does nothing.
		if ("game".equals(msgType) || "tournament".equals(msgType)) {
			// Refresh the game list on game and tournament messages
			mGameListFragment.updateData();
		} else if (notification.getPushNotificationMessage() != null) {
			// All other messages are just alerts to be shown
			Dialogs.show(this, getString(R.string.title_message), notification.getPushNotificationMessage());
		}
	}

	@AfterViews
	public void initialize() {
		mGameListFragment.setListener(this);
	}

	// Events
	@Override
	public void startNewGame() {
		// The game-creation screen hands back "game_id" or "tournament_id", which onActivityResult
		// uses to open the result.
		GameCreationActivity_.intent(this).startForResult(REQUEST_GAME_CREATION);
	}

	@Override
	public void viewGame(final Game game) {
		// Multiplayer and single-player games each get their own score screen, and both use the
		// same request code so the list refreshes on return.
		final int theme = GameStateUtils.getTheme(game);
		if (Game.Type.MULTIPLAYER.equals(game.type)) {
			MultiplayerGameScoreActivity_.intent(this).gameId(game.id).theme(theme).startForResult(REQUEST_GAME_PLAY_OR_SCORE);
		} else if (Game.Type.SINGLEPLAYER.equals(game.type)) {
			SingleplayerGameScoreActivity_.intent(this).gameId(game.id).theme(theme).startForResult(REQUEST_GAME_PLAY_OR_SCORE);
		}
	}

	// Authentication
	@Override
	protected void verifyLoggedIn() {
		super.verifyLoggedIn();
		// Runs after the parent's check; if the user is still not logged in, the launch screen is
		// started.
		if (!mAuthenticationService.isLoggedIn()) {
			LaunchActivity_.intent(GameListActivity.this).start();
		}
	}

	@Override
	protected void onPostLogout() {
		super.onPostLogout();
		// Starts the launch screen once the parent's logout handling has finished.
		LaunchActivity_.intent(this).start();
	}

	// Localization
	@Override
	public String getTrackableIdentifier() {
		// Game list
		return "overzichtscherm";
	}
}
