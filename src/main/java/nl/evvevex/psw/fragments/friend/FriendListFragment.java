/*
 * Shows the user's friends in three list sections. Two of them list app friends and Facebook
 * friends from the local User table, filtered by type; the third is a row that invites the user to
 * connect Facebook. Pull-to-refresh calls FriendService.list. A valid Facebook token triggers
 * loadFacebookFriends, which fetches Facebook friend ids and passes them to
 * FriendService.listFacebook. Both paths report completion and call notifyDatabaseChanged on
 * success. The connect row logs in with the user_friends permission and then starts the same
 * Facebook import. Row actions add or remove a friend behind a progress dialog, or open game
 * options for a chosen opponent.
 */
package nl.evvevex.psw.fragments.friend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginResult;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.util.Collections;
import java.util.List;

import nl.obrorex.codex.activities.support.SingleFragmentActionBarActivity_;
import nl.obrorex.codex.adapters.adapterview.OrmliteSectionAdapter;
import nl.obrorex.codex.fragments.support.SwipeRefreshSectionListFragment;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.evvevex.psw.R;
import nl.evvevex.psw.ActivityResult;
import nl.evvevex.psw.adapters.ConnectFacebookAdapter;
import nl.evvevex.psw.adapters.UserAdapter;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.fragments.game.MultiplayerGameOptionsFragment_;
import nl.evvevex.psw.services.FriendService;
import nl.evvevex.psw.services.facebook.FacebookService;
import nl.evvevex.psw.services.facebook.models.FacebookUser;
import nl.evvevex.psw.services.security.AuthenticationService;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment
public class FriendListFragment extends SwipeRefreshSectionListFragment implements ConnectFacebookAdapter.Listener, UserAdapter.Listener {

    private final static Logger sLogger = LoggerFactory.getLogger(FriendListFragment.class);

    /**
     * This is the only permission requested when connecting Facebook from this screen.
     */
    private final static List<String> sFacebookConnectPermissions = Collections.singletonList("user_friends");

    @Bean
    protected AuthenticationService mAuthenticationService;

    @Bean
    protected FacebookService mFacebookService;

    @Bean
    protected FriendService mFriendService;

    @ViewById(R.id.list_empty)
    protected View mListEmptyView;

    /**
     * Acquired in onCreate and released in onDestroy. configureAdapter dereferences it, so it must
     * be non-null whenever that runs.
     */
    private DatabaseHelper mDatabaseHelper;

    /**
     * Kept so onFacebookConnected can hide the connect row after a login; it stays null until
     * configureAdapter builds it.
     */
    private ConnectFacebookAdapter mConnectFacebookAdapter;

    /**
     * Created only when connectToFacebook starts a login; until then it is null and so is
     * getFacebookCallbackManager.
     */
    @Nullable
    private CallbackManager mFacebookCallbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with DatabaseHelper.releaseHelper in onDestroy.
        mDatabaseHelper = DatabaseHelper.getHelper(getActivity(), DatabaseHelper.class);

