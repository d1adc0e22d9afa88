/*
 * Turns a Game's type and state into fixed lowercase labels, one static lookup each, with no
 * shared state.
 */
package nl.evvevex.psw.utils.localization;

import nl.evvevex.psw.data.sqlite.models.game.Game;

public class ComscoreLocalizer {

    public static String getGameType(final Game game) {
        final String gameType;
        // Both tournament types share one label and any other type falls to the default; a null
        // type throws NullPointerException, because switching on a null enum does.
        switch(game.type) {
            case DEMO:
                gameType = "demo";
                break;
            case MULTIPLAYER:
                gameType = "spel";
                break;
            case TOURNAMENT:
            case TOURNAMENT_CONTAINER:
                gameType = "toernooi";
                break;
            case SINGLEPLAYER:
                gameType = "singlespel";
                break;
            default:
                gameType = "onbekend";
                break;
        }

        return gameType;
    }

    public static String getGameStateForScoreActivity(Game game)
    {
        return (Game.State.FINISHED.equals(game.state)) ? "eindescherm" : "wachtscherm";
    }
}
