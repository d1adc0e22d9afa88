/*
 * Shows one tournament: it loads the tournament from the local database by the id passed as an
 * extra, then fills the header, the toolbar and a list of round rows. It refreshes from the game
 * service when the screen comes back from a pause, or when a push notification names the same
 * tournament. updateDataLocal and updateDataRemote both replace mTournament and then call
 * updateViews, which rebuilds every view from that field. Refreshing and leaving run as Bolts
 * tasks whose continuations run on the UI thread and do nothing once the activity is finishing.
 * Leaving needs a confirming dialog, and a failed refresh offers a retry dialog that can start the
 * refresh again.
 */
package nl.evvevex.psw.activities.game;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.obrorex.codex.views.dialogs.DialogTask;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.codex.views.toolbar.Toolbar;
import nl.obrorex.codex.views.toolbar.ToolbarItem;
import nl.obrorex.codex.views.toolbar.items.ToolbarButton;
import nl.obrorex.codex.views.toolbar.items.ToolbarSpacer;
import nl.obrorex.services.PushNotificationIntent;
import nl.evvevex.psw.ActivityResult;
import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.LoginActivity;
import nl.evvevex.psw.activities.game.score.MultiplayerGameScoreActivity_;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.PlayerType;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.Tournament;
import nl.evvevex.psw.data.sqlite.models.game.TournamentLocalization;
import nl.evvevex.psw.services.BadgeService;
import nl.evvevex.psw.services.GameService;
import nl.evvevex.psw.utils.GameStateUtils;
import nl.evvevex.psw.views.AvatarView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_tournament)
public class TournamentActivity extends LoginActivity {

    private final static Logger sLogger = LoggerFactory.getLogger(TournamentActivity.class);

    @ViewById(R.id.round_container_linearlayout)
    protected ViewGroup mRoundContainer;

    @ViewById(R.id.avatarview)
    protected AvatarView mAvatarView;

    @ViewById(R.id.nickname_textview)
    protected TextView mNicknameTextView;

    @ViewById(R.id.tournament_size_textview)
    protected TextView mTournamentSizeTextView;

    @ViewById(R.id.title)
    protected TextView mTitleTextView;

    @ViewById(R.id.description)
    protected TextView mDescriptionTextView;

    @ViewById(R.id.tournament_size_linearlayout)
    protected ViewGroup mTournamentSizeContainer;

    /**
     * Id used both for the local query and for the remote update request.
     */
    @Extra
    protected int tournamentId;

    /**
     * Null until the first local load; each later local or remote load replaces it as a whole.
     */
    private Tournament mTournament;

    @ViewById(R.id.toolbar)
    protected Toolbar mToolbar;

    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<Tournament, Integer> mTournamentDao;

    @Bean
    protected GameService mGameService;

    @Bean
    protected BadgeService mBadgeService;

    /**
     * Lets the first resume show only cached data, while every later resume also asks the service
     * for fresh state.
     */
    private boolean mWasPausedAtLeastOnce = false;

