/*
 * Builds the texts shown for a tournament: round names, title, description and a short state line.
 * Each text switches on the tournament state. While playing, the title and description check in
 * the same order whether the local player must act, whether the tournament waits for the next
 * round, and whether a current round exists. Round names count back from the last round using the
 * Tournament's round count and index.
 */
package nl.evvevex.psw.data.sqlite.models.game;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.models.PlayerType;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.utils.GameStateUtils;

public class TournamentLocalization {
    /**
     * Day-month-year format for the finished date in getTournamentStateText.
     */
    private static final DateFormat sTournamentDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    public static String getTournamentRoundText(Tournament tournament, int round_index) {
        // -1 means the index is unknown (see Tournament.getRoundIndex) and gives an empty label.
        if (round_index == -1) { return ""; }

        int finale_index = tournament.getRoundCount() - 1;
        int half_finale_index = finale_index - 1;
        int quarter_finale_index = half_finale_index - 1;

        // Named rounds count back from the last one. With 5 rounds, index 4 is Finale, 3 is Halve
        // finale and 2 is Kwartfinale, while 0 and 1 become Ronde 1 and Ronde 2. With 2 rounds the
        // quarter-final index is -1 and never matches.
        String round_name =
                (round_index == finale_index) ? "Finale" :
                ((round_index == half_finale_index) ? "Halve finale" :
                 (round_index == quarter_finale_index ? "Kwartfinale" :
                  // else, round index + 1:
                  String.format("Ronde %d", round_index + 1)));

        return round_name;
    }

    public static String getTournamentRoundText(Tournament tournament) {
        int round_index = tournament.getRoundIndex();
        return getTournamentRoundText(tournament, round_index);
    }

    public static String getTournamentTitle(Context context, Tournament tournament, User local_player) {
        // Switching on the enum needs a non-null state.
        switch (tournament.state) {
            case PRE_GAME:
                return context.getString(R.string.tournament_pre_game_title);
            case PLAYING:
                // The local player's turn takes priority over the waiting substate.
                if (tournament.mustPlay(context, local_player)) {
                    return context.getString(R.string.tournament_playing_turn_title);
                }
                else if (Game.Substate.WAITING_FOR_NEXT_ROUND.equals(tournament.substate)) {
                    return context.getString(R.string.tournament_playing_wait_next_round_title);
                }
                else if (tournament.currentround != null) {
                    // A tournament that is playing, not waiting, and not on the local player's
                    // turn, with a current round, is shown as the opponent's turn.
                    return context.getString(R.string.tournament_playing_opponent_turn_title);
                }
                else {
                    return context.getString(R.string.tournament_default_title);
                }
            case FINISHED:
                return tournament.isWinner(local_player) ? context.getString(R.string.tournament_finished_won_title) : context.getString(R.string.tournament_finished_lost_title);
            default:
                return context.getString(R.string.tournament_default_title);
        }
    }

    public static String getTournamentDescription(Context context, Tournament tournament, User local_player) {
        switch (tournament.state) {
            case PRE_GAME:
                return context.getString(R.string.tournament_pre_game_description);
            case PLAYING:
                if (tournament.mustPlay(context, local_player)) {
                    // Index 2 of 5 rounds gives 3 and 5 as the format arguments.
                    int current_round_number = tournament.getRoundIndex() + 1;
                    int total_round_number = tournament.getRoundCount();
                    return context.getString(R.string.tournament_playing_turn_description, current_round_number, total_round_number);
                }
                else if (Game.Substate.WAITING_FOR_NEXT_ROUND.equals(tournament.substate)) {
                    return context.getString(R.string.tournament_playing_wait_next_round_description);
                }
                else if (tournament.currentround != null) {
                    // The result of getOpponent is read for its nickname, so the current round
                    // must have an opponent for the local player.
                    User opponent = tournament.currentround.getOpponent(local_player);
                    return context.getString(R.string.tournament_playing_opponent_turn_description, opponent.nickname);
                }
                else {
                    return "";
                }
            case FINISHED:
                return tournament.isWinner(local_player) ? context.getString(R.string.tournament_finished_won_description) : context.getString(R.string.tournament_finished_lost_description);
            default:
                return "";
        }
    }

    public static String getTournamentStateText(Context context, Tournament tournament, User local_player) {
        switch (tournament.state) {
            case PRE_GAME:
                return context.getString(R.string.tournament_state_pre_game);
            case PLAYING:
                if (tournament.currentround == null) {
                    // Without a current round, a playing tournament is shown with the pre-game
                    // text.
                    return context.getString(R.string.tournament_state_pre_game);
                }

                Game current_round = tournament.currentround;
                PlayerType player_type = current_round.getPlayerType(local_player);

                GameStateUtils.Action action = GameStateUtils.getAction(context, current_round, player_type);

                // Every action, the default included, yields the round label, so the text does not
                // depend on the action.
                switch (action) {
                    case PLAY:
                    case CHOOSE_CATEGORY:
                    case SUBMIT:
                    default:
                        return getTournamentRoundText(tournament);
                }
            case FINISHED:
                // Formats updated_at as day-month-year, or the current time when updated_at is
                // unset.
                return context.getString(R.string.tournament_finished_subtext, sTournamentDateFormat.format(tournament.getUpdatedAt()));
            default:
                return "";
        }
    }
}
