/*
 * Runs the question screen of a game round: it loads the current round, sub-round and question,
 * builds answer models and hosts one play fragment at a time below a score header. initialize
 * loads the data in order and closes the screen with RESULT_CANCELED and an "error" extra at the
 * first missing item or query failure. Fragments get their state from the getters and are swapped
 * in through openFragment, which routes header-button clicks to the active fragment. Back
 * navigation stays blocked until a fragment enables it, and the sound pool lives from onCreate to
 * onDestroy.
 */
package nl.evvevex.psw.activities.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.obrorex.codex.audio.SoundPool;
import nl.obrorex.codex.audio.volumeprovider.PreferenceVolumeProvider;
import nl.obrorex.codex.audio.volumeprovider.VolumeProvider;
import nl.evvevex.psw.R;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.Play;
import nl.evvevex.psw.data.sqlite.models.game.Question;
import nl.evvevex.psw.data.sqlite.models.game.Round;
import nl.evvevex.psw.data.sqlite.models.game.SubRound;
import nl.evvevex.psw.fragments.game.play.GamePlayActivityFragment;
import nl.evvevex.psw.fragments.game.play.PlayFragment;
import nl.evvevex.psw.fragments.game.play.PlayFragment_;
import nl.evvevex.psw.utils.GameStateUtils;
import nl.evvevex.psw.utils.localization.ComscoreLocalizer;
import nl.evvevex.psw.views.score.GamePlayScoreHeaderView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

@EActivity(R.layout.activity_game_play)
public class GamePlayActivity extends GameActivity {

	// Interfaces
	public interface Listener {
		void onClickHeaderButton(Button button);
	}

	/**
	 * Pairs one answer text with its original position so the list can be shuffled for display and
	 * still be scored.
	 */
	public class Answer {
		public final int modelIndex; // Original index in the collection
		public int mappedQuestion;   // Mapped question index, assigned during play
		public final String answer;

		public Answer(final String answer, final int modelIndex) {
			// -1 means not yet placed; since modelIndex is never negative, an unplaced answer is
			// never right.
			mappedQuestion = -1;

			this.answer = answer;
			this.modelIndex = modelIndex;
		}

		public boolean isRight() {
			// An answer is right when it was placed on the question at its own original index;
			// modelIndex 2 mapped to 2 is right, mapped to 0 is wrong.
			return modelIndex == mappedQuestion;
		}
	}

	// Data
	private Play mPlay;
	private Round mRound;
	private SubRound mSubRound;
	private Question mQuestion;
	private List<Pair<String, String>> mQuestionAnswerPairs;
	private List<Answer> mAnswers;

	// Injected components
	@Pref
	protected Preferences_ mPreferences;

	protected SoundPool mSoundPool;

	@ViewById(R.id.game_play_score_header)
	protected GamePlayScoreHeaderView mScoreHeader;

	@ViewById(R.id.button_animation_view)
	protected View mButtonAnimationView;

	@OrmLiteDao(helper = DatabaseHelper.class)
	protected Dao<Question, Integer> mQuestionDao;

	@OrmLiteDao(helper = DatabaseHelper.class)
	protected Dao<SubRound, Integer> mSubRoundDao;

	// State
	private boolean mAllowBackNavigation;

	// Current fragment
	protected GamePlayActivityFragment mPlayFragment;

	// Lifecycle
	public GamePlayActivity() {
		// Room for six answers is reserved up front; the list still grows if a question has more
		// pairs.
		mAnswers = new ArrayList<>(6);
		mAllowBackNavigation = false;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Android needs window features requested before any content is set, so this call comes
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);

		// Back navigation is disabled initially
		setBackNavigationEnabled(false);

