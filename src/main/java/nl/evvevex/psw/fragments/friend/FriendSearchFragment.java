/*
 * Lets the user search for other users and act on each result, keeping the result set as an
 * isSearchResult flag on User rows in the local database. A query clears that flag on every user,
 * asks UserService for matching ids, sets the flag on those ids, and then builds a new UserAdapter
 * over users whose flag is true. The adapter calls back into addFriend, removeFriend and playGame.
 * playGame opens the game options screen for a result. When that screen returns RESULT_OK, this
 * fragment closes its host activity with the same result.
 */
package nl.evvevex.psw.fragments.friend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

import nl.obrorex.codex.activities.support.SingleFragmentActionBarActivity_;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.evvevex.psw.R;
import nl.evvevex.psw.ActivityResult;
import nl.evvevex.psw.adapters.UserAdapter;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.fragments.game.MultiplayerGameOptionsFragment_;
import nl.evvevex.psw.services.FriendService;
import nl.evvevex.psw.services.GameService;
import nl.evvevex.psw.services.UserService;
import nl.evvevex.psw.services.security.AuthenticationService;
import nl.evvevex.psw.utils.DaoUtils;
import nl.evvevex.psw.views.CustomSearchView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Fragment that shows a search bar and runs a query to the server
 */
@EFragment
public class FriendSearchFragment extends ListFragment implements UserAdapter.Listener, CustomSearchView.Listener {
	/**
	 * Only used to log how many users a search returned.
	 */
	private static final Logger sLogger = LoggerFactory.getLogger(FriendSearchFragment.class);

	@Bean
	protected AuthenticationService mAuthenticationService;

	@Bean
	protected GameService mGameService;

	@Bean
	protected FriendService mFriendService;

	@Bean
	protected UserService mUserService;

	@ViewById(R.id.list_empty)
	protected View mNoResultsView;

	/**
	 * Acquired in onCreate and released in onDestroy. The flag updates and updateList both read
	 * it, so they are only valid between those two callbacks.
	 */
	private DatabaseHelper mDatabaseHelper;

