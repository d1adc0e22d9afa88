/*
 * Shows the game categories stored in the local database so the player can pick one for the
 * current game. If the category table is empty, the categories are first fetched through
 * GameService, and the list is built only after that succeeds. Picking a category sends the
 * selection for the host activity's game. It then opens GamePlayActivity for result and sends an
 * analytics event built from the category name. The play activity's result is handed unchanged to
 * the host activity, which then finishes.
 */
package nl.evvevex.psw.fragments.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

import nl.obrorex.codex.adapters.adapterview.OrmliteAdapter;
import nl.obrorex.codex.views.dialogs.Dialogs;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.comscore.event.ComScoreEventType;
import nl.evvevex.psw.R;
import nl.evvevex.psw.ActivityResult;
import nl.evvevex.psw.activities.game.GamePlayActivity_;
import nl.evvevex.psw.adapters.GameCategoryAdapter;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.game.Category;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.services.GameService;
import nl.evvevex.psw.utils.GameStateUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

/**
 * A Fragment that shows a list of all categories, a player should choose from
 * to play in the game
 */
@EFragment(R.layout.fragment_game_category_list)
public class GameCategoryListFragment extends GameFragment implements GameCategoryAdapter.ActionListener {

	/**
	 * Bound by the subclass once the view exists, before initializeListView is called.
	 */
	@ViewById(R.id.list)
	protected ListView mListView;

	/**
	 * Supplied by the subclass from the DatabaseHelper it opens in onCreate.
	 */
	@OrmLiteDao(helper = DatabaseHelper.class)
	protected Dao<Category, Integer> mCategoryDao;

	private OrmliteAdapter<Category> mAdapter;

	@Bean
	protected GameService mGameService;

	/**
	 * Prefix joined with the cleaned category name to form the analytics event name.
	 */
	private static final String COM_SCORE_EVENT_PREFIX = "categoriekeuze.";

	/**
	 * Runs after the views are bound. With zero stored categories it fetches them first, and with
	 * one or more it builds the list straight from the database.
	 */
	@AfterViews
	public void initializeListView() {
		try {
			if(mCategoryDao.countOf() == 0) {
				updateCategories();
			} else {
				updateListAdapter();
			}
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}

	private void updateListAdapter() {
		try {
			// Sorts categories by ascending _id so they keep a stable order.
			PreparedQuery<Category> query = mCategoryDao.queryBuilder().orderBy("_id", true).prepare();
			mAdapter = new GameCategoryAdapter(getActivity(), mCategoryDao, query, this);
			mListView.setAdapter(mAdapter);
			// Loads the query's rows into the adapter. Without this step the list would be empty.
			mAdapter.updateCursor();
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only called when no categories are stored. Failure therefore leaves nothing to choose from,
	 * and the error dialog's OK and cancel paths both finish the host with RESULT_CANCELED.
	 */
	private void updateCategories() {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setCancelable(false);
		dialog.setMessage(getString(R.string.progress_dialog_retrieving_categories));
		dialog.show();

		mGameService.updateCategories(getActivity()).continueWith(new Continuation<List<Integer>, Void>() {
			@Override
			public Void then(Task<List<Integer>> task) throws Exception {
				// Skipped entirely if the fragment was detached while the request ran.
				if(isAdded()) {
					dialog.dismiss();
					if(task.isFaulted()) {
						Dialogs
							.create(getActivity(), R.string.error_update_categories_exit)
							.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									getActivity().setResult(Activity.RESULT_CANCELED);
									getActivity().finish();
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialogInterface) {
									getActivity().setResult(Activity.RESULT_CANCELED);
									getActivity().finish();
								}
							})
							.create()
							.show();
					} else {
						// Builds the list from the rows that updateCategories has just stored.
						updateListAdapter();
					}
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	@Override
	public void selectCategory(final Category category) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setCancelable(false);
		dialog.setMessage(getString(R.string.progress_dialog_selecting_category));
		dialog.show();

		// The session and game come from inherited accessors. The request needs the id of the host
		// activity's current game and the chosen category's id.
		mGameService.selectCategory(getLoginService().getSession(), getGameActivity().getGame().id, category.id)
			.continueWith(new Continuation<Integer, Void>() {
				@Override
				public Void then(Task<Integer> task) throws Exception {
					if(isAdded()) {
						dialog.dismiss();
						if(task.isFaulted()) {
							ErrorDialogs.show(getActivity(), R.string.error_selecting_category, task.getError());
						} else {
							Game game = getGameActivity().getGame();
							// The theme is derived from the game's state and passed to the play
							// screen.
							int theme = GameStateUtils.getTheme(game);
							Intent intent = GamePlayActivity_.intent(getActivity())
								.gameId(game.id)
								.theme(theme)
								.get();
							startActivityForResult(intent, ActivityResult.PLAY_GAME);
							// Sets OK now, but onActivityResult later replaces it with the play
							// screen's result.
							getActivity().setResult(Activity.RESULT_OK);
						}
					}
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR);

		// Sent right away, whether or not the selection request later succeeds. For example,
		// "Sport & Spel" becomes "sportspel", giving the event name "categoriekeuze.sportspel".
		String comScoreEvent = getCategoryComScoreEvent(category.name);
		mComScoreService.event(ComScoreEventType.HIDDEN).setName(COM_SCORE_EVENT_PREFIX.concat(comScoreEvent)).send();
	}

	private String getCategoryComScoreEvent(String name) {
		// Strip ampersands and whitespace
		return name.replace("&", "").replaceAll("\\s", "").toLowerCase().trim();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards any result code, including a cancel, together with its data, then closes the
		// host.
		if(requestCode == ActivityResult.PLAY_GAME) {
			getActivity().setResult(resultCode, data);
			getActivity().finish();
		}
	}

	@Override
	public String getTrackableIdentifier() {
		// For a tournament whose getCurrentRoundSafe is 2, the identifier is
		// "toernooi.r3.categoriekeuze". Any type other than singleplayer or tournament uses the
		// "spel" form.
		Game.Type game_type = getGameActivity().getGame().type;
		if(Game.Type.SINGLEPLAYER.equals(game_type)) {
			return "singlespel.categoriekeuze";
		} else if(Game.Type.TOURNAMENT.equals(game_type)) {
			return String.format("toernooi.r%d.categoriekeuze", getGameActivity().getGame().getCurrentRoundSafe() + 1);
		} else {
			return String.format("spel.r%d.categoriekeuze", getGameActivity().getGame().getCurrentRoundSafe() + 1);
		}
	}
}
