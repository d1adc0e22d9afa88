/*
 * Wraps the friend web calls and mirrors their results into the local user table. Each method
 * starts a FriendWebService request and chains an onSuccess continuation, so the database work
 * runs only after a successful response, and a web or database failure ends as a faulted task for
 * the caller. The two list methods persist the users under data.friends and re-mark their type;
 * add and remove set the type on the given User and save it. Every continuation gets the
 * DatabaseHelper and releases it in a finally block.
 */
package nl.evvevex.psw.services;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.j256.ormlite.dao.Dao;

import java.util.List;

import nl.obrorex.poetry.json.JsonPathResolver;
import nl.obrorex.poetry.json.JsonPersister;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.Session;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.data.web.services.FriendWebService;
import nl.evvevex.psw.services.security.AuthenticationService;
import nl.evvevex.psw.utils.DaoUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.json.JSONArray;
import org.json.JSONObject;

@EBean
public class FriendService {
    @Bean
    protected FriendWebService mFriendWebService;

    @Bean
    protected AuthenticationService mAuthenticationService;

    public Task<List<Integer>> list(final Context context, Session session) {
        return mFriendWebService.list(session).onSuccess(new Continuation<JSONObject, List<Integer>>() {
            @Override
            public List<Integer> then(Task<JSONObject> task) throws Exception {
                DatabaseHelper database_helper = DatabaseHelper.getHelper(context);

                try {
                    JSONArray json_array = JsonPathResolver.resolveArray(task.getResult(), "data.friends");

                    // Persists each friend object as a User row and returns their ids, which the
                    // next two steps rely on.
                    JsonPersister persister = new JsonPersister(database_helper.getWritableDatabase());
                    List<Integer> user_ids = persister.persistArray(User.class, json_array);

                    // Must run before the per-id update: it applies the PSW_FRIEND/UNDEFINED type
                    // change across all users, then updateFieldForIds marks only rows whose _id is
                    // in user_ids as PSW_FRIEND, so an empty friends array leaves no id to mark.
                    DaoUtils.updateFieldOnAll(database_helper, User.class, "type", User.Type.PSW_FRIEND,
                                              User.Type.UNDEFINED);

                    DaoUtils.updateFieldForIds(database_helper, User.class, user_ids.toArray(), "_id", "type",
                                               User.Type.PSW_FRIEND);

                    return user_ids;

                } finally {
                    // Released even when parsing or an update throws, keeping each getHelper call
                    // paired with one release.
                    DatabaseHelper.releaseHelper();
                }
            }
        });
    }

    public Task<List<Integer>> listFacebook(final Context context, Session session, String[] facebookUserIds) {
        return mFriendWebService.listFacebook(session, facebookUserIds).onSuccess(new Continuation<JSONObject, List<Integer>>() {
            @Override
            public List<Integer> then(Task<JSONObject> task) throws Exception {
                DatabaseHelper database_helper = DatabaseHelper.getHelper(context);

                try {
                    JSONArray json_array = JsonPathResolver.resolveArray(task.getResult(), "data.friends");

                    JsonPersister persister = new JsonPersister(database_helper.getWritableDatabase());
                    List<Integer> user_ids = persister.persistArray(User.class, json_array);

                    // Same two-step re-marking as in list, using FACEBOOK_FRIEND in place of
                    // PSW_FRIEND.
                    DaoUtils.updateFieldOnAll(database_helper, User.class, "type", User.Type.FACEBOOK_FRIEND,
                                              User.Type.UNDEFINED);

                    DaoUtils.updateFieldForIds(database_helper, User.class, user_ids.toArray(), "_id", "type",
                                               User.Type.FACEBOOK_FRIEND);

                    return user_ids;

                } finally {
                    DatabaseHelper.releaseHelper();
                }
            }
        });
    }

    public Task<Void> remove(final Context context, Session session, final User user) {
        return mFriendWebService.remove(session, user.id).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                DatabaseHelper database_helper = DatabaseHelper.getHelper(context);
                try {
                    // modify user to show they are not a friend any more
                    user.type = User.Type.UNDEFINED;

                    // The caller's User object already carries the new type here, so it keeps that
                    // type even if dao.update then throws.
                    Dao<User, Integer> dao = database_helper.getDao(User.class);
                    dao.update(user);
                } finally {
                    DatabaseHelper.releaseHelper();
                }
                return null;
            }
        });
    }

    public Task<Void> add(final Context context, Session session, final User user) {
        return mFriendWebService.add(session, user.id).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                DatabaseHelper database_helper = DatabaseHelper.getHelper(context);
                try {
                    // modify user to show they are a friend
                    user.type = User.Type.PSW_FRIEND;

                    // Saves the whole passed User, including any other fields the caller changed,
                    // with type now PSW_FRIEND.
                    Dao<User, Integer> dao = database_helper.getDao(User.class);
                    dao.update(user);
                } finally {
                    DatabaseHelper.releaseHelper();
                }
                return null;
            }
        });
    }
}