	/**
	 * Assigned in onCreateView. Registering this fragment as its listener is what routes submitted
	 * queries to onSearchQuery.
	 */
	protected CustomSearchView mSearchView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each getHelper here is paired with the releaseHelper call in onDestroy.
		mDatabaseHelper = DatabaseHelper.getHelper(getActivity(), DatabaseHelper.class);
	}

	@Override
	public void onDestroy() {
		// The helper is released and the field cleared before super.onDestroy. After this, any use
		// of the database from this fragment would fail on the null field.
		DatabaseHelper.releaseHelper();
		mDatabaseHelper = null;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must contain a CustomSearchView with id searchView, otherwise the cast or
		// setListener below fails.
		View view = inflater.inflate(R.layout.fragment_friend_search, container, false);

		mSearchView = (CustomSearchView) view.findViewById(R.id.searchView);
		mSearchView.setListener(this);

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// If resultCode OK, start new game flow was successful
		// we should close the search fragment
		if(requestCode == ActivityResult.CREATE_GAME && resultCode == Activity.RESULT_OK) {
			// Passes success on to whoever started the host activity.
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	@Override
	public void onSearchQuery(String query) {
		// The dialog cannot be cancelled, so the user cannot start a second search until the
		// callback dismisses it.
		final ProgressDialog progress_dialog = new ProgressDialog(getActivity());
		progress_dialog.setCancelable(false);
		progress_dialog.setMessage(getString(R.string.progress_dialog_searching));
		progress_dialog.show();

		// Clear previous search result
		DaoUtils.updateFieldOnAll(mDatabaseHelper, User.class, "isSearchResult", false);

		// Hidden up front and shown again only when the new search returns no ids.
		mNoResultsView.setVisibility(View.GONE);

		// Search for the new result using the service
		mUserService
			.search(getActivity(), mAuthenticationService.getSession(), query)
			.continueWith(new Continuation<List<Integer>, Void>() {
				// continueWith runs for both success and failure, and UI_THREAD_EXECUTOR makes it
				// safe to touch views here.
				@Override
				public Void then(Task<List<Integer>> task) throws Exception {
					// If the fragment is no longer attached, nothing is done and the dialog is not
					// dismissed.
					if(isAdded()) {
						progress_dialog.dismiss();
						if(task.isFaulted()) {
							ErrorDialogs.show(getActivity(), R.string.error_search_failed, task.getError());
						} else {
							List<Integer> resultIds = task.getResult();
							// An empty list still goes through markUsersAsSearchResult, which
							// rebuilds the adapter over zero flagged rows and so clears the old
							// list.
							if(resultIds.isEmpty()) {
								mNoResultsView.setVisibility(View.VISIBLE);
							}

							sLogger.debug(String.format("found %d users as search result", resultIds.size()));
							// Each id returned by the search is flagged as a result. Because all
							// flags were cleared before the search, the list shows only this
							// query's matches. For example, ids [3, 7] flag users 3 and 7, and the
							// adapter query then returns exactly those two.
							markUsersAsSearchResult(resultIds);
						}
					}
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Matches the ids against the _id column. The adapter has to be rebuilt afterwards because it
	 * is built over a prepared query and does not watch the table.
	 */
	private void markUsersAsSearchResult(List<Integer> resultIds) {
		// Update the search result flag on the users it returned
		DaoUtils.updateFieldForIds(mDatabaseHelper, User.class, resultIds.toArray(), "_id", "isSearchResult", true);
		updateList();
	}

	@Override
	public void addFriend(final User user) {
		// Unlike the search dialog, this one keeps the default cancelable setting, so the user can
		// dismiss it before the call completes.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.progress_dialog_adding_friend));
		dialog.show();

		mFriendService.add(getActivity(), mAuthenticationService.getSession(), user)
				.continueWith(new Continuation<Void, Void>() {
					@Override
					public Void then(Task<Void> task) throws Exception {
						if(isAdded()) {
							// On failure only the dialog and an error are shown. On success the
							// nickname is shown in a toast and the list is requeried.
							if(task.isFaulted()) {
								dialog.dismiss();
								ErrorDialogs.show(getActivity(), R.string.error_add_friend, task.getError());
							} else {
								String message = getString(R.string.friend_added, user.nickname);
								Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

								dialog.dismiss();
								// Rebuilds the adapter from the database so each row is drawn
								// again from the stored User data.
								updateList();
							}
						}
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}

	@Override
	public void playGame(User user) {
		Bundle arguments = new Bundle();
		// This key's text matches GameCategoryOptionFragment.Arguments.sOpponentUserId, which
		// reads the opponent id later in the flow.
		arguments.putInt("OPPONENT_USER_ID", user.id);

		Intent intent = SingleFragmentActionBarActivity_.intent(this)
				.fragmentClass(MultiplayerGameOptionsFragment_.class.getName())
				.fragmentArguments(arguments)
				.get();

		// The CREATE_GAME request code is what onActivityResult checks before closing this screen.
		startActivityForResult(intent, ActivityResult.CREATE_GAME);
	}

	@Override
	public void removeFriend(final User user) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.progress_dialog_removing_friend));
		dialog.show();

		mFriendService.remove(getActivity(), mAuthenticationService.getSession(), user)
				.continueWith(new Continuation<Void, Void>() {
					@Override
					public Void then(Task<Void> task) throws Exception {
						// Follows the same pattern as addFriend but without a toast. A failure
						// dismisses the dialog and shows an error, and a success dismisses it and
						// requeries the list.
						if(isAdded()) {
							if(task.isFaulted()) {
								dialog.dismiss();
								ErrorDialogs.show(getActivity(), R.string.error_remove_friend, task.getError());
							} else {
								// Refresh the adapter
								dialog.dismiss();
								updateList();
							}
						}
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Update the list with the data from the database
	 */
	private void updateList() {
		// Creates a new adapter on every call instead of updating the existing one. A SQLException
		// is only printed, and the previous adapter stays in place.
		try {
			Dao<User, Integer> dao = mDatabaseHelper.getDao(User.class);
			PreparedQuery<User> query = dao.queryBuilder().where().eq("isSearchResult", true).prepare();

			// The adapter gets this fragment as its listener, which is how row actions reach
			// addFriend, removeFriend and playGame.
			UserAdapter adapter = new UserAdapter(getActivity(), dao, query, this);
			setListAdapter(adapter);
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}
}
