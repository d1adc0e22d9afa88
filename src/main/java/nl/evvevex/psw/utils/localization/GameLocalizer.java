/*
 * Builds the localized text shown for a game: a status line, an action bar title for the score
 * screen and a round name. Each method reads the Game's state, substate, type and round fields and
 * picks either a string resource or an inline format string. None of them changes the game. While
 * a game is playing, getActionBarScoreTitle reuses getRoundName(Context, Game).
 */
package nl.evvevex.psw.utils.localization;

import android.content.Context;
import android.support.annotation.Nullable;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.data.sqlite.models.game.Game;

public class GameLocalizer {

    public static String getGameStatus(final Context context, final User localPlayer, final Game game) {
        final String status;
        final String baseStatus;
        // Switching on game.state, and then on game.substate, needs each to be non-null where it
        // is reached, since a null enum throws NullPointerException. localPlayer is read only in
        // the won or lost branches.
        switch(game.state) {
            case PRE_GAME:
            case PLAYING:
                // Open games show the round count, and the category name when one is set; for
                // example, 3 rounds with a category give "Beste van 3 - " followed by that name.
                if(game.category == null) baseStatus = String.format("Beste van %d", game.getNumberRounds());
                else baseStatus = String.format("Beste van %d - %s", game.numberrounds, game.category.name);
                status = baseStatus;
                break;

            case FINISHED:
                switch(game.substate) {

                    case FINISHED:
                        // Check for draw
                        if(Game.Type.MULTIPLAYER.equals(game.type))
                            status = context.getString(R.string.game_state_finished_draw);
                        else
                            status = context.getString(R.string.game_state_finished_generic);
                        break;

                    case CANCELED:
                    case TIMED_OUT:
                    case GOAL_NOT_REACHED:
                    case NO_TIME_LEFT:
                        status = context.getString(R.string.game_state_finished_generic);
                        break;

                    case PLAYER_REFUSED:
                        status = context.getString(R.string.game_state_finished_invitation_refused);
                        break;

                    // These substates credit player A, so the local player has won when their id
                    // matches player_a; the mirrored group below credits player B.
                    case WON_A:
                    case CANCELED_B:
                    case TIMED_OUT_B:
                        if(game.player_a.id == localPlayer.id)
                            status = context.getString(R.string.game_state_finished_won);
                        else
                            status = context.getString(R.string.game_state_finished_lost);
                        break;

                    case WON_B:
                    case CANCELED_A:
                    case TIMED_OUT_A:
                        if(game.player_b.id == localPlayer.id)
                            status = context.getString(R.string.game_state_finished_won);
                        else
                            status = context.getString(R.string.game_state_finished_lost);
                        break;

                    default:
                        status = context.getString(R.string.game_state_generic_message);
                        break;
                }

                break;

            default:
                status = context.getString(R.string.game_state_generic_message);
                break;
        }

        return status;
    }

    public static String getActionBarScoreTitle(final Context context, final Game game)
    {
        final String title;
        // Only PLAYING shows a round name; FINISHED uses the finished title and every other state
        // uses the general score title.
        switch(game.state) {
            case PLAYING:
                title = getRoundName(context, game);
                break;
            case FINISHED:
                title = context.getString(R.string.game_score_singleplayer_title_finished_default);
                break;
            default:
                title = context.getString(R.string.title_game_score);
                break;
        }
        return title;
    }

    /**
     * Returns "" when no round is known, otherwise a round label; rounds are 1-based and any value
     * below 1 is shown as round 1.
     */
    public static String getRoundName(final Context context, final Game game) {
        final String roundName;

        // 1-based round. Defaults at 1
        if(game.currentround == null) roundName = "";
        else {
            // Increment round number during the choose category substate.
            int currentRound = game.currentround;
            // While a player picks the next category, the label already names the coming round:
            // currentround 1 in CHOOSE_CATEGORY_A shows round 2.
            if (Game.Substate.CHOOSE_CATEGORY_A.equals(game.substate) || Game.Substate.CHOOSE_CATEGORY_B.equals(game.substate)) currentRound++;

            // Types other than multiplayer, demo and tournament, such as SINGLEPLAYER,
            // TOURNAMENT_CONTAINER or a null type, get the final-round label once the round
            // reaches the count: with numberrounds 3, currentround 2 during category choice
            // becomes 3 and matches.
            if(!Game.Type.MULTIPLAYER.equals(game.type) && !Game.Type.DEMO.equals(game.type) && !Game.Type.TOURNAMENT.equals(game.type) && game.numberrounds != null && currentRound >= game.numberrounds) roundName = context.getString(R.string.game_roundname_round3_singleplayer);
            else if(Game.Type.TOURNAMENT.equals(game.type)) roundName = context.getString(R.string.game_roundname_format_tournament, Math.max(currentRound, 1));
            else roundName = context.getString(R.string.game_roundname_format, Math.max(currentRound, 1));
        }
        return roundName;
    }

    /**
     * Makes the same choice as getRoundName(Context, Game) but from separate values and without
     * the bump during category choice, so in that substate it names the round one lower.
     */
    @Deprecated
    public static String getRoundName(final Context context, final Integer currentRound, @Nullable final Integer numberRounds, final Game.Type gameType) {
        final String roundName;

        // 1-based round. Defaults at 1
        if(currentRound == null) roundName = "";
        else if(!Game.Type.MULTIPLAYER.equals(gameType) && !Game.Type.DEMO.equals(gameType) && !Game.Type.TOURNAMENT.equals(gameType) && numberRounds != null && currentRound >= numberRounds) roundName = context.getString(R.string.game_roundname_round3_singleplayer);
        else if(Game.Type.TOURNAMENT.equals(gameType)) roundName = context.getString(R.string.game_roundname_format_tournament, Math.max(currentRound, 1));
        else roundName = context.getString(R.string.game_roundname_format, Math.max(currentRound, 1));

        return roundName;
    }

}
