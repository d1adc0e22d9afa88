/*
 * Database-mapped TV question with a title, a description, a start and end time, and played and
 * submitted flags.
 */
package nl.evvevex.psw.data.sqlite.models.game;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class TvQuestion {
    @DatabaseField(id = true)
    public int id;

    @DatabaseField
    public String title;

    @DatabaseField
    public String description;

    /**
     * Stored as text with a numeric timezone offset and converted through ORMLite's date-string
     * type using this pattern.
     */
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd'T'HH:mm:ssZZZZZ")
    public Date starttime;

    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd'T'HH:mm:ssZZZZZ")
    public Date endtime;

    /**
     * Both flags are indexed and default to false in the column definition.
     */
    @DatabaseField(index = true, defaultValue = "false")
    public boolean played;

    @DatabaseField(index = true, defaultValue = "false")
    public boolean submitted;
}
