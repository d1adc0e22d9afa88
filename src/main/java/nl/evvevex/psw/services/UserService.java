/*
 * Turns UserWebService replies into locally stored User rows. The account calls (create, both
 * logins and update) share one continuation. It persists the reply's "data" object as a User and
 * reads it back by id, so callers get the database copy. search persists a list of users and
 * returns only their ids, and resetPassword reports just success or failure. Each continuation
 * takes a DatabaseHelper from the passed Context and releases it in finally.
 */
package nl.evvevex.psw.services;

import android.content.Context;
import android.support.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.util.List;

import nl.obrorex.poetry.json.JsonPathResolver;
import nl.obrorex.poetry.json.JsonPersister;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.Session;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.data.web.services.UserWebService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One shared instance; it holds no state besides the injected web service.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserService {

    /////////////////////////////////////////////////////////////////
    // Dependencies
    /////////////////////////////////////////////////////////////////

    @Bean
    protected UserWebService mUserWebService;

    /////////////////////////////////////////////////////////////////
    // Public methods
    /////////////////////////////////////////////////////////////////

    public Task<User> create(final Context context, String email, String password, String nickname, @Nullable File avatarImageFile) {
        // The user continuation runs only after the web call succeeds; a failed request reaches
        // the caller unchanged.
        return mUserWebService.create(email, password, nickname, avatarImageFile).onSuccess(getUserContinuation(context));
    }

    public Task<User> loginEmail(final Context context, String email, String password) {
        return mUserWebService.loginEmail(email, password).onSuccess(getUserContinuation(context));
    }

    public Task<User> loginFacebook(final Context context, String token, @Nullable String nickname) {
        return mUserWebService.loginFacebook(token, nickname).onSuccess(getUserContinuation(context));
    }

    /**
     * Nullable email, password and avatar are passed unchanged to the web service; the stored user
     * is read back after the update.
     */
    public Task<User> update(final Context context, Session session, @Nullable String email, @Nullable String password, @Nullable File avatarImageFile, boolean showBadge) {
        return mUserWebService.update(session, email, password, avatarImageFile, showBadge).onSuccess(getUserContinuation(context));
    }

    public Task<Void> resetPassword(String email) {
        // The reply content is discarded, and the task yields null on success.
        return mUserWebService.resetPassword(email).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception { return null; }
        });
    }

    public Task<List<Integer>> search(final Context context, Session session, String filter) {
        return mUserWebService.search(session, filter).onSuccess(new Continuation<JSONObject, List<Integer>>() {
            @Override
            public List<Integer> then(Task<JSONObject> task) throws Exception {
                final DatabaseHelper database_helper = DatabaseHelper.getHelper(context);
                try {
                    // Matching users are written into the User table and only their ids are
                    // returned, so the caller must load the rows itself.
                    JSONArray json_array = JsonPathResolver.resolveArray(task.getResult(), "data.users");
                    JsonPersister persister = new JsonPersister(database_helper.getWritableDatabase());
                    return persister.persistArray(User.class, json_array);
                } finally {
                    DatabaseHelper.releaseHelper();
                }
            }
        });
    }

    /////////////////////////////////////////////////////////////////
    // Private methods
    /////////////////////////////////////////////////////////////////

    private static Continuation<JSONObject, User> getUserContinuation(final Context context) {
        // Static, so it reaches no instance state; the Context it captures is the one each caller
        // passed in.
        return new Continuation<JSONObject, User>() {
            @Override
            public User then(Task<JSONObject> task) throws Exception {
                final DatabaseHelper database_helper = DatabaseHelper.getHelper(context);
                try {
                    JSONObject json_object    = JsonPathResolver.resolveObject(task.getResult(), "data");
                    JsonPersister persister   = new JsonPersister(database_helper.getWritableDatabase());
                    // The persisted object's id is unboxed to int and used to read back the full
                    // row, which is what the task returns. queryForId gives null if no row
                    // matches.
                    int           user_id     = (Integer) persister.persistObject(User.class, json_object);
                    Dao<User, Integer> userDao = database_helper.getDao(User.class);
                    return userDao.queryForId(user_id);
                } finally {
                    // Released in finally, so the helper is freed even when resolving or
                    // persisting throws.
                    DatabaseHelper.releaseHelper();
                }
            }
        };
    }

}