        AccessToken access_token = AccessToken.getCurrentAccessToken();
        // Facebook friends are imported at creation only when a token exists and has not expired;
        // otherwise the connect row offers a login instead.
        boolean is_token_valid = access_token != null && !access_token.isExpired();
        if (is_token_valid)
            loadFacebookFriends();
    }

    @Override
    public void onDestroy() {

        // Releases the helper acquired in onCreate and clears the reference, so the DAO cannot be
        // reached after destruction.
        DatabaseHelper.releaseHelper();
        mDatabaseHelper = null;

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // request code 1 is used when starting a multiplayer game in playGame
        if ((requestCode == ActivityResult.CREATE_GAME) && (resultCode == Activity.RESULT_OK)) {
            // Forwards the game result and its data to this activity's caller, then closes it, so
            // a created game returns past the friend list.
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friend_list;
    }

    @Override
    protected int getSectionHeaderLayoutId() {
        return R.layout.list_item_friend_header;
    }

    @Override
    protected int getSectionHeaderTextViewResourceId() {
        return R.id.textView;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.swiperefreshlayout;
    }

    @Override
    protected void reloadDataInternal() {
        // The list call's outcome is handled on the UI thread. The isAdded check skips all UI work
        // if the fragment was removed while the task ran.
        mFriendService
                .list(getActivity(), mAuthenticationService.getSession())
                .continueWith(new Continuation<List<Integer>, Void>() {
                    @Override
                    public Void then(Task<List<Integer>> task) throws Exception {
                        if (isAdded()) {
                            // Success is reported as !isFaulted; on failure notifyDatabaseChanged
                            // is skipped and the sections keep their current rows.
                            setReloadDataFinished(!task.isFaulted());
                            if (!task.isFaulted())
                                notifyDatabaseChanged();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Runs on a background thread. onSuccess calls the continuation only when the fetch completes
     * successfully, so a failed or cancelled fetch leads to no import.
     */
    @Background
    protected void loadFacebookFriends() {
        mFacebookService
                .getFriends(getActivity())
                .onSuccess(new Continuation<List<FacebookUser>, Void>() {
                    @Override
                    public Void then(Task<List<FacebookUser>> task) throws Exception {
                        // The continuation runs on whatever thread completes the task; the
                        // @UiThread annotation on onFacebookFriendsLoaded moves the work to the
                        // main thread.
                        onFacebookFriendsLoaded(task.getResult());
                        return null;
                    }
                });
    }

    @UiThread
    void onFacebookFriendsLoaded(List<FacebookUser> facebookUserList) {

        // The fetch can finish after the fragment has left its activity. getActivity then returns
        // null and the import is abandoned before any service call.
        if (getActivity() == null) {
            sLogger.warn("activity already destroyed, cancel load");
            return;
        }

        sLogger.debug(String.format("imported %d facebook friends", facebookUserList.size()));

        // Only the Facebook ids are sent, in list order; for example, friends with ids a and b
        // give the array {a, b}.
        String[] playing_facebook_user_ids_array = getFacebookuserIds(facebookUserList);

        mFriendService
                .listFacebook(getActivity(), mAuthenticationService.getSession(), playing_facebook_user_ids_array)
                .continueWith(new Continuation<List<Integer>, Void>() {
                    @Override
                    public Void then(Task<List<Integer>> task) throws Exception {
                        if (isAdded()) {
                            // Uses the same completion handling as reloadDataInternal, including
                            // the isAdded guard and the refresh only on success.
                            setReloadDataFinished(!task.isFaulted());
                            if (!task.isFaulted())
                                notifyDatabaseChanged();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    private String[] getFacebookuserIds(List<FacebookUser> facebookUsers){
        // The array is sized to the list and filled index by index, keeping the order; an empty
        // list yields an empty array and still triggers listFacebook.
        String[] ids = new String[facebookUsers.size()];
        for(int i = 0; i < facebookUsers.size(); i++)
            ids[i] = facebookUsers.get(i).getId();
        return ids;
    }

    @Override
    protected void configureAdapter(OrmliteSectionAdapter adapter) {
        try {
            // Both friend sections share this DAO and differ only in the type value they filter
            // on.
            Dao<User, Integer> dao = mDatabaseHelper.getDao(User.class);

            // App friends are the rows whose type column equals PSW_FRIEND; Facebook friends below
            // use FACEBOOK_FRIEND.
            PreparedQuery<User> regular_friend_query = dao.queryBuilder().where()
                    .eq("type", User.Type.PSW_FRIEND)
                    .prepare();
            UserAdapter regular_friend_adapter = new UserAdapter(getActivity(), dao, regular_friend_query, this);
            adapter.addSection(getString(R.string.friend_list_section_regular), regular_friend_adapter);

            PreparedQuery<User> facebook_friend_query = dao.queryBuilder().where()
                    .eq("type", User.Type.FACEBOOK_FRIEND)
                    .prepare();
            UserAdapter facebook_friend_adapter = new UserAdapter(getActivity(), dao, facebook_friend_query, this);
            adapter.addSection(getString(R.string.friend_list_section_facebook), facebook_friend_adapter);

            // The connect row starts visible only when no usable token exists, which is the
            // inverse of the check in onCreate.
            AccessToken access_token = AccessToken.getCurrentAccessToken();
            boolean is_token_missing_or_expired = (access_token == null) || access_token.isExpired();
            mConnectFacebookAdapter = new ConnectFacebookAdapter(getActivity(), this);
            mConnectFacebookAdapter.setVisible(is_token_missing_or_expired);
            adapter.addSection(getString(R.string.friend_list_section_facebook_connect), mConnectFacebookAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    protected void onImportFinished() {
        setReloadDataFinished(true);
    }

    /*
     * ADAPTER LISTENER
     */

    @Override
    public void onConnectFacebook() {
        connectToFacebook();
    }

    private void connectToFacebook() {
        // When a valid token already exists, no login starts and only the debug log records the
        // click.
        AccessToken access_token = AccessToken.getCurrentAccessToken();
        boolean is_token_valid = (access_token != null) && !access_token.isExpired();
        if (is_token_valid) {
            sLogger.debug("connectToFacebook: already connected");
        } else {
            sLogger.debug("connectToFacebook: connecting");
            // A fresh callback manager is created for each attempt and stored, so
            // getFacebookCallbackManager returns the current one.
            mFacebookCallbackManager = CallbackManager.Factory.create();
            // onSuccess runs the continuation only for a successful login, and
            // onFacebookConnected's @UiThread annotation moves its work to the main thread.
            mFacebookService.login(getActivity(), mFacebookCallbackManager, sFacebookConnectPermissions)
                    .onSuccess(new Continuation<LoginResult, Void>() {
                        @Override
                        public Void then(Task<LoginResult> task) throws Exception {
                            sLogger.debug("connectToFacebook: connected");
                            if (!task.isFaulted() && !task.isCancelled())
                                onFacebookConnected();
                            return null;
                        }
                    });
        }
    }

    @UiThread
    protected void onFacebookConnected() {
        sLogger.debug("onFacebookConnected");
        // The null guard covers a login that finishes before configureAdapter has created the row.
        if (mConnectFacebookAdapter != null)
            mConnectFacebookAdapter.setVisible(false);
        // The connect row is hidden and the sections are refreshed before the friend import starts
        // with the new token.
        notifyDatabaseChanged();
        loadFacebookFriends();
    }

    @Override
    public void playGame(User user) {
        Bundle arguments = new Bundle();
        // The opponent's id is handed to MultiplayerGameOptionsFragment under OPPONENT_USER_ID,
        // inside a single-fragment activity.
        arguments.putInt("OPPONENT_USER_ID", user.id);
        Intent intent = SingleFragmentActionBarActivity_.intent(this)
                .fragmentClass(MultiplayerGameOptionsFragment_.class.getName())
                .fragmentArguments(arguments)
                .get();
        // Started with CREATE_GAME so that onActivityResult can recognise the reply and pass a
        // successful game result on.
        startActivityForResult(intent, ActivityResult.CREATE_GAME);
    }

    @Override
    public void removeFriend(User user) {

        // The dialog is local to this call and captured by the continuation; it is dismissed on
        // both outcomes while the fragment is still added.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.progress_dialog_removing_friend));
        dialog.show();

        mFriendService
                .remove(getActivity(), mAuthenticationService.getSession(), user)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        if (isAdded()) {
                            if (task.isFaulted()) {
                                dialog.dismiss();
                                // On failure the error dialog shows the task's exception with the
                                // remove-friend message, and the list is not refreshed.
                                ErrorDialogs.show(getActivity(), R.string.error_remove_friend, task.getError());
                            } else {
                                dialog.dismiss();
                                notifyDatabaseChanged();
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void addFriend(User user) {

        // Follows the same steps as removeFriend, with the add call and its own progress message.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.progress_dialog_adding_friend));
        dialog.show();

        mFriendService
                .add(getActivity(), mAuthenticationService.getSession(), user)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        if (isAdded()) {
                            if (task.isFaulted()) {
                                dialog.dismiss();
                                // On failure the error dialog shows the task's exception with the
                                // add-friend message; on success the sections are refreshed.
                                ErrorDialogs.show(getActivity(), R.string.error_add_friend, task.getError());
                            } else {
                                dialog.dismiss();
                                notifyDatabaseChanged();
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /*
     * GETTERS
     */

    @Nullable
    public CallbackManager getFacebookCallbackManager() {
        // Null until connectToFacebook starts a login, then the manager from the latest attempt.
        return mFacebookCallbackManager;
    }

}