		// Create sound pool
		mSoundPool = new SoundPool(this, 2, R.raw.sfx_tick, R.raw.sfx_joker, R.raw.sfx_true, R.raw.sfx_false, R.raw.sfx_timeup);
		// Playback volume follows the stored audio-volume preference.
		final VolumeProvider volumeProvider = new PreferenceVolumeProvider(mPreferences.audioVolume());
		mSoundPool.setVolumeProvider(volumeProvider);
	}

	@Override
	public void onDestroy() {
		// Frees the loaded sounds before the activity is torn down.
		mSoundPool.release();
		super.onDestroy();
	}

	public void setBackNavigationEnabled(final boolean enabled) {
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(enabled);
			actionBar.setDisplayShowHomeEnabled(enabled);
			actionBar.setDisplayHomeAsUpEnabled(enabled);
		}
		// This flag controls both the action-bar up button and the hardware back key in
		// onBackPressed.
		mAllowBackNavigation = enabled;
	}

	@Override
	public void onBackPressed() {
		// While back navigation is disabled, a back press is ignored.
		if (mAllowBackNavigation) {
			super.onBackPressed();
		}
	}

	@AfterViews
	public void initialize() {
		final Game game = getGame();
		mRound = game.getCurrentRound();

		if (mRound == null) {
			setResult(RESULT_CANCELED, new Intent().putExtra("error", "no round data"));
			finish();
		} else {
			try {
				// The round hands over only a sub-round reference, so it is queried by id to get
				// the full row; this throws if the round has no current sub-round.
				mSubRound = mSubRoundDao.queryForId(mRound.getCurrentSubRound().id);
			} catch (SQLException exception) {
				exception.printStackTrace();
				setResult(RESULT_CANCELED, new Intent().putExtra("error", "subround query error"));
				finish();
				return;
			}
			if (mSubRound == null) {
				setResult(RESULT_CANCELED, new Intent().putExtra("error", "no subround data"));
				finish();
			} else {
				// Get our current play
				mPlay = GameStateUtils.getCurrentPlay(getDatabaseHelper(), game, getPlayerType());

				// Set up the score header
				mScoreHeader.setJokers(game);
				// The header starts at question 1, with the round's remaining time on its timer.
				mScoreHeader.setQuestion(1);
				mScoreHeader.setTimer(mRound.time_left);
				// This listener is replaced by onAfterFragmentOpened; both forward to whichever
				// fragment is active.
				mScoreHeader.getButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						mPlayFragment.onClickHeaderButton(mScoreHeader.getButton());
					}
				});

				// Retrieve the question
				try {
					mQuestion = mQuestionDao.queryForId(mSubRound.question.id);

					final ActionBar actionBar = getSupportActionBar();
					// The title is set only when the question loaded; a null question closes the
					// screen just below.
					if (actionBar != null && mQuestion != null) {
						actionBar.setTitle(mQuestion.description);
					}

					if (mQuestion == null) {
						setResult(RESULT_CANCELED, new Intent().putExtra("error", "no question data"));
						finish();
						return;
					}

					// Retrieve the question/answer pairs and create the models
					mQuestionAnswerPairs = mQuestion.getQuestionAnswerPairs();

					// Each answer keeps the index of its pair, so the original order can be
					// recovered after shuffling.
					for (int i = 0; i < mQuestionAnswerPairs.size(); ++i) {
						final Answer answer = new Answer(mQuestionAnswerPairs.get(i).second, i);
						mAnswers.add(answer);
					}

					// Answers are shuffled for a logged-in user who is not an administrator, or
					// for anyone when the shuffle preference is on; administrators therefore see
					// the stored order unless they turn the preference on.
					if ((getLoginService().getUser() != null && User.Role.ADMINISTRATOR.equals(getLoginService().getUser().role) == false) || mPreferences.shuffleQuestions().get()) {
						Collections.shuffle(mAnswers);
					}
				} catch (final SQLException exception) {
					// After a query failure the answer list may be partly or fully empty, so the
					// screen closes as it does for a failed sub-round query.
					exception.printStackTrace();
					setResult(RESULT_CANCELED, new Intent().putExtra("error", "question query error"));
					finish();
					return;
				}

				// The first fragment is added, not replaced, since the container is still empty;
				// later fragments go through openFragment.
				final PlayFragment fragment = PlayFragment_.builder().build();

				final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_enter_pop, R.anim.fragment_exit_pop);
				transaction.add(R.id.fragment_container, fragment);
				transaction.commit();

				onAfterFragmentOpened(fragment);
			}
		}
	}

	// Public API
	public void openFragment(final GamePlayActivityFragment fragment) {

		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_enter_pop, R.anim.fragment_exit_pop);
		// Replace, unlike add, removes the fragment currently in the container.
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();

		onAfterFragmentOpened(fragment);
	}

	/**
	 * Must run for every fragment shown, because header clicks reach only the fragment stored
	 * here.
	 */
	private void onAfterFragmentOpened(final GamePlayActivityFragment fragment) {
		// Assign new active fragment
		mPlayFragment = fragment;

		// Update the header button listener to forward events to the new active fragment
		mScoreHeader.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mPlayFragment.onClickHeaderButton(mScoreHeader.getButton());
			}
		});
	}

	// Getters
	public Round getRound() {
		return mRound;
	}

	public SubRound getSubRound() {
		return mSubRound;
	}

	public Play getPlay() {
		return mPlay;
	}

	public Question getQuestion() {
		return mQuestion;
	}

	public List<Pair<String, String>> getQuestionAnswerPairs() {
		return mQuestionAnswerPairs;
	}

	public List<Answer> getAnswers() {
		return mAnswers;
	}

	public Answer getAnswerForQuestionIndex(final int questionIndex) {
		// A linear search by original index; returns null when no answer has that index.
		Answer answerForQuestionIndex = null;
		for (final Answer answer : getAnswers()) {
			if (answer.modelIndex == questionIndex) {
				answerForQuestionIndex = answer;
				break;
			}
		}
		return answerForQuestionIndex;
	}

	public Answer getAnswerForMappedQuestionIndex(final int questionIndex) {
		// Finds the answer placed on a question; passing -1 returns the first answer not yet
		// placed, and the result is null if none matches.
		Answer answerForQuestionIndex = null;
		for (final Answer answer : getAnswers()) {
			if (answer.mappedQuestion == questionIndex) {
				answerForQuestionIndex = answer;
				break;
			}
		}
		return answerForQuestionIndex;
	}

	public int getViewIndexForAnswer(final Answer answer) {
		// Returns the answer's position in the displayed, possibly shuffled, list; if the order is
		// model indexes 2, 0, 1, the answer with index 0 gives 1, and -1 if absent.
		int result = -1;
		for (int i = 0; i < mAnswers.size(); ++i) {
			if (mAnswers.get(i).modelIndex == answer.modelIndex) {
				result = i;
				break;
			}
		}
		return result;
	}

	public GamePlayScoreHeaderView getScoreHeaderView() {
		return mScoreHeader;
	}

	public View getButtonAnimationView() {
		return mButtonAnimationView;
	}

	public SoundPool getSoundPool() {
		return mSoundPool;
	}

	// Localization
	@Override
	public String getTrackableIdentifier() {
		final Game game = getGame();
		final String gameType = ComscoreLocalizer.getGameType(game);

		// With a game-type string "x", round 2 and sub-round 3, this gives "x.r2.v3.vraagscherm";
		// mRound must be set, so initialize has to have found a round.
		return String.format("%s.r%d.v%d.vraagscherm", gameType, game.getCurrentRoundSafe(), mRound.getCurrentSubRoundSafe());
	}
}
