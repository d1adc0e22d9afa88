/*
 * Maps a highscore row in an ORMLite table, holding score, owning user and kind as a string;
 * getType turns that string back into the enum.
 */
package nl.evvevex.psw.data.sqlite.models.metrics;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import nl.evvevex.psw.data.sqlite.models.User;

@DatabaseTable
public class Highscore {

	public enum Type {
		MONTH, WEEK, PERSONAL, UNKNOWN
	}

	@DatabaseField(id = true, columnName = "_id")
	public int id;

	@DatabaseField(index = true)
	public int score;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
	public User user;

	@DatabaseField(index = true)
	public String type;

	public Type getType() {
		Type t;
		try {
			// valueOf throws on a null or unknown name, so either case yields UNKNOWN.
			t = Type.valueOf(type);
		} catch (Exception e) {
			t = Type.UNKNOWN;
		}
		return t;
	}
}
