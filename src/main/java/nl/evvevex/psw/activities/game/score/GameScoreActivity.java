/*
 * Base score screen for a game: each resume either asks for a remote refresh of the game or only
 * redraws the bottom toolbar, then fills the score header, the action bar title and a footer title
 * and description supplied by subclasses. The toolbar is rebuilt from game state: finished games
 * get share, rematch or continue buttons, and playing games get the button chosen by
 * GameStateUtils.getAction. A remote refresh first shows a spinner, and its success or failure
 * callback then puts back the state toolbar or a reload button. The mResumed flag is shared by
 * onResume and getTrackableIdentifier: the first resume fills the views, and later resumes
 * relaunch the activity's own intent with the current theme. Button taps start play, category
 * selection or rematch activities for a result, or send a reminder or play data through
 * mGameService, with replies handled on the UI thread.
 */
package nl.evvevex.psw.activities.game.score;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.obrorex.codex.activities.support.SingleFragmentActionBarActivity_;
import nl.obrorex.codex.views.dialogs.Dialogs;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.codex.views.dialogs.SocialMediaDialogs;
import nl.obrorex.codex.views.toolbar.Toolbar;
import nl.obrorex.codex.views.toolbar.ToolbarItem;
import nl.obrorex.codex.views.toolbar.items.ToolbarActivityIndicator;
import nl.obrorex.codex.views.toolbar.items.ToolbarButton;
import nl.obrorex.codex.views.toolbar.items.ToolbarSpacer;
import nl.evvevex.psw.ActivityResult;
import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.game.GameActivity;
import nl.evvevex.psw.activities.game.GameCategoryListActivity_;
import nl.evvevex.psw.activities.game.GamePlayActivity_;
import nl.evvevex.psw.data.sqlite.models.PlayerType;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.Play;
import nl.evvevex.psw.data.sqlite.models.game.Round;
import nl.evvevex.psw.fragments.game.MultiplayerGameOptionsFragment_;
import nl.evvevex.psw.utils.GameStateUtils;
import nl.evvevex.psw.utils.localization.ComscoreLocalizer;
import nl.evvevex.psw.utils.localization.GameLocalizer;
import nl.evvevex.psw.views.score.ScoreHeaderView;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * No layout is named here; a concrete subclass names it in its own annotation, and that layout
 * must hold the toolbar, title, description and score_header views, because updateViews and the
 * toolbar builders use them without null checks.
 */
@EActivity
public abstract class GameScoreActivity extends GameActivity {

    @ViewById(R.id.toolbar)
    protected Toolbar mToolbar;

    @ViewById(R.id.title)
    protected TextView mTitle;

    @ViewById(R.id.description)
    protected TextView mDescription;

    @ViewById(R.id.score_header)
    protected ScoreHeaderView mScoreHeader;

    /**
     * False until the first onResume; after that it makes onResume relaunch instead of filling
     * views, and makes getTrackableIdentifier return null.
     */
    boolean mResumed = false;