    @Override
    public void onResume() {
        // The local data is shown at once, so the screen is filled before any network call
        // finishes.
        super.onResume();

        // display local data first
        updateDataLocal();

        // update data from API when resumed from pause
        if(mWasPausedAtLeastOnce) {
            updateDataRemote();
        }

        mBadgeService.checkForNewBadges(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWasPausedAtLeastOnce = true;
    }

    @Override
    protected void onReceivedPushNotification(PushNotificationIntent intent) {
        super.onReceivedPushNotification(intent);
        String type = intent.getPushNotificationStringExtra("type");
        String id_string = intent.getPushNotificationStringExtra("id");
        // If the id is missing or not a number, id stays -1 and only a warning is logged, because
        // Integer.valueOf throws NumberFormatException for both null and malformed text.
        int id = -1;
        try {
            id = Integer.valueOf(id_string);
        } catch (NumberFormatException e) {
            sLogger.warn(String.format("invalid number format in push notification: %s", id_string == null ? "[null]" : id_string));
        }
        // Both the type and the loaded tournament's id must match, so a notification about another
        // tournament, or of another type, leaves the screen as it is.
        if ("tournament".equals(type) && id == mTournament.id) {
            // refresh the active tournament info
            updateDataRemote();
        }
    }

    private void updateDataRemote() {
        // The progress dialog is hidden only inside the continuation, which runs on the UI thread
        // through Task.UI_THREAD_EXECUTOR.
        showProgressDialog(R.string.progress_dialog_default);
        mGameService.updateTournament(getLoginService().getSession(), tournamentId)
                .continueWith(new Continuation<Tournament, Void>() {
                    @Override
                    public Void then(Task<Tournament> task) throws Exception {
                        // Once the activity is closing, its dialog and views are left alone and
                        // the result is dropped.
                        if (!isFinishing()) {
                            hideProgressDialog();
                            // On failure mTournament keeps its previous value, so the old data
                            // stays on screen behind the retry dialog.
                            if (task.isFaulted()) {
                                // show some error dialog
                                updateDataRemoteRetryDialog();
                            } else {
                                mTournament = task.getResult();
                                updateViews();
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    private void updateDataRemoteRetryDialog() {
        // Only a successful outcome of the dialog task starts updateDataRemote again, so retries
        // can repeat for as long as the user keeps accepting. Otherwise the current data stays.
        DialogTask.builder(this, R.string.error_title, R.string.error_updating_tournament_state)
                .setPositiveButton(R.string.button_retry)
                .setNegativeButton(R.string.button_cancel)
                .show()
                .onSuccess(new Continuation<DialogInterface, Void>() {
                    @Override
                    public Void then(Task<DialogInterface> task) throws Exception {
                        updateDataRemote();
                        return null;
                    }
                });
    }

    private void updateDataLocal() {
        try {
            // If the query throws, the trace is printed and mTournament keeps its previous value.
            // On the first resume that value is null, which leads to finish() below.
            mTournament = mTournamentDao.queryForId(tournamentId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (mTournament == null) {
            sLogger.error("tournament {} not found", tournamentId);
            // updateViews still runs after finish(), but its null check makes it do nothing when
            // no tournament was found.
            finish();
        }
        updateViews();
    }

    private void updateViews() {
        if (mTournament != null) {
            User user = getLoginService().getUser();
            // Set tournament size.
            String sizeString = mTournament.users_started != null ? Integer.toString(mTournament.users_started) : "?";

            // Update user info.
            mAvatarView.update(user);
            mNicknameTextView.setText(user.nickname);
            // "?" stands in when the service has not reported how many users started.
            mTournamentSizeTextView.setText(sizeString);
            mTitleTextView.setText(TournamentLocalization.getTournamentTitle(this, mTournament, user));
            mDescriptionTextView.setText(TournamentLocalization.getTournamentDescription(this, mTournament, user));
            // INVISIBLE hides the size row during the pre-game state but keeps its space in the
            // layout.
            mTournamentSizeContainer.setVisibility(Game.State.PRE_GAME.equals(mTournament.state) ? View.INVISIBLE : View.VISIBLE);

            // This one flag decides both the Play button and the status text of every round that
            // has no winner yet.
            boolean must_play = mTournament.mustPlay(this, user);

            List<ToolbarItem> toolbar_items = new ArrayList<>(3);

            ToolbarButton play_button = null;
            // Example: in pre-game with nothing to play, only Leave is shown. When the user must
            // play, the toolbar holds Leave, a spacer and Play. With neither, the list stays empty
            // and the toolbar is set to GONE.
            if (must_play || Game.State.PRE_GAME.equals(mTournament.state)) {
                ToolbarButton leave_button = new ToolbarButton(this, R.string.button_leave, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        verifyLeaveTournament();
                    }
                });
                toolbar_items.add(leave_button);
            }
            if (must_play) {
                ToolbarSpacer spacer = new ToolbarSpacer(this);
                toolbar_items.add(spacer);
                play_button = new ToolbarButton(this, R.string.button_play, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Play always opens the tournament's current round, whichever row is on
                        // top.
                        viewTournamentGame(mTournament.currentround);
                    }
                });
                toolbar_items.add(play_button);
            }
            if (!toolbar_items.isEmpty()) {
                mToolbar.setItems(toolbar_items);
                mToolbar.setVisibility(View.VISIBLE);
            } else {
                mToolbar.setVisibility(View.GONE);
            }

            // create round views.
            mRoundContainer.removeAllViews();
            // Views are rebuilt from scratch on each call, so repeated refreshes never duplicate
            // rows.
            List<Game> rounds = mTournament.getSortedRounds();
            final LayoutInflater layoutInflater = getLayoutInflater();
            if (!rounds.isEmpty()) {
                // The header is attached directly, so it becomes child 0 of the container.
                layoutInflater.inflate(R.layout.list_item_tournament_round_header, mRoundContainer);
                int index = 0;
                for (final Game round : rounds) {
                    View view = layoutInflater.inflate(R.layout.list_item_tournament_round, null);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewTournamentGame(round);
                        }
                    });
                    TextView label = (TextView) view.findViewById(R.id.round_textview);
                    TextView players = (TextView) view.findViewById(R.id.player_count_textview);
                    TextView status = (TextView) view.findViewById(R.id.status_textview);

                    String roundText = TournamentLocalization.getTournamentRoundText(mTournament, index);
                    label.setText(roundText);
                    // Players in the round are 2^(numberrounds - index). With numberrounds 3, the
                    // rows for index 0, 1 and 2 show 8, 4 and 2.
                    players.setText(Integer.toString((int) Math.pow(2d,
                            mTournament.numberrounds - index)));
                    // The user's side in this round, compared below with the round's winner.
                    PlayerType userType = round.getPlayerType(user);
                    if (round.getWinner() == null) {
                        // A round without a winner uses the tournament-wide must_play flag rather
                        // than anything from this round, in the dimmed colour.
                        status.setText(must_play ? R.string.tournament_action_play : R.string.tournament_action_wait);
                        status.setTextColor(getResources().getColor(R.color.psw_base_material_0_50));
                    } else {
                        boolean won = round.getWinner().equals(userType);
                        int text;
                        // "Won tournament" needs all three: a win, the last round in sorted order,
                        // and a finished tournament. A win in the final round of an unfinished
                        // tournament shows only "won round".
                        if (won && index == rounds.size() - 1 && Game.State.FINISHED.equals(mTournament.state)) {
                            // final round winner
                            text = R.string.tournament_round_status_won_tournament;
                        } else if (won) {
                            text = R.string.tournament_round_status_won_round;
                        } else {
                            text = R.string.tournament_round_status_lost_round;
                        }
                        status.setText(text);
                        status.setTextColor(getResources().getColor(R.color.psw_base_material_0));
                    }
                    // Each row is inserted at position 1, right under the header, so the rows
                    // appear in reverse sorted order with the last round on top.
                    mRoundContainer.addView(view, 1);
                    index++;
                }
            }
        }
    }

    private void viewTournamentGame(final Game game) {
        // The theme comes from the game's state, and the score screen is opened for a result under
        // ActivityResult.OPEN_GAME.
        int theme = GameStateUtils.getTheme(game);
        MultiplayerGameScoreActivity_.intent(this).gameId(game.id).theme(theme).startForResult(ActivityResult.OPEN_GAME);
    }

    private void verifyLeaveTournament() {
        // ask if user really wants to leave the Tournament
        DialogTask.builder(this)
                .setPositiveButton(R.string.button_yes)
                .setNegativeButton(R.string.button_no)
                .setMessage(R.string.dialog_text_leave_tournament_verification)
                .show()
                .onSuccess(new Continuation<DialogInterface, Void>() {
                    @Override
                    public Void then(Task<DialogInterface> task) throws Exception {
                        // Only a successful outcome of the confirmation dialog starts the leave
                        // request.
                        leaveTournament();
                        return null;
                    }
                });
    }

    private void leaveTournament() {
        showProgressDialog(R.string.progress_dialog_requesting);
        // The request sends only the session and does not pass tournamentId.
        mGameService.leaveTournament(getLoginService().getSession())
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        if(!isFinishing()) {
                            hideProgressDialog();
                            if (task.isFaulted()) {
                                // show some error dialog
                                ErrorDialogs.show(TournamentActivity.this, R.string.error_leave_tournament, task.getError());
                            } else {
                                // The screen closes only after a successful leave. After a failure
                                // an error dialog is shown and the screen stays open.
                                finish();
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public String getTrackableIdentifier() {
        // Default identifier, used for any state other than pre-game and when the lookup fails.
        String ret = "toernooi.toernooioverzicht";
        try {
            // Before the first load mTournament is null, so the database is queried directly.
            Tournament tournament = mTournament != null ? mTournament : mTournamentDao.queryForId(tournamentId);
            // A pre-game tournament is tracked as the waiting screen instead of the overview; one
            // that is not stored keeps the overview.
            if (tournament != null && Game.State.PRE_GAME.equals(tournament.state)) {
                ret = "toernooi.wachtscherm";
            }
        } catch (SQLException e) {
            // A failed query is only printed, and the default identifier is returned.
            e.printStackTrace();
        }
        return ret;
    }
}
