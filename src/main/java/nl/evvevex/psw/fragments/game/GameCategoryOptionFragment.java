/*
 * Final step of setting up a multiplayer game, where the chosen category completes the new match
 * request. It reads the opponent id, round count and difficulty from the fragment arguments and
 * finishes the activity if any of them is missing. It then lists the locally stored categories by
 * ascending id. Picking one asks GameService to create the game and, on success, finishes the host
 * with RESULT_OK. Unlike GameCategoryListFragment, it never fetches categories when the table is
 * empty.
 */
package nl.evvevex.psw.fragments.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

import nl.obrorex.codex.adapters.adapterview.OrmliteAdapter;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.evvevex.psw.R;
import nl.evvevex.psw.adapters.GameCategoryAdapter;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.game.Category;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.fragments.LoginFragment;
import nl.evvevex.psw.services.GameService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A fragment that shows the category selection part of the multiplayer flow
 */
@EFragment(R.layout.fragment_game_category_list)
public class GameCategoryOptionFragment extends LoginFragment implements GameCategoryAdapter.ActionListener {

	/**
	 * Logs under MultiplayerGameOptionsFragment's class name, not this class.
	 */
	private static final Logger sLogger = LoggerFactory.getLogger(MultiplayerGameOptionsFragment.class);

	/**
	 * The values -1, -1 and null mean the argument was missing.
	 */
	private int mOpponentId;
	private int mNumberRounds;
	private Game.Difficulty mDifficulty;

	@ViewById(R.id.list)
	protected ListView mListView;

	@OrmLiteDao(helper = DatabaseHelper.class)
	protected Dao<Category, Integer> mCategoryDao;

	private OrmliteAdapter<Category> mAdapter;

	@Bean
	protected GameService mGameService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retrieve all necessary data for a new match call
		Bundle args = getArguments();
		// When a key is absent getInt returns -1, which the check below treats as missing.
		mOpponentId = args.getInt(Arguments.sOpponentUserId, -1);
		mNumberRounds = args.getInt(Arguments.sNumberRounds, -1);
		mDifficulty = (Game.Difficulty) args.getSerializable(Arguments.sDifficulty);

		// Missing any one of the three values ends the activity, because the create request needs
		// all of them.
		if(mNumberRounds == -1 || mOpponentId == -1 || mDifficulty == null) {
			sLogger.error("missing arguments");
			getActivity().finish();
		}
	}

	@AfterViews
	public void initializeListView() {
		try {
			// Reads only stored rows. With an empty table the list simply stays empty.
			PreparedQuery<Category> query = mCategoryDao.queryBuilder().orderBy("_id", true).prepare();
			mAdapter = new GameCategoryAdapter(getActivity(), mCategoryDao, query, this);
			mListView.setAdapter(mAdapter);
			mAdapter.updateCursor();
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void selectCategory(Category category) {
		final ProgressDialog progress_dialog = new ProgressDialog(getActivity());
		progress_dialog.setMessage(getString(R.string.progress_dialog_new_game));
		progress_dialog.show();

		// The session comes from the inherited authentication service. The other values were
		// captured from the arguments in onCreate.
		mGameService.createMultiplayer(mAuthenticationService.getSession(), mOpponentId, category.id, mNumberRounds, mDifficulty)
			.continueWith(new Continuation<Integer, Void>() {
				@Override
				public Void then(Task<Integer> task) throws Exception {
					if(isAdded()) {
						// Closes the dialog before either outcome is handled.
						progress_dialog.cancel();

						// If we have no exception then we have a result
						if(task.getResult() != null) {
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						} else if(task.isFaulted()) {
							ErrorDialogs.show(getActivity(), R.string.error_create_game_failed, task.getError());
						}
					}
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Holder class for the argument keys that this fragment uses
	 */
	public static class Arguments {
		/**
		 * Holds the argument keys. OPPONENT_USER_ID is the same text FriendSearchFragment.playGame
		 * stores, so the opponent id set there can be read here.
		 */
		public static final String sOpponentUserId = "OPPONENT_USER_ID";
		public static final String sNumberRounds = "NUMBER_ROUNDS";
		public static final String sDifficulty = "DIFFICULTY";
	}
}
