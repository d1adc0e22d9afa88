/*
 * ORMLite table row for a badge, keyed by the `_id` column, holding a large and a small image
 * string.
 */
package nl.evvevex.psw.data.sqlite.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Badge {

    @DatabaseField(id = true, columnName = "_id")
    public int id;

    @DatabaseField
    public String image_large;

    @DatabaseField
    public String image_small;
}
