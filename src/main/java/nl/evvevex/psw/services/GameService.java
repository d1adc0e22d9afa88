/*
 * Wraps GameWebService calls in Bolts tasks and stores each JSON reply in the local SQLite
 * database through JsonPersister. Most operations chain one continuation with onSuccess, so it
 * runs only after the web call succeeds, and any failure passes straight to the caller's task.
 * Each continuation obtains a DatabaseHelper, writes the reply's data as Game, Tournament,
 * Category or TvQuestion rows, and releases the helper in a finally block. Many of them return the
 * persisted row's id so callers can load it again. updateGames also passes the freshly stored ids
 * to DaoUtils.deleteAllExceptIds, and it deletes submitted TV questions when the refresh fails.
 */
package nl.evvevex.psw.services;

import android.content.Context;
import android.support.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.squareup.okhttp.Response;

import java.util.List;

import nl.obrorex.poetry.json.JsonPathResolver;
import nl.obrorex.poetry.json.JsonPersister;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.Session;
import nl.evvevex.psw.data.sqlite.models.game.Category;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.Play;
import nl.evvevex.psw.data.sqlite.models.game.Tournament;
import nl.evvevex.psw.data.sqlite.models.game.TvQuestion;
import nl.evvevex.psw.data.web.services.GameWebService;
import nl.evvevex.psw.utils.DaoUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton scope: one shared instance serves every caller, so the injected web service and Game
 * DAO are shared as well.
 */
@EBean(scope = EBean.Scope.Singleton)
public class GameService {

    /**
     * Used only for the debug start and finish markers in updateGames, updateTournament and
     * updateCategories.
     */
    private static final Logger sLogger = LoggerFactory.getLogger(GameService.class);

    /////////////////////////////////////////////////////////////////
    // Dependencies
    /////////////////////////////////////////////////////////////////

    @RootContext
    protected Context mContext;

    /**
     * Performs the network side of every public method here; each method delegates to it first and
     * then post-processes the reply.
     */
    @Bean
    protected GameWebService mGameWebService;

    /**
     * Integer-keyed DAO for Game rows; leave uses it directly to delete a game when the reply
     * carries no data.
     */
    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<Game, Integer> mGameDao;

    /////////////////////////////////////////////////////////////////
    // Public methods
    /////////////////////////////////////////////////////////////////

    public Task<Integer> createMultiplayer(Session session, Game.Difficulty difficulty) {
        // Passes null for opponent, category and number of rounds. The reply's data object is
        // persisted as a Game, and the task yields its id.
        return mGameWebService.createMultiplayer(session, null, null, null, difficulty)
                              .onSuccess(gameContinuation());
    }

    /**
     * Same as the overload above, with a chosen opponent; category and rounds stay null.
     */
    public Task<Integer> createMultiplayer(Session session, int opponentId, Game.Difficulty difficulty) {
        return mGameWebService.createMultiplayer(session, opponentId, null, null, difficulty)
                              .onSuccess(gameContinuation());
    }

    /**
     * categoryId may be null, while opponent and round count are always given.
     */
    public Task<Integer> createMultiplayer(Session session, int opponentId, @Nullable Integer categoryId, int numberRounds, Game.Difficulty difficulty) {
        return mGameWebService.createMultiplayer(session, opponentId, categoryId, numberRounds, difficulty)
                              .onSuccess(gameContinuation());
    }

    public Task<Integer> createSingleplayer(Session session, Game.Difficulty difficulty) {
        return mGameWebService.createSingleplayer(session, difficulty)
                              .onSuccess(gameContinuation());
    }

    public Task<Integer> createDemo() {
        return mGameWebService.createDemo()
                              .onSuccess(gameContinuation());
    }

    /**
     * Same flow as the game creators, but the reply is persisted as a Tournament, so the returned
     * id is a tournament id.
     */
    public Task<Integer> createTournament(Session session) {
        return mGameWebService.createTournament(session)
                              .onSuccess(tournamentContinuation());
    }

    public Task<Integer> acceptInvitation(Session session, final int gameId) {
        return mGameWebService.acceptInvitation(session, gameId)
                              .onSuccess(gameContinuation());
    }

    /**
     * Declining also stores the returned game rather than deleting it; the result is that game's
     * id.
     */
    public Task<Integer> declineInvitation(Session session, final int gameId) {
        return mGameWebService.declineInvitation(session, gameId)
                              .onSuccess(gameContinuation());
    }

    public Task<Integer> leave(Session session, final int gameId) {
        // Unlike the shared game continuation, this one first checks whether the reply carries any
        // data at all.
        return mGameWebService.leave(session, gameId).onSuccess(new Continuation<JSONObject, Integer>() {
            @Override
            public Integer then(Task<JSONObject> task) throws Exception {
                // Taken from the service context and released in the finally below on every path,
                // including both returns and any exception.
                final DatabaseHelper database_helper = DatabaseHelper.getHelper(mContext);
                try {
                    JsonPersister persister = new JsonPersister(database_helper.getWritableDatabase());

                    // Without game data in the response, the game is removed locally
                    if (!task.getResult().isNull("data")) {
                        return (Integer) persister.persistObject(Game.class, JsonPathResolver.resolveObject(task.getResult(), "data"));
                    } else {
                        // isNull is true both when "data" is absent and when it holds JSON null,
                        // so both cases land here. The caller receives gameId just as it would
                        // receive a persisted id.
                        mGameDao.deleteById(gameId);
                        return gameId;
                    }
                } finally {
                    DatabaseHelper.releaseHelper();
                }
            }
        });
    }

