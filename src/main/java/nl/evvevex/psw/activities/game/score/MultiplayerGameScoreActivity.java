/*
 * Score screen for two-player games, both multiplayer and tournament. It lists the rounds newest
 * first under a header row and builds the footer title and description from the game state, its
 * substate and whether the user sits as player A or B. While the game is playing, the description
 * depends on whose turn it is and whether that turn is choosing a category or playing, using
 * tournament or multiplayer wording. Once finished, the description depends on the winner that
 * getWinner reports.
 */
package nl.evvevex.psw.activities.game.score;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.models.PlayerType;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.Round;
import nl.evvevex.psw.utils.localization.GameLocalizer;
import nl.evvevex.psw.views.score.MultiplayerRoundScoreView;
import nl.evvevex.psw.views.score.MultiplayerRoundScoreView_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.IteratorUtils;

@EActivity(R.layout.activity_multiplayer_score)
public class MultiplayerGameScoreActivity extends GameScoreActivity {

    /**
     * Emptied and refilled with round rows on each updateViews call that passes the round check.
     */
    @ViewById(R.id.score_container)
    protected ViewGroup mScoreContainer;

    @Override
    public void updateViews(Game game) {
        super.updateViews(game);

        // Rows are rebuilt only when currentround is positive and equals the number of loaded
        // rounds; otherwise the existing rows stay. For example, with currentround 3 and 3 rounds,
        // the rows show rounds 3, 2 and 1 in that order.
        List<Round> rounds = IteratorUtils.toList(game.rounds.iterator());
        if (game.currentround > 0 && game.currentround == rounds.size()) {
            // Clearing first keeps repeated calls from stacking duplicate headers and rows.
            mScoreContainer.removeAllViews();

            // Add the header first
            View header_view = LayoutInflater.from(this).inflate(R.layout.view_multiplayer_round_header, null);
            mScoreContainer.addView(header_view);
            for (int i = (rounds.size() - 1); i >= 0; i--) {
                final Round round = rounds.get(i);
                MultiplayerRoundScoreView view = MultiplayerRoundScoreView_.build(this);
                // The label is i + 1 of game.numberrounds, so list index 0 is shown as round 1.
                view.update(round, i + 1, game.numberrounds);
                mScoreContainer.addView(view);
            }
        }
    }

    @Override
    protected String getGameTitle(final Game game) {
        String footer_title = null;
        final PlayerType player_type = getPlayerType();
        final boolean is_player_a = PlayerType.A.equals(player_type);

        // Any state other than PLAYING or FINISHED leaves the title null, which hides it.
        switch (game.state) {
            case PLAYING:
                footer_title = GameLocalizer.getRoundName(this, game);
                break;

            case FINISHED:
                switch (game.substate) {
                    // These substates all mean player A lost, so player A sees the lost text and
                    // player B sees the won text.
                    case CANCELED_A:
                    case TIMED_OUT_A:
                    case WON_B:
                        footer_title = is_player_a ? getString(R.string.game_score_multiplayer_title_finished_lost) : getString(R.string.game_score_multiplayer_title_finished_won);
                        break;

                    // The mirror case: player B lost, so the texts are swapped.
                    case CANCELED_B:
                    case TIMED_OUT_B:
                    case WON_A:
                        footer_title = !is_player_a ? getString(R.string.game_score_multiplayer_title_finished_lost) : getString(R.string.game_score_multiplayer_title_finished_won);
                        break;

                    // Substate FINISHED without a winner side is shown as a draw.
                    case FINISHED:
                        footer_title = getString(R.string.game_score_multiplayer_title_finished_draw);
                        break;

                    default:
                        footer_title = getString(R.string.game_score_multiplayer_title_finished_default);
                        break;
                }
                break;
        }

        return footer_title;
    }