    @Override
    public void onResume() {
        super.onResume();

        // Refresh the game
        final Game game = getGame();
        // When a refresh is needed the toolbar is not drawn here: updateGameFromRemote shows a
        // spinner, and onGameUpdateSuccess or onGameUpdateFailed sets the final toolbar.
        if (GameStateUtils.shouldUpdateGame(game, getPlayerType(), getDatabaseHelper())) {
            updateGameFromRemote();
        } else {
            // No remote update needed, only refresh the toolbar
            updateToolbar(game);
        }

        // Set on every resume, so the caller gets RESULT_OK whenever this screen has been shown.
        setResult(Activity.RESULT_OK);

        // On every resume after the first one, restart this activity with the current theme
        if (mResumed) {
            // The existing intent is reused, so its other extras carry over; only the "theme"
            // extra is replaced with the theme for the game as it is now.
            Intent i = getIntent();
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("theme", GameStateUtils.getTheme(game));
            startActivity(i);
        } else {
            mResumed = true;
            // Views are filled only on the first resume; later resumes rely on the relaunched
            // activity to draw them.
            updateViews(game);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // CREATE_GAME comes from the rematch button; once a new game has been created this screen
        // closes and passes RESULT_OK on to its own caller.
        if (requestCode == ActivityResult.CREATE_GAME && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void updateViews(Game game) {
        super.updateViews(game);
        mScoreHeader.update(game);

        final String actionbar_title = GameLocalizer.getActionBarScoreTitle(this, game);
        final ActionBar action_bar = getSupportActionBar();
        if (action_bar != null) {
            action_bar.setTitle(actionbar_title);
        }

        // A null title hides the view with GONE, so it takes up no space in the footer.
        final String footer_title = getGameTitle(game);
        if (footer_title != null) {
            mTitle.setText(footer_title);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
        }

        final String footer_description = getGameDescription(game);
        if (footer_description != null) {
            mDescription.setText(footer_description);
            mDescription.setVisibility(View.VISIBLE);
        } else {
            mDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Any state other than FINISHED or PLAYING, including a null state, hides and clears the
     * toolbar, because the constant is the receiver of equals.
     */
    public void updateToolbar(final Game game) {
        if (Game.State.FINISHED.equals(game.state)) {
            showToolbarGameFinished(game);
        } else if (Game.State.PLAYING.equals(game.state)) {
            showToolbarGamePlaying(game);
        } else {
            showToolbarEmpty();
        }
    }

    @Override
    protected void updateGameFromRemote() {
        // The spinner replaces every toolbar item until one of the update callbacks below swaps it
        // out.
        super.updateGameFromRemote();

        // Show a spinner in the toolbar
        showToolbarBusy();
    }

    @Override
    protected void onGameUpdateSuccess(Game game) {
        super.onGameUpdateSuccess(game);
        updateToolbar(game);
    }

    @Override
    protected void onGameUpdateFailed(Exception error) {
        // A failed refresh leaves a reload button whose tap calls updateGameFromRemote again.
        super.onGameUpdateFailed(error);

        // Show a reload button in the toolbar
        showToolbarGameUpdate();
    }

    private void sendReminder() {
        showProgressDialog(R.string.progress_dialog_default);
        // The reminder is sent with the current session and game id; the continuation runs on the
        // UI thread because it touches dialogs.
        mGameService.reminder(getLoginService().getSession(), getGame().id).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // If the activity is already finishing, the reply is dropped and no dialog is
                // shown.
                if (!isFinishing()) {
                    hideProgressDialog();
                    if (task.isFaulted()) {
                        ErrorDialogs.show(GameScoreActivity.this, R.string.error_text_reminder, task.getError());
                    } else {
                        Dialogs.show(GameScoreActivity.this, R.string.title_message, R.string.dialog_text_reminder_sent);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    protected void showToolbarBusy() {
        final ToolbarItem spacer_item = new ToolbarSpacer(this);
        final ToolbarItem activity_item = new ToolbarActivityIndicator(this);
        // The toolbar is made visible because showToolbarEmpty may have hidden it earlier.
        mToolbar.setItems(Arrays.asList(spacer_item, activity_item));
        mToolbar.setVisibility(View.VISIBLE);
    }

    protected void showToolbarGamePlaying(Game game) {
        // getAction combines local database data, the game and this player's side into one action,
        // and each action picks its own toolbar builder.
        GameStateUtils.Action action = GameStateUtils.getAction(getDatabaseHelper(), game, getPlayerType());
        switch (action) {
            case PLAY:
                showToolbarGamePlaying();
                break;
            case CHOOSE_CATEGORY:
                showToolbarGameCategory();
                break;
            case WAIT:
                showToolbarGameWaitingForOpponent(game);
                break;
            case SUBMIT:
                showToolbarGameSubmit();
                break;
            case NONE:
                showToolbarEmpty();
                break;
        }
    }

    protected void showToolbarEmpty() {
        // Hidden first, then emptied, so stale buttons are not left behind for the next time the
        // toolbar is shown.
        mToolbar.setVisibility(View.GONE);
        mToolbar.clearItems();
    }

    protected void showToolbarGameWaitingForOpponent(Game game) {
        // Tournament games also get a continue button that simply finishes this screen; other
        // types get only the reminder button after a spacer.
        if (Game.Type.TOURNAMENT.equals(game.type)) {
            final ToolbarItem reminder_button = new ToolbarButton(this, R.string.button_reminder, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendReminder();
                }
            });
            ToolbarSpacer spacer = new ToolbarSpacer(this);
            final ToolbarItem tournament_button = new ToolbarButton(this, R.string.button_tournament_continue, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mToolbar.setVisibility(View.VISIBLE);
            mToolbar.setItems(reminder_button, spacer, tournament_button);
        } else {
            final ToolbarItem spacer = new ToolbarSpacer(this);
            final ToolbarItem button = new ToolbarButton(this, R.string.button_reminder, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendReminder();
                }
            });
            mToolbar.setVisibility(View.VISIBLE);
            mToolbar.setItems(spacer, button);
        }
    }

    private void showToolbarGamePlaying() {
        // Add the buttons
        ToolbarItem spacer = new ToolbarSpacer(GameScoreActivity.this);
        ToolbarItem play_button = new ToolbarButton(GameScoreActivity.this, R.string.button_play, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The theme is read when the button is tapped, not when it is built, so it matches
                // the game as it is at that moment.
                final int theme = GameStateUtils.getTheme(getGame());
                GamePlayActivity_.intent(GameScoreActivity.this).gameId(gameId).theme(theme).startForResult(ActivityResult.PLAY_GAME);
            }
        });

        mToolbar.setItems(Arrays.asList(spacer, play_button));
    }

    private void showToolbarGameCategory() {
        // Add the buttons
        ToolbarItem spacer = new ToolbarSpacer(GameScoreActivity.this);
        ToolbarItem play_button = new ToolbarButton(GameScoreActivity.this, R.string.button_play, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameCategoryListActivity_.intent(GameScoreActivity.this).gameId(gameId).startForResult(ActivityResult.SELECT_CATEGORY);
            }
        });

        mToolbar.setItems(Arrays.asList(spacer, play_button));
    }

    private void showToolbarGameSubmit() {
        // Add the buttons
        ToolbarItem spacer = new ToolbarSpacer(GameScoreActivity.this);
        ToolbarItem submit_button = new ToolbarButton(GameScoreActivity.this, R.string.button_send, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The locally stored play for this player is what gets sent; without it, a fixed
                // error message is shown and no request is made.
                final Play play = GameStateUtils.getCurrentPlay(getDatabaseHelper(), getGame(), getPlayerType());
                if (play == null) {
                    ErrorDialogs.show(GameScoreActivity.this, "Technisch probleem: Speldata niet gevonden.");
                    return;
                }

                // Send to server
                showProgressDialog(R.string.progress_dialog_submitting_play_data);
                // The Integer the task returns is not read; on success the toolbar is rebuilt from
                // the game as getGame() returns it, with no new remote fetch.
                mGameService.play(getLoginService().getSession(), play).continueWith(new Continuation<Integer, Void>() {
                    @Override
                    public Void then(Task<Integer> task) throws Exception {
                        if (!isFinishing()) {
                            hideProgressDialog();
                            if (task.isFaulted()) {
                                ErrorDialogs.show(GameScoreActivity.this, R.string.error_submitting_game, task.getError());
                            } else {
                                onGameUpdateSuccess(getGame());
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });

        mToolbar.setItems(Arrays.asList(spacer, submit_button));
    }

    private void showToolbarGameUpdate() {
        // Show a reload button
        ToolbarItem spacer = new ToolbarSpacer(GameScoreActivity.this);
        ToolbarItem submit_button = new ToolbarButton(GameScoreActivity.this, R.string.button_reload, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateGameFromRemote();
            }
        });

        mToolbar.setItems(Arrays.asList(spacer, submit_button));
        mToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * A refused game hides the toolbar whatever its type. A singleplayer game shows a share button
     * only in substate FINISHED. Multiplayer offers a rematch and tournament offers continue; any
     * other type leaves the toolbar as it was.
     */
    private void showToolbarGameFinished(final Game game) {
        if (Game.Substate.PLAYER_REFUSED.equals(game.substate)) {
            // No more buttons
            mToolbar.setVisibility(View.GONE);

        } else if (Game.Type.SINGLEPLAYER.equals(game.type)) {
            if (Game.Substate.FINISHED.equals(game.substate)) {
                List<ToolbarItem> items = new ArrayList<>();
                items.add(new ToolbarButton(GameScoreActivity.this, getString(R.string.button_share), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The score is read when the button is tapped, from the game captured when
                        // the toolbar was built.
                        int score = game.getScore(getPlayerType());
                        String title = getString(R.string.share_singleplayer_game_title);
                        String message = getString(R.string.share_singleplayer_game_message, score);
                        SocialMediaDialogs.show(GameScoreActivity.this, title, message);
                    }
                }));
                items.add(new ToolbarSpacer(GameScoreActivity.this));

                mToolbar.setItems(items);
                mToolbar.setVisibility(View.VISIBLE);
            } else {
                mToolbar.setVisibility(View.GONE);
            }

        } else if (Game.Type.MULTIPLAYER.equals(game.type)) {
            // Show only the rematch button
            List<ToolbarItem> items = new ArrayList<>();
            items.add(new ToolbarSpacer(GameScoreActivity.this));
            items.add(new ToolbarButton(GameScoreActivity.this, getString(R.string.button_rematch), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The opponent is the other seat: when this user is player A it is player_b,
                    // otherwise player_a. For example, PlayerType.B gives game.player_a.id.
                    int opponent_id = PlayerType.A.equals(getPlayerType()) ? game.player_b.id : game.player_a.id;
                    Bundle arguments = new Bundle();
                    arguments.putInt("OPPONENT_USER_ID", opponent_id);
                    Intent intent = SingleFragmentActionBarActivity_.intent(GameScoreActivity.this)
                            .fragmentClass(MultiplayerGameOptionsFragment_.class.getName())
                            .fragmentArguments(arguments)
                            .get();
                    // The options fragment is hosted in a single-fragment activity, and its result
                    // is handled in onActivityResult under CREATE_GAME.
                    startActivityForResult(intent, ActivityResult.CREATE_GAME);
                }
            }));

            mToolbar.setItems(items);
            mToolbar.setVisibility(View.VISIBLE);

        } else if (Game.Type.TOURNAMENT.equals(game.type)) {
            // Show a button to continue the tournament
            List<ToolbarItem> items = new ArrayList<>();
            items.add(new ToolbarSpacer(GameScoreActivity.this));
            items.add(new ToolbarButton(GameScoreActivity.this, getString(R.string.button_tournament_continue), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }));
            mToolbar.setItems(items);
            mToolbar.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Returning null hides the footer title view.
     */
    protected abstract String getGameTitle(Game game);

    /**
     * Returning null hides the footer description view.
     */
    protected abstract String getGameDescription(Game game);

    @Override
    public String getTrackableIdentifier() {
        // No identifier once the activity has been resumed before
        if (mResumed) {
            return null;
        }

        Game game = getGame();
        Round round = game.getCurrentRound();
        int sub_round = 1;
        if (round != null) {
            sub_round = round.getCurrentSubRoundSafe();
        }

        final String game_type = ComscoreLocalizer.getGameType(game);
        final String game_state = ComscoreLocalizer.getGameStateForScoreActivity(game);
        return String.format("%s.r%d.v%d.%s", game_type, game.getCurrentRoundSafe(), sub_round, game_state);
    }

}
