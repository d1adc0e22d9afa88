/*
 * Keeps the server-side configuration in a static cache backed by a single database row.
 * loadConfiguration fills the cache from the stored row, and getConfiguration reads the cache.
 * updateFromRemote fetches fresh JSON, stores it, deletes every other row and replaces the cache
 * on success. Both load paths refresh the linked GameSettings row before they hand the object out.
 */
package nl.evvevex.psw.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import bolts.Continuation;
import bolts.Task;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import nl.obrorex.codex.lang.Callback;
import nl.obrorex.poetry.database.DatabaseHelper;
import nl.obrorex.poetry.json.JsonPersister;
import nl.evvevex.psw.data.sqlite.models.RemoteConfiguration;
import nl.evvevex.psw.data.sqlite.models.game.GameSettings;
import nl.evvevex.psw.data.web.services.ConfigurationWebService_;
import nl.evvevex.psw.utils.DaoUtils;

import org.json.JSONObject;

public class RemoteConfigurationProvider {
    /**
     * Set by loadConfiguration, which may store null, and by a successful updateFromRemote.
     */
    private static RemoteConfiguration sConfiguration = null;

    /**
     * Replaces the cache even when no row exists, so a later getConfiguration falls back to
     * defaults.
     */
    public static RemoteConfiguration loadConfiguration(DatabaseHelper databaseHelper) {
        RemoteConfiguration remoteConfiguration = loadFromDatabase(databaseHelper);
        sConfiguration = remoteConfiguration;

        return remoteConfiguration;
    }

    public static RemoteConfiguration getConfiguration() {
        RemoteConfiguration remoteConfiguration;

        // Never returns null. With no cache it hands out a fresh default RemoteConfiguration,
        // which is not cached, so each such call gets a new object.
        if (sConfiguration != null) {
            remoteConfiguration = sConfiguration;
        } else {
            remoteConfiguration = new RemoteConfiguration();
        }

        return remoteConfiguration;
    }

    public static void updateFromRemote(Context context, final DatabaseHelper databaseHelper, final Callback<RemoteConfiguration> callback) {
        final ConfigurationWebService_ webService = ConfigurationWebService_.getInstance_(context);

        webService.get()
            .onSuccess(new Continuation<JSONObject, RemoteConfiguration>() {
                @Override
                public RemoteConfiguration then(Task<JSONObject> task) throws Exception {
                    // A missing "data" object throws JSONException, which faults the task and
                    // sends it to the failure branch below.
                    JSONObject data = task.getResult().getJSONObject("data");

                    SQLiteDatabase database = databaseHelper.getWritableDatabase();
                    JsonPersister persister = new JsonPersister(database);
                    Long remote_id = (Long) persister.persistObject(RemoteConfiguration.class, data);

                    Dao<RemoteConfiguration, Long> dao = databaseHelper.getDao(RemoteConfiguration.class);
                    // Remove all remote configurations except the one just stored
                    DaoUtils.deleteAllExceptIds(databaseHelper, RemoteConfiguration.class, "id", new Long[]{remote_id});

                    // After the deletion this is the only row, which is why loadFromDatabase can
                    // simply take the first row.
                    RemoteConfiguration configuration = dao.queryForId(remote_id);
                    refreshGameSettings(databaseHelper, configuration);

                    return configuration;
                }
            })
            .continueWith(new Continuation<RemoteConfiguration, Void>() {
                @Override
                public Void then(Task<RemoteConfiguration> task) throws Exception {
                    // continueWith runs whether or not the earlier steps failed, because onSuccess
                    // passes a fault from get() through unchanged. A cancelled task is not
                    // faulted, so it takes the success branch with a null result.
                    if (task.isFaulted()) {
                        task.getError().printStackTrace();

                        if (callback != null) {
                            callback.onFailure(task.getError());
                        }
                    } else {
                        // The cache changes only on this branch, and the callback is optional on
                        // both branches.
                        sConfiguration = task.getResult();

                        if (callback != null) {
                            callback.onSuccess(task.getResult());
                        }
                    }

                    return null;
                }
            });
    }

    /**
     * Returns null when the table is empty or getDao fails. If only the refresh fails, the row is
     * still returned, with its GameSettings as first loaded.
     */
    private static RemoteConfiguration loadFromDatabase(DatabaseHelper databaseHelper) {
        RemoteConfiguration remoteConfiguration = null;

        try {
            Dao<RemoteConfiguration, Integer> dao = databaseHelper.getDao(RemoteConfiguration.class);
            remoteConfiguration = dao.queryBuilder().queryForFirst();
            refreshGameSettings(databaseHelper, remoteConfiguration);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return remoteConfiguration;
    }

    /**
     * ORMLite's foreignAutoRefresh skips game_settings, whose default already holds the stored id,
     * so the stored row is read here.
     */
    private static void refreshGameSettings(DatabaseHelper databaseHelper, RemoteConfiguration configuration) throws SQLException {
        // A null configuration comes from an empty table, so there is nothing to refresh.
        if (configuration != null && configuration.game_settings != null) {
            databaseHelper.getDao(GameSettings.class).refresh(configuration.game_settings);
        }
    }
}
