/*
 * Database-mapped knockout tournament whose rounds are stored as Game rows, one of them marked as
 * the current round. A round's position is found by sorting the rounds by id and locating the
 * current round among them. -1 stands for an unknown count or position. Whether the user must act,
 * and whether they won, are both read from the user's player type in the current round. The stored
 * timestamp in seconds is turned into a Date for display.
 */
package nl.evvevex.psw.data.sqlite.models.game;

import android.content.Context;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import nl.evvevex.psw.data.sqlite.models.PlayerType;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.utils.GameStateUtils;

@DatabaseTable
public class Tournament {
    @DatabaseField(columnName = "_id", id = true)
    public int id;

    @DatabaseField(index = true)
    public Game.State state;

    @DatabaseField(index = true)
    public Game.Substate substate;

    @ForeignCollectionField(eager = true)
    public ForeignCollection<Game> rounds;

    /**
     * foreignAutoRefresh loads the whole current Game when the tournament is read, so its fields
     * are filled rather than only its id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Game currentround;

    @DatabaseField
    public Integer numberrounds;

    /**
     * Timestamps in seconds; getUpdatedAt multiplies them by 1000.
     */
    @DatabaseField
    public Integer created_at;

    @DatabaseField
    public Integer updated_at;

    @DatabaseField
    public Integer users_started;

    public int getRoundIndex() {
        int num_rounds = getRoundCount();
        // An unset round count makes the position unknown even when a current round exists.
        if (num_rounds == -1) { return -1; }

        int round_index = 0;

        for (Game round : getSortedRounds()) {
            // Matches by id, so currentround must be non-null whenever there are rounds. Rounds
            // with ids 7, 9 and 12 and a current id of 9 give index 1.
            if (round.id == currentround.id) {
                return round_index;
            }
            else {
                round_index++;
            }
        }

        // The current round is not among the rounds.
        return -1;
    }

    public List<Game> getSortedRounds() {
        List<Game> result_rounds;

        if (rounds.isEmpty()) {
            // The shared empty list is immutable, so callers must not add to the result.
            result_rounds = Collections.emptyList();
        }
        else {
            result_rounds = new ArrayList<Game>(rounds);
            // Ascending id defines each round's index.
            Collections.sort(result_rounds, new Comparator<Game>() {
                @Override
                public int compare(Game lhs, Game rhs) {
                    return ((Integer) lhs.id).compareTo(rhs.id);
                }
            });
        }

        return result_rounds;
    }

    public int getRoundCount() {
        return numberrounds != null ? numberrounds : -1;
    }

    public boolean mustPlay(Context context, User user) {
        if (currentround == null) { return false; }

        PlayerType player_type = currentround.getPlayerType(user);
        GameStateUtils.Action action = GameStateUtils.getAction(context, currentround, player_type);
        // Only playing, choosing a category or submitting counts as the user having to act.
        switch (action) {
            case PLAY:
            case CHOOSE_CATEGORY:
            case SUBMIT:
                return true;
            default:
                return false;
        }
    }

    public boolean isWinner(User user) {
        if (Game.State.FINISHED.equals(state) && currentround != null) {
            PlayerType player_type = currentround.getPlayerType(user);
            // Compares the user's side in the current round with the winning side. Outside the
            // FINISHED state the result is always false.
            return player_type.equals(currentround.getWinner());
        }

        return false;
    }

    public Date getUpdatedAt() {
        // Unboxes to int and widens to long before multiplying, so large second counts cannot
        // overflow int; 1700 seconds gives 1,700,000 ms. Null falls back to the current time.
        return (updated_at != null) ? new Date(((long) (int) updated_at) * 1000L) : new Date();
    }
 }
