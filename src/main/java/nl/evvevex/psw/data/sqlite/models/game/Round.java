/*
 * ORMLite row for one round of a Game. It eagerly loads its subrounds and tracks which one is
 * current through a 1-based position. A zero position means no subround is current.
 */
package nl.evvevex.psw.data.sqlite.models.game;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable
public class Round {

    @DatabaseField(id = true)
    public int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Category category;

    @DatabaseField(foreign = true)
    public Game game;

    @DatabaseField
    public int current_subround;

    @DatabaseField
    public int time_left;

    /**
     * Eagerly loaded with the round, up to two foreign levels deep, so getCurrentSubRound needs no
     * further query.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 2)
    public ForeignCollection<SubRound> subrounds;

    /**
     * Walks the subrounds in iteration order until the count reaches current_subround. For
     * example, 3 returns the third subround. A value of 0, or one past the end, returns null.
     */
    public SubRound getCurrentSubRound() {
        if (current_subround != 0) {
            CloseableIterator<SubRound> iterator = subrounds.closeableIterator();

            int counter=0;
            while (iterator.hasNext()) {
                counter++;
                SubRound subRound = iterator.next();
                if (counter == current_subround) {
                    try {
                        iterator.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return subRound;
                }
            }
        }
        return null;
    }

    /**
     * Position 0 is shown as subround 1.
     */
    public int getCurrentSubRoundSafe() {
        if (current_subround != 0) {
            return current_subround;
        } else {
            return 1;
        }
    }
}
