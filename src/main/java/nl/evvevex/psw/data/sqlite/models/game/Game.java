/*
 * ORMLite row for one game between player_a and player_b. It eagerly loads its rounds, and each
 * round in turn carries subrounds. Helpers map a User to a PlayerType seat and back, derive the
 * winner from state and substate, and locate the current round by a 1-based position.
 * Null-tolerant getters supply defaults: -1 or 1 for the round, 3 rounds, 0 score, and jokers
 * taken from the remote GameSettings when currentround is 0.
 */
package nl.evvevex.psw.data.sqlite.models.game;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import nl.evvevex.psw.data.RemoteConfigurationProvider;
import nl.evvevex.psw.data.sqlite.models.PlayerType;
import nl.evvevex.psw.data.sqlite.models.User;

@DatabaseTable
public class Game extends BaseDaoEnabled<Game, Integer> {

    public enum Type {
        MULTIPLAYER, SINGLEPLAYER, DEMO, TOURNAMENT, TOURNAMENT_CONTAINER
    }

    public enum Difficulty {
        EASY, HARD
    }

    public enum Substate {
        LOOKING_FOR_PLAYER, WAIT_FOR_ACCEPT, SEARCHING_PLAYERS, CHOOSE_CATEGORY_A, CHOOSE_CATEGORY_B, WAIT_FOR_A, WAIT_FOR_B, PLAYING, WAITING_FOR_NEXT_ROUND, FINISHED, CANCELED, TIMED_OUT,
        PLAYER_REFUSED, WON_A, WON_B, CANCELED_A, CANCELED_B, GOAL_NOT_REACHED, NO_TIME_LEFT, TIMED_OUT_A, TIMED_OUT_B, WON, LOST
    }

    public enum State {
        PRE_GAME, PLAYING, FINISHED
    }

    @DatabaseField(id = true, columnName = "_id")
    public int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Category category;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
    public User player_a;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
    public User player_b;

    @DatabaseField
    public Integer score_a; // A player score

    @DatabaseField
    public Integer score_b; // B player score

    @DatabaseField(index = true)
    public State state;

    @DatabaseField(index = true)
    public Substate substate;

    @DatabaseField(index = true)
    public Type type;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Tournament tournament;

    @DatabaseField
    public Integer currentround;

    @DatabaseField
    public Integer numberrounds;

    @DatabaseField
    public Integer jokers;

    @DatabaseField
    public Integer updated_at;

    @DatabaseField(index = true)
    public Integer expire_time;

    @DatabaseField
    public boolean fetched_after_finish_state = false;

    /**
     * Loaded together with the game, up to three foreign levels deep, so getCurrentRound can
     * iterate it without a further query.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 3)
    public ForeignCollection<Round> rounds;


    /**
     * Picks score_a only for PlayerType.A; any other value, including null, reads score_b. A
     * missing score counts as 0.
     */
    public int getScore(PlayerType type) {
        boolean isPlayerA = PlayerType.A.equals(type);

        Integer score = isPlayerA ? score_a : score_b;
        return score != null ? score : 0;
    }

    /**
     * Matches by id, not identity. It throws when the user is null or sits in neither seat, and it
     * checks A first, so a user in both seats is A.
     */
    public PlayerType getPlayerType(User user) {

        if (user == null) throw new RuntimeException("user is null");

        if (player_a != null && player_a.id == user.id) {
            return PlayerType.A;
        } else if (player_b != null && player_b.id == user.id) {
            return PlayerType.B;
        } else {
            throw new RuntimeException("player A or B is not defined");
        }
    }

    public User getPlayer(PlayerType type) {
        return PlayerType.A.equals(type) ? player_a : player_b;
    }

    public User getPlayerOpponent(PlayerType type) {
        return PlayerType.A.equals(type) ? player_b : player_a;
    }

    /**
     * Throws the same exceptions as getPlayerType for a user who is not in this game.
     */
    public User getOpponent(User player) {
        PlayerType type = getPlayerType(player);
        return PlayerType.A.equals(type) ? player_b : player_a;
    }

    /**
     * Requires state to be set. For a FINISHED game, substate must also be set: WON_A, CANCELED_B
     * or TIMED_OUT_B make A the winner, and the mirror cases make B the winner. Any other
     * substate, or an unfinished game, returns null.
     */
    public PlayerType getWinner() {
        if (state.equals(State.FINISHED)) {
            switch (substate) {
                case WON_A:
                case CANCELED_B:
                case TIMED_OUT_B:
                    return PlayerType.A;
                case WON_B:
                case CANCELED_A:
                case TIMED_OUT_A:
                    return PlayerType.B;
            }
        }
        return null;
    }

    /**
     * currentround is a 1-based position in the rounds' iteration order. For example, 2 returns
     * the second round. A value of 0 returns null, and so does a value past the number of rounds,
     * after the loop runs out. currentround must not be null, because comparing it unboxes it.
     */
    public Round getCurrentRound() {
        if (currentround != 0) {
            CloseableIterator<Round> iterator = rounds.closeableIterator();

            int counter=0;
            while (iterator.hasNext()) {
                counter++;
                Round round = iterator.next();
                if (counter == currentround) {
                    try {
                        iterator.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return round;
                }
            }
        }
        return null;
    }

    /**
     * A null round becomes -1 and round 0 is shown as round 1.
     */
    public int getCurrentRoundSafe() {
        if (currentround == null) {
            return -1;
        } else if (currentround == 0) {
            return 1;
        } else {
            return currentround;
        }
    }

    /**
     * Round 0 means a singleplayer game has not started, so the starting jokers come from the
     * remote settings. With the defaults, 1 start joker plus 1 per round gives 2.
     */
    public int getJokersSafe() {
        // singleplayer start of the game
        if (currentround != null && currentround == 0) {
            GameSettings gameSettings = RemoteConfigurationProvider.getConfiguration().game_settings;
            return gameSettings.sp_start_jokers + gameSettings.sp_jokers_per_round;
        } else {
            return jokers != null ? jokers : 0;
        }
    }

    /**
     * An unset round count defaults to 3.
     */
    public int getNumberRounds() {
        return numberrounds != null ? numberrounds : 3;
    }
}
