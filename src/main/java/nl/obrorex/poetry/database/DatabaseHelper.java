package nl.obrorex.poetry.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite helper whose tables are the model classes of its {@link DatabaseConfiguration}.
 * Subclasses only supply the upgrade steps.
 */
public abstract class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private final DatabaseConfiguration mConfiguration;

    public DatabaseHelper(Context context, DatabaseConfiguration configuration) {
        super(context, configuration.getDatabaseName(), null, configuration.getVersion());
        mConfiguration = configuration;
    }

    /**
     * The shared, reference-counted helper; pair every call with {@link #releaseHelper()}.
     */
    public static <T extends OrmLiteSqliteOpenHelper> T getHelper(Context context, Class<T> helperClass) {
        return OpenHelperManager.getHelper(context, helperClass);
    }

    public static void releaseHelper() {
        OpenHelperManager.releaseHelper();
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        for (Class<?> model_class : mConfiguration.getModelClasses()) {
            createTable(model_class);
        }
    }

    /**
     * Drops the tables of all configured models and creates them again, empty.
     */
    public void recreateDatabase() {
        try {
            for (Class<?> model_class : mConfiguration.getModelClasses()) {
                TableUtils.dropTable(getConnectionSource(), model_class, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(getWritableDatabase(), getConnectionSource());
    }

    /**
     * Creates the table of the model unless it exists.
     */
    public void createTable(Class<?> modelClass) {
        try {
            TableUtils.createTableIfNotExists(getConnectionSource(), modelClass);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
