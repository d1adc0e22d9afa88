/*
 * Database-mapped sub-round that links one question to its round, holds the players' plays and
 * derives head-to-head scores from them. The plays are read once from the eager foreign collection
 * into a cached list. Every lookup by index or user goes through that list. getTime and
 * getAnswersCorrect decide for each slot whether the local player may see a score. The two string
 * methods turn those results into display text, and isTie decides how precise the times are.
 */
package nl.evvevex.psw.data.sqlite.models.game;

import android.content.Context;
import android.util.Pair;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import nl.evvevex.psw.R;

import org.apache.commons.collections4.IteratorUtils;

@DatabaseTable
public class SubRound {
    @DatabaseField(id = true)
    public int id;

    @DatabaseField(foreign = true)
    public Question question;

    @DatabaseField(foreign = true)
    protected Round round;

    @ForeignCollectionField(eager = true)
    protected ForeignCollection<Play> plays;

    /**
     * Cached copy of plays, filled on first use and never reset here, so later changes to the
     * foreign collection are not seen through this object.
     */
    private List<Play> playsList = null;

    private List<Play> getPlaysList() {
        if (this.playsList == null) {
            // Copies the plays in the collection's iteration order, which fixes what slots 0 and 1
            // mean for getPlay and the score methods.
            this.playsList = IteratorUtils.toList(this.plays.iterator());
        }
        return this.playsList;
    }

    public Play getPlayForUser(int user_id) {
        List<Play> plays = getPlaysList();

        for (Play play : plays) {
            // Returns the first match, or null if no play belongs to the user. Unlike
            // isPlayByLocalPlayer, this reads play.user without a null check, so every play needs
            // a user.
            if (play.user.id == user_id) { return play; }
        }
        return null;
    }

    public Play getPlay(int index) {
        List<Play> plays = getPlaysList();

        // Only the upper bound is checked. An index past the end gives null, while a negative
        // index makes List.get throw.
        return (index < plays.size()) ? plays.get(index) : null;
    }

    // Both plays must be finished with equal correct answers and a matching rounded time.
    public boolean isTie() {
        List<Play> plays = getPlaysList();

        // Exactly one play, or more than two, is rejected. So callers such as
        // getTimeStringMultiplayer need the sub-round to hold 0 or 2 plays.
        if (plays.size() == 1 || plays.size() > 2 || plays.size() < 0) {
            throw new IllegalStateException(String.format("isTie() can only be called on a SubRound with 0 or 2 plays, not with %d plays", plays.size()));
        }

        // Without plays there is nothing to compare
        if (plays.size() == 0) { return false; }

        Play play_a = plays.get(0);
        Play play_b = plays.get(1);

        boolean plays_exist = (play_a != null && Play.State.PLAYED.equals(play_a.state) && play_a.time != null)
                              && (play_b != null && Play.State.PLAYED.equals(play_b.state) && play_b.time != null);

        if (! plays_exist) { return false; }

        // A match under any of the three roundings counts as equal time. For example, 3.4 and 3.6
        // round differently (3 vs 4) but share floor 3. 3.6 and 4.4 both round to 4. Both pairs
        // tie when their correct counts also match.
        return (play_a.getAnswersCorrectCount() == play_b.getAnswersCorrectCount()) &&
                ((Math.round(play_a.time) == Math.round(play_b.time)) || (Math.floor(play_a.time) == Math.floor(play_b.time)) || (Math.ceil(play_a.time) == Math.ceil(play_b.time)));
    }

    public static boolean hasPlayed(Play play) {
        return play != null && Play.State.PLAYED.equals(play.state) && play.time != null;
    }

    public static boolean isPlayByLocalPlayer(Play play, int local_player_id) {
        return play != null && play.user != null && play.user.id == local_player_id;
    }

    public Float getTime(int index, int local_player_id) {
        if (index < 0 || index > 1) {
            throw new IllegalArgumentException(String.format("index %d not supported", index));
        }

        Play this_play = getPlay(index);
        Play other_play = getPlay(index == 0 ? 1 : 0);

        boolean this_played = hasPlayed(this_play);
        boolean other_played = hasPlayed(other_play);

        boolean this_is_local = isPlayByLocalPlayer(this_play, local_player_id);

        // A score can be shown when this slot is the local player's finished play, or when it
        // belongs to someone else and the other slot has finished. If the local player holds the
        // other slot, the opponent's time stays hidden until the local play is done.
        boolean can_show = (this_is_local && this_played) || (other_played && ! this_is_local);

        // this_played is checked again because the second branch of can_show does not require it.
        // An unfinished play always gives null.
        return (can_show && this_played) ? this_play.time : null;
    }

    public Integer getAnswersCorrect(int index, int local_player_id) {
        if (index < 0 || index > 1) {
            throw new IllegalArgumentException(String.format("index %d not supported", index));
        }

        Play this_play = getPlay(index);
        Play other_play = getPlay(index == 0 ? 1 : 0);

        boolean this_played = hasPlayed(this_play);
        boolean other_played = hasPlayed(other_play);

        boolean this_is_local = isPlayByLocalPlayer(this_play, local_player_id);

        // Same visibility rule as getTime, applied to the count of correct answers.
        boolean can_show = (this_is_local && this_played) || (other_played && !this_is_local);

        return (can_show && this_played) ? this_play.getAnswersCorrectCount() : null;
    }

    public Pair<String, String> getTimeStringMultiplayer(Context context, int local_player_id) {
        String no_score_text = context.getString(R.string.game_score_no_score);

        Float time_a = getTime(0, local_player_id);
        Float time_b = getTime(1, local_player_id);

        // Ties get two decimals so that close times can be told apart, e.g. 12.345 shows as 12.35
        // instead of 12. isTie throws unless there are 0 or 2 plays.
        String time_format = isTie() ? "%.2f" : "%.0f";

        // A null from getTime, whether the time is hidden or the play is unfinished, shows the
        // localized no-score text.
        String time_string_a = (time_a != null) ? String.format(time_format, time_a) : no_score_text;
        String time_string_b = (time_b != null) ? String.format(time_format, time_b) : no_score_text;

        return new Pair<>(time_string_a, time_string_b);
    }

    public Pair<String, String> getAnswersCorrectStringMultiplayer(Context context, int local_player_id) {
        String no_score_text = context.getString(R.string.game_score_no_score);

        Integer answers_correct_a = getAnswersCorrect(0, local_player_id);
        Integer answers_correct_b = getAnswersCorrect(1, local_player_id);

        String answers_string_a = (answers_correct_a != null) ? Integer.toString(answers_correct_a) : no_score_text;
        String answers_string_b = (answers_correct_b != null) ? Integer.toString(answers_correct_b) : no_score_text;

        return new Pair<>(answers_string_a, answers_string_b);
    }
}