    public Task<Void> leaveTournament(Session session) {
        // The reply is ignored. The task completes with null once the request succeeds, so only
        // success or failure reaches the caller; the other fire-and-forget methods below follow
        // the same pattern.
        return mGameWebService.leaveTournament(session).onSuccess(new Continuation<Response, Void>() {
            @Override
            public Void then(Task<Response> task) throws Exception { return null; }
        });
    }

    public Task<Void> hidePlayed(Session session) {
        return mGameWebService.hidePlayed(session).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception { return null; }
        });
    }

    public Task<Void> reminder(Session session, int gameId) {
        return mGameWebService.reminder(session, gameId).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception { return null; }
        });
    }

    /**
     * Uses the caller's Context, not mContext, for both helper acquisitions in this chain.
     */
    public Task<Void> updateGames(final Context context, Session session) {
        sLogger.debug("updateGames");
        // First step persists games, an optional TV question and tournaments. The second step runs
        // whatever happened, cleans up on failure, and hands back the original task.
        return mGameWebService.list(session).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                final DatabaseHelper database_helper = DatabaseHelper.getHelper(context);
                try {

                    // Persist games
                    JsonPersister persister = new JsonPersister(database_helper.getWritableDatabase(), 1);
                    // getJSONObject and getJSONArray throw JSONException when "data" or "games" is
                    // missing, which faults the task and triggers the cleanup step below.
                    List<Object> game_ids = persister.persistArray(Game.class, task.getResult().getJSONObject("data").getJSONArray("games"));
                    // Runs after persisting so the freshly written ids are known; an empty games
                    // array yields an empty id array.
                    DaoUtils.deleteAllExceptIds(database_helper, Game.class, game_ids.toArray());

                    // Persist tvQuestion
                    if (!task.getResult().getJSONObject("data").isNull("tvquestion")) {
                        // Reached only when "tvquestion" is present and not null; otherwise the
                        // TvQuestion table is not touched in this step.
                        Object tv_question_id = persister.persistObject(TvQuestion.class, task.getResult().getJSONObject("data").getJSONObject("tvquestion"));
                        // Unlike the Game and Tournament calls, this one names the "id" column
                        // explicitly and passes a one-element array with the single persisted id.
                        DaoUtils.deleteAllExceptIds(database_helper, TvQuestion.class, "id", new Object[]{tv_question_id});
                    }

                    // Persist tournaments
                    List<Object> tournament_ids = persister.persistArray(Tournament.class, JsonPathResolver.resolveArray(task.getResult(), "data.tournaments"));
                    // The tournament ids come from a dotted-path lookup of "data.tournaments"
                    // rather than chained getters.
                    DaoUtils.deleteAllExceptIds(database_helper, Tournament.class, tournament_ids.toArray());

                } finally {
                    // Released before the method returns, whether persisting succeeded or threw.
                    DatabaseHelper.releaseHelper();
                }

                return null;
            }
        }).continueWithTask(new Continuation<Void, Task<Void>>() {
            // continueWithTask runs on success, fault and cancellation alike. A cancelled task is
            // not faulted, so it skips the delete.
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                // If this task fails, make sure the submitted tvQuestions are deleted
                if (task.isFaulted()) {
                    // The fault may come from the web request itself or from any persist step
                    // above, because onSuccess passes either error along.
                    final DatabaseHelper database_helper = DatabaseHelper.getHelper(context);
                    try {
                        DeleteBuilder<TvQuestion, ?> delete_builder = database_helper.getDao(TvQuestion.class).deleteBuilder();
                        delete_builder.where().eq("submitted", true);
                        delete_builder.delete();
                    } finally {
                        DatabaseHelper.releaseHelper();
                    }
                }

                sLogger.debug("updateGames finished");
                // Returning the incoming task rather than a new one keeps its result or error
                // visible to whoever chains on updateGames.
                return task;
            }
        });
    }

    /**
     * Persists the reply, then reads the row back by the returned id, so the caller receives a
     * Game loaded from the database. queryForId yields null if no row has that id.
     */
    public Task<Game> updateGame(Session session, int gameId) {
        return mGameWebService.getGame(session, gameId).onSuccess(new Continuation<JSONObject, Game>() {
            @Override
            public Game then(Task<JSONObject> task) throws Exception {
                final DatabaseHelper database_helper = DatabaseHelper.getHelper(mContext);
                try {
                    JsonPersister persister = new JsonPersister(database_helper.getWritableDatabase());
                    Integer id = (Integer) persister.persistObject(Game.class, JsonPathResolver.resolveObject(task.getResult(), "data"));

                    Dao<Game, Integer> dao = database_helper.getDao(Game.class);
                    return dao.queryForId(id);
                } finally {
                    DatabaseHelper.releaseHelper();
                }
            }
        });
    }

    public Task<Integer> play(Session session, final Play play) {
        // The reply's data is stored as a Game and its id returned, like the create methods.
        return mGameWebService.play(session, play).onSuccess(gameContinuation());
    }

    public Task<Tournament> updateTournament(Session session, int tournamentId) {
        sLogger.debug("updateTournament");
        // Same persist-then-reload pattern as updateGame, applied to one tournament.
        return mGameWebService.getTournament(session, tournamentId).onSuccess(new Continuation<JSONObject, Tournament>() {
            @Override
            public Tournament then(Task<JSONObject> task) throws Exception {
                final DatabaseHelper database_helper = DatabaseHelper.getHelper(mContext);
                try {
                    JsonPersister       persister = new JsonPersister(database_helper.getWritableDatabase());
                    Integer tournament_id = (Integer) persister.persistObject(Tournament.class, JsonPathResolver.resolveObject(task.getResult(), "data"));
                    // getDao's result is cast to the Integer-keyed DAO type so queryForId accepts
                    // the Integer id.
                    return ((Dao<Tournament, Integer>) database_helper.getDao(Tournament.class)).queryForId(tournament_id);
                } finally {
                    // Logged in finally, so "finished" appears even when persisting throws.
                    sLogger.debug("updateTournament finished");
                    DatabaseHelper.releaseHelper();
                }
            }
        });
    }

    public Task<List<Integer>> updateCategories(final Context context) {
        sLogger.debug("updateCategories");
        return mGameWebService.getCategories().onSuccess(new Continuation<JSONObject, List<Integer>>() {
            @Override
            public List<Integer> then(Task<JSONObject> task) throws Exception {
                final DatabaseHelper database_helper = DatabaseHelper.getHelper(context);
                try {
                    JsonPersister       persister = new JsonPersister(database_helper.getWritableDatabase());
                    // The same id list feeds the deletion below and is also returned to the
                    // caller.
                    List<Integer> category_ids = persister.persistArray(Category.class, JsonPathResolver.resolveArray(task.getResult(), "data.categories"));
                    DaoUtils.deleteAllExceptIds(database_helper, Category.class, category_ids.toArray());
                    return category_ids;
                } finally {
                    sLogger.debug("updateCategories finished");
                    DatabaseHelper.releaseHelper();
                }
            }
        });
    }

    /**
     * session is marked nullable here and passed straight through to the web service.
     */
    public Task<Integer> selectCategory(@Nullable Session session, int gameId, int categoryId) {
        return mGameWebService.selectCategory(session, gameId, categoryId)
                              .onSuccess(gameContinuation());
    }

    /////////////////////////////////////////////////////////////////
    // TV Question
    /////////////////////////////////////////////////////////////////

    public Task<Void> sendTvQuestionInfo(Session session, int tvQuestionId, String firstName, String lastName, String city) {
        return mGameWebService.sendTvQuestionInfo(session, tvQuestionId, firstName, lastName, city)
                              .onSuccess(new Continuation<JSONObject, Void>() {
                                  @Override
                                  public Void then(Task<JSONObject> task) throws Exception { return null; }
                              });
    }

    public Task<Void> playTvQuestion(Session session, int tvQuestionId, String answer) {
        return mGameWebService.playTvQuestion(session, tvQuestionId, answer)
                              .onSuccess(new Continuation<JSONObject, Void>() {
                                  @Override
                                  public Void then(Task<JSONObject> task) throws Exception { return null; }
                              });
    }

    /////////////////////////////////////////////////////////////////
    // Helper methods
    /////////////////////////////////////////////////////////////////

    private Continuation<JSONObject, Integer> gameContinuation() {
        // Builds a new continuation on each call. It captures mContext, persists the reply's
        // "data" object as a Game, and returns the id that row was stored under.
        return new Continuation<JSONObject, Integer>() {
            @Override
            public Integer then(Task<JSONObject> task) throws Exception {
                final DatabaseHelper database_helper = DatabaseHelper.getHelper(mContext);
                try {
                    JsonPersister persister = new JsonPersister(database_helper.getWritableDatabase());
                    return (Integer) persister.persistObject(Game.class, JsonPathResolver.resolveObject(task.getResult(), "data"));
                } finally {
                    DatabaseHelper.releaseHelper();
                }
            }
        };
    }

    private Continuation<JSONObject, Integer> tournamentContinuation() {
        // Same as the game continuation, but the data object is stored as a Tournament row.
        return new Continuation<JSONObject, Integer>() {
            @Override
            public Integer then(Task<JSONObject> task) throws Exception {
                final DatabaseHelper database_helper = DatabaseHelper.getHelper(mContext);
                try {
                    JsonPersister persister = new JsonPersister(database_helper.getWritableDatabase());
                    return (Integer) persister.persistObject(Tournament.class, JsonPathResolver.resolveObject(task.getResult(), "data"));
                } finally {
                    DatabaseHelper.releaseHelper();
                }
            }
        };
    }

}
