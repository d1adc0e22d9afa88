/*
 * Refreshes locally stored metrics from the server. Each method fetches JSON through
 * MetricsWebService, writes the returned rows into SQLite with JsonPersister, deletes local rows
 * the server no longer returned and yields the persisted ids. The work runs in an onSuccess
 * continuation, so a failed fetch leaves the database untouched and the task carries the fetch
 * error. Each continuation obtains its own DatabaseHelper and releases it in finally, so every
 * getHelper is paired with releaseHelper even when persisting throws.
 */
package nl.evvevex.psw.data.web.services;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

import nl.obrorex.poetry.json.JsonPathResolver;
import nl.obrorex.poetry.json.JsonPersister;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.Session;
import nl.evvevex.psw.data.sqlite.models.metrics.Highscore;
import nl.evvevex.psw.data.sqlite.models.metrics.WinStat;
import nl.evvevex.psw.data.web.WebService;
import nl.evvevex.psw.utils.DaoUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean(scope = EBean.Scope.Singleton)
public class MetricsService extends WebService {

    private static final Logger sLogger = LoggerFactory.getLogger(MetricsService.class);

    @Bean
    protected MetricsWebService mMetricsWebService;

    @RootContext
    protected Context mContext;

    /**
     * The type selects what MetricsWebService fetches and which local rows are pruned. It must be
     * non-null, because its toString is used in the delete.
     */
    public Task<List<Integer>> getHighscores(final Context context, Session session, final Highscore.Type type) {
        sLogger.debug("getHighscores");

        return this.mMetricsWebService.getHighscores(session, type)
                .onSuccess(new Continuation<JSONObject, List<Integer>>() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public List<Integer> then(Task<JSONObject> task) throws Exception {
                        DatabaseHelper database_helper = DatabaseHelper.getHelper(context);

                        try {
                            JsonPersister persister = new JsonPersister(database_helper.getWritableDatabase(), 1);

                            // Expects the rows under data.highscores in the response.
                            JSONArray highscores_json = JsonPathResolver.resolveArray(task.getResult(), "data.highscores");

                            List<Integer> ids = persister.persistArray(Highscore.class, highscores_json);

                            // Pruning is limited to the requested type. For example, a WEEK
                            // refresh returning ids 4 and 7 removes a local WEEK row 3 but keeps
                            // every MONTH row.
                            MetricsService.this.deleteAllExceptIds(database_helper, Highscore.class, ids.toArray(), type);

                            return ids;
                        } finally {
                            sLogger.debug("getHighscores finished");

                            DatabaseHelper.releaseHelper();
                        }
                    }

                });
    }

    public Task<List<Integer>> getUserStats(final Context context, Session session) {
        sLogger.debug("getUserStats finished");

        return this.mMetricsWebService.getUserStats(session)
                .onSuccess(new Continuation<JSONObject, List<Integer>>() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public List<Integer> then(Task<JSONObject> task) throws Exception {
                        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

                        try {
                            JsonPersister persister = new JsonPersister(databaseHelper.getWritableDatabase());

                            JSONArray stats_json = JsonPathResolver.resolveArray(task.getResult(), "data.stats");

                            List<Integer> ids = persister.persistArray(WinStat.class, stats_json);

                            // Calls DaoUtils with no type argument, unlike the highscore pruning
                            // above.
                            DaoUtils.deleteAllExceptIds(databaseHelper, WinStat.class, ids.toArray());

                            return ids;
                        } finally {
                            sLogger.debug("getUserStats finished");

                            DatabaseHelper.releaseHelper();
                        }
                    }

                });
    }

    /**
     * Deletes rows of the given table whose _id is not in ids and whose type column equals the
     * enum name, the same string getType parses back. A SQLException is printed and swallowed, so
     * the calling task still succeeds and returns the ids.
     */
    private <T, ID> void deleteAllExceptIds(DatabaseHelper helper, Class<T> type, ID[] ids, Highscore.Type highscoreType) {
        try {
            Dao<T, ID> dao = helper.getDao(type);
            DeleteBuilder<T, ID> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().notIn("_id", ids).and().eq("type", highscoreType.toString());

            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

	@Override
	protected Context getContext() {
		return this.mContext;
	}

}
