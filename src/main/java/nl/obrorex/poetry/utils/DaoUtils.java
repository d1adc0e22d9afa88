package nl.obrorex.poetry.utils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Schema changes for upgrade steps.
 */
public class DaoUtils {
    /** SQLite column types. */
    public enum ColumnType {
        BLOB, TEXT, INTEGER
    }

    /**
     * Adds a column to the dao's table. The default is a SQL literal such as "NULL" or "0"; it
     * cannot be a bound parameter, so callers pass only constants.
     */
    public static void addColumn(Dao<?, ?> dao, String columnName, ColumnType type, String defaultValue) throws SQLException {
        String table = DatabaseTableConfig.extractTableName(dao.getDataClass());
        dao.executeRawNoArgs("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(columnName) + " " + type.name()
                             + " DEFAULT " + defaultValue);
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
