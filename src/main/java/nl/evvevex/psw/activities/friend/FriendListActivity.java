/*
 * Shows the friend list fragment under a search bar that acts as a button, since tapping it opens
 * friend search for a result. A successful search result is passed straight back to this screen's
 * caller, and any other return from search reloads the list. Every activity result is also handed
 * to the Facebook callback manager that the fragment holds.
 */
package nl.evvevex.psw.activities.friend;

import android.content.Intent;

import com.facebook.CallbackManager;

import nl.evvevex.psw.ActivityResult;
import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.LoginActivity;
import nl.evvevex.psw.fragments.friend.FriendListFragment;
import nl.evvevex.psw.views.CustomSearchView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_friend_list)
public class FriendListActivity extends LoginActivity
{
	// FIELDS

	@FragmentById(R.id.fragment_friend_list)
	protected FriendListFragment mFriendListFragment;

	/**
	 * Chooses the tracking identifier; it stays null when the caller passes no mode, and
	 * getTrackableIdentifier then returns null.
	 */
	@Extra
	public Mode mode;

	@ViewById(R.id.searchView)
	protected CustomSearchView mSearchView;

	// METHODS

	public enum Mode
	{
		MANAGE_FRIENDS,
		PLAY_WITH_FRIENDS
	}

	@AfterViews
	public void onAfterViews()
	{
		// With the text field unfocusable, a tap does not open the keyboard, so it reaches
		// onClickSearch instead.
		mSearchView.getEditText().setFocusable(false);
	}

	@Click(R.id.searchView)
	protected void onClickSearch()
	{
		FriendSearchActivity_.intent(this).startForResult(ActivityResult.SEARCH_FRIEND);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// notify facebook SDK of activity results:
		CallbackManager callbackManager = mFriendListFragment.getFacebookCallbackManager();
		// The fragment may return no Facebook callback manager; in that case only the search
		// handling below runs.
		if (callbackManager != null)
		{
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}

		// handle others:
		if (requestCode == ActivityResult.SEARCH_FRIEND) // result from FriendSearchActivity
		{
			if (resultCode == RESULT_OK)
			{
				// cascade FriendListActivity:
				setResult(RESULT_OK, data);
				finish();
			}
			else
			{
				// Any non-OK return, such as backing out of search, reloads the list because
				// friends may have changed while searching.
				mFriendListFragment.reloadData();
			}
		}
	}

	@Override
	public String getTrackableIdentifier()
	{
		// A null mode matches neither constant and yields null.
		return Mode.MANAGE_FRIENDS.equals(mode) ? "instellingen.vriendenbeheer"
				: Mode.PLAY_WITH_FRIENDS.equals(mode) ? "spel.vriendenlijst" : null;
	}
}
