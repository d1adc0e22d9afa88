/*
 * ORMLite row for one user's play of a subround. The six answers are stored as the names of Answer
 * constants in the question1 to question6 columns. setQuestion and getAnswer address these slots
 * with 0-based indexes. getAnswersCorrectCount counts question n as right when its slot holds
 * answer n.
 */
package nl.evvevex.psw.data.sqlite.models.game;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;
import java.util.List;

import nl.evvevex.psw.data.sqlite.models.User;

@DatabaseTable
public class Play extends BaseDaoEnabled<Play, Integer> {

    public enum Answer {
        answer1,
        answer2,
        answer3,
        answer4,
        answer5,
        answer6
    }

    public enum State {
        NOT_PLAYED, PLAYED
    }

    @DatabaseField(id = true)
    public int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
    public User user;

    @DatabaseField
    public State state;

    /**
     * Foreign key to the subround without auto-refresh, so only its id is filled when a Play is
     * loaded.
     */
    @DatabaseField(foreign = true)
    protected SubRound game;

    @DatabaseField
    public String question1;

    @DatabaseField
    public String question2;

    @DatabaseField
    public String question3;

    @DatabaseField
    public String question4;

    @DatabaseField
    public String question5;

    @DatabaseField
    public String question6;

    @DatabaseField
    public Float time;

    @DatabaseField
    public Integer jokers;

    @DatabaseField
    public boolean played = false;

    /**
     * nr is 0-based, so 0 writes question1. A null answer clears the slot. An index outside 0 to 5
     * throws.
     */
    public void setQuestion(int nr, Answer answerEnum) {
        String answer = null;

        if (answerEnum != null) {
            answer = answerEnum.toString();
        }

        switch (nr) {
            case 0:
                question1 = answer;
                break;
            case 1:
                question2 = answer;
                break;
            case 2:
                question3 = answer;
                break;
            case 3:
                question4 = answer;
                break;
            case 4:
                question5 = answer;
                break;
            case 5:
                question6 = answer;
                break;
            default:
                throw new RuntimeException(String.format("index %d not supported", nr));
        }
    }

    /**
     * Returns a fixed-size list of six entries in slot order. Any entry may be null when its slot
     * is empty or holds an unknown name.
     */
    public List<Answer> getAnswers() {
        return Arrays.asList(getAnswer(0), getAnswer(1), getAnswer(2), getAnswer(3), getAnswer(4), getAnswer(5));
    }

    /**
     * An index outside 0 to 5 returns null instead of throwing.
     */
    public Answer getAnswer(int index) {
        switch (index) {
            case 0:
                return getAnswer(question1);
            case 1:
                return getAnswer(question2);
            case 2:
                return getAnswer(question3);
            case 3:
                return getAnswer(question4);
            case 4:
                return getAnswer(question5);
            case 5:
                return getAnswer(question6);
            default:
                return null;
        }
    }

    /**
     * Answer.valueOf throws for null and for names that are not constants. Both cases are
     * swallowed here and turned into null.
     */
    public static Answer getAnswer(String answer) {
        try {
            return Answer.valueOf(answer);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Slot n is right only when it holds answer n. For example, question1 = "answer1" and
     * question2 = "answer3" with the rest empty gives 1.
     */
    public int getAnswersCorrectCount() {
        int score = 0;

        if (Answer.answer1.toString().equals(question1)) {
            score += 1;
        }

        if (Answer.answer2.toString().equals(question2)) {
            score += 1;
        }

        if (Answer.answer3.toString().equals(question3)) {
            score += 1;
        }

        if (Answer.answer4.toString().equals(question4)) {
            score += 1;
        }

        if (Answer.answer5.toString().equals(question5)) {
            score += 1;
        }

        if (Answer.answer6.toString().equals(question6)) {
            score += 1;
        }

        return score;
    }

    public int getJokersSafe() {
        return jokers != null ? jokers : 0;
    }
}