    /**
     * The substate says whose move it is: when its letter matches the user's side, a your-turn
     * text is shown, otherwise a text naming the opponent. Any other substate returns null.
     */
    private String getGameDescriptionPlayingMultiplayer(final Game game) {
        String footer_description = null;
        final PlayerType player_type = getPlayerType();

        final User opponent = game.getPlayerOpponent(player_type);

        if ((Game.Substate.CHOOSE_CATEGORY_A.equals(game.substate) && PlayerType.A.equals(player_type)) ||
                (Game.Substate.CHOOSE_CATEGORY_B.equals(game.substate) && PlayerType.B.equals(player_type))) {
            footer_description = getString(R.string.game_score_multiplayer_description_playing_your_turn_select_category);

        } else if ((Game.Substate.CHOOSE_CATEGORY_A.equals(game.substate) && PlayerType.B.equals(player_type)) ||
                (Game.Substate.CHOOSE_CATEGORY_B.equals(game.substate) && PlayerType.A.equals(player_type))) {
            footer_description = getString(R.string.game_score_multiplayer_description_playing_other_turn_select_category, opponent.nickname);

        } else if ((Game.Substate.WAIT_FOR_A.equals(game.substate) && PlayerType.A.equals(player_type)) ||
                (Game.Substate.WAIT_FOR_B.equals(game.substate) && PlayerType.B.equals(player_type))) {
            footer_description = getString(R.string.game_score_multiplayer_description_playing_your_turn_play);

        } else if ((Game.Substate.WAIT_FOR_A.equals(game.substate) && PlayerType.B.equals(player_type)) ||
                (Game.Substate.WAIT_FOR_B.equals(game.substate) && PlayerType.A.equals(player_type))) {
            footer_description = getString(R.string.game_score_multiplayer_description_playing_other_turn_play, opponent.nickname);
        }

        return footer_description;
    }

    /**
     * Same turn logic as the multiplayer variant, using tournament strings.
     */
    private String getGameDescriptionPlayingTournament(final Game game) {
        String footer_description = null;
        final PlayerType player_type = getPlayerType();

        final User opponent = game.getPlayerOpponent(player_type);

        if ((Game.Substate.CHOOSE_CATEGORY_A.equals(game.substate) && PlayerType.A.equals(player_type)) ||
                (Game.Substate.CHOOSE_CATEGORY_B.equals(game.substate) && PlayerType.B.equals(player_type))) {
            footer_description = getString(R.string.game_score_tournament_description_playing_your_turn_select_category);

        } else if ((Game.Substate.CHOOSE_CATEGORY_A.equals(game.substate) && PlayerType.B.equals(player_type)) ||
                (Game.Substate.CHOOSE_CATEGORY_B.equals(game.substate) && PlayerType.A.equals(player_type))) {
            footer_description = getString(R.string.game_score_tournament_description_playing_other_turn_select_category, opponent.nickname);

        } else if ((Game.Substate.WAIT_FOR_A.equals(game.substate) && PlayerType.A.equals(player_type)) ||
                (Game.Substate.WAIT_FOR_B.equals(game.substate) && PlayerType.B.equals(player_type))) {
            footer_description = getString(R.string.game_score_tournament_description_playing_your_turn_play);

        } else if ((Game.Substate.WAIT_FOR_A.equals(game.substate) && PlayerType.B.equals(player_type)) ||
                (Game.Substate.WAIT_FOR_B.equals(game.substate) && PlayerType.A.equals(player_type))) {
            footer_description = getString(R.string.game_score_tournament_description_playing_other_turn_play, opponent.nickname);
        }

        return footer_description;
    }

    @Override
    protected String getGameDescription(final Game game) {
        String footer_description = null;
        final PlayerType player_type = getPlayerType();
        final User opponent = game.getPlayerOpponent(player_type);

        switch (game.state) {
            case PLAYING:
                footer_description = Game.Type.TOURNAMENT.equals(game.type) ? getGameDescriptionPlayingTournament(game) : getGameDescriptionPlayingMultiplayer(game);
                break;

            case FINISHED:
                // A null winner means a draw. Otherwise the user either matches the winner and
                // sees won, or does not and sees lost, each naming the opponent.
                final PlayerType winner = game.getWinner();
                if (winner == null) { // Draw
                    footer_description = Game.Type.TOURNAMENT.equals(game.type) ? getString(R.string.game_score_tournament_description_finished_draw) : getString(R.string.game_score_multiplayer_description_finished_draw);

                } else if (player_type.equals(winner)) {
                    footer_description = Game.Type.TOURNAMENT.equals(game.type) ? getString(R.string.game_score_tournament_description_finished_won, opponent.nickname) : getString(R.string.game_score_multiplayer_description_finished_won, opponent.nickname);

                } else if (!player_type.equals(winner)) {
                    footer_description = Game.Type.TOURNAMENT.equals(game.type) ? getString(R.string.game_score_tournament_description_finished_lost, opponent.nickname) : getString(R.string.game_score_multiplayer_description_finished_lost, opponent.nickname);

                }
                break;
        }

        return footer_description;
    }

}
