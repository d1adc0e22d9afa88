package nl.obrorex.poetry.database;

/**
 * Version, model classes and file name of a database built by {@link DatabaseHelper}.
 */
public class DatabaseConfiguration {
    private final int mVersion;
    private final Class<?>[] mModelClasses;
    private final String mDatabaseName;

    public DatabaseConfiguration(int version, Class<?>[] modelClasses, String databaseName) {
        mVersion = version;
        mModelClasses = modelClasses;
        mDatabaseName = databaseName;
    }

    public int getVersion() {
        return mVersion;
    }

    public Class<?>[] getModelClasses() {
        return mModelClasses;
    }

    public String getDatabaseName() {
        return mDatabaseName;
    }
}
