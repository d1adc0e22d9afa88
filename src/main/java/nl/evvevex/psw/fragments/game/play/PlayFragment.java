/*
 * Runs one round of the matching game, in which the player assigns each answer to a question. Once
 * the views load, it builds one button per answer and starts a 10-second countdown, polled every
 * 50 ms, that begins play unless the header button begins it first. Starting play marks the play
 * as played, arms the round timer and a 200 ms timer display, and steps through questions: a tap
 * maps an answer to the shown question, and a left swipe or the next arrow skips. When no open
 * question remains, taps swap two answers' mappings instead. Stopping, by the header button or by
 * timeout, freezes the clock, can ask for jokers, saves and sends the play, and then opens the
 * result fragment.
 */
package nl.evvevex.psw.fragments.game.play;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.obrorex.codex.units.AndroidUnitConverter;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.game.GamePlayActivity;
import nl.evvevex.psw.animations.SingleFlashAlphaAnimation;
import nl.evvevex.psw.animations.ViewAnimationDuration;
import nl.evvevex.psw.data.RemoteConfigurationProvider;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.GameSettings;
import nl.evvevex.psw.data.sqlite.models.game.Play;
import nl.evvevex.psw.data.web.RequestException;
import nl.evvevex.psw.services.GameService;
import nl.evvevex.psw.utils.OnSwipeTouchListener;
import nl.evvevex.psw.views.dialogs.JokerSelectionDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.fragment_game_play_selection)
public class PlayFragment extends GamePlayActivityFragment {
    private static final Logger sLogger = LoggerFactory.getLogger(PlayFragment.class);

    /**
     * Delay in milliseconds before play starts on its own, and also the length of the header's
     * fill animation that shows this countdown.
     */
    private static final long sProgressLimit = 10000L;
    private static final int sTimerViewUpdateInterval = 200;
    /**
     * The header button is disabled for this many milliseconds after play starts, so a quick
     * second tap cannot reach the PLAYING case and stop the round at once.
     */
    private static final int sHeaderButtonDisableTime = 2000;

    @Bean
    protected GameService mGameService;
    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<Play, Integer> mPlayDao;
    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<Game, Integer> mGameDao;
    @ViewById(R.id.question_container)
    protected ViewGroup mQuestionContainer;
    @ViewById(R.id.answer_container)
    protected LinearLayout mAnswerContainer;
    @ViewById(R.id.question)
    protected TextView mQuestion;
    @ViewById(R.id.next_imageview)
    protected ImageView mNextImageView;
    private Date mProgressStart;
    /**
     * Set when play starts. getTimeLeft reads it without a null check, so getTimeLeft must not run
     * before startPlayState has set it.
     */
    private Date mPlayTimerStart;
    /**
     * Null while playing, so time left keeps falling. It is set on stop, so every later
     * getTimeLeft call returns the same frozen value.
     */
    private Date mPlayTimerStop;
    /**
     * Kept in the same order as activity.getAnswers(), so position i names both the button and its
     * answer.
     */
    private List<Button> mAnswerButtons = new ArrayList<Button>(6);
    private State mState = State.INTRODUCTION;
    /**
     * -1 means no question is selected. That switches answer taps into swap mode, and it makes the
     * first search start at index 0.
     */
    private int mCurrentQuestionIndex = -1;
    /**
     * Index of the first answer picked for a swap, or -1 when no swap is pending.
     */
    private int mSwapSelect = -1;
    /**
     * Ensures the looping tick sound starts at most once. stopPlayState stops it.
     */
    private boolean mIsTickSoundPlaying = false;
    private Handler mHeaderButtonEnableHandler = new Handler();
    private Runnable mHeaderButtonEnableRunnable = new Runnable() {
        @Override
        public void run() {
            PlayFragment.this.getGamePlayActivity().getScoreHeaderView().getButton().setEnabled(true);
        }
    };
    private Handler mPlayTimerLogicHandler = new Handler();
    /**
     * Runs when the round's time is up: it plays the time-up sound and then stops the round, as
     * the stop button would.
     */
    private Runnable mPlayTimerLogicRunnable = new Runnable() {
        @Override
        public void run() {
            PlayFragment.this.getSoundPool().play(R.raw.sfx_timeup);
            PlayFragment.this.stopPlayState();
        }
    };
    private Handler mPlayTimerViewHandler = new Handler();
    /**
     * Reposts itself every 200 ms until stopPlayState or onDetach removes it.
     */
    private Runnable mPlayTimerViewRunnable = new Runnable() {
        @Override
        public void run() {
            PlayFragment.this.getGamePlayActivity().getScoreHeaderView().setTimer(PlayFragment.this.getTimeLeft());
            PlayFragment.this.mPlayTimerViewHandler.postDelayed(PlayFragment.this.mPlayTimerViewRunnable, sTimerViewUpdateInterval);
        }
    };
    private Handler mProgressHandler = new Handler();
    /**
     * Elapsed time is capped at 10000 ms and divided by 10000, so the ratio reaches 1f only after
     * the full limit. For example, 4000 ms gives 0.4, so the check repeats in 50 ms, while 12000
     * ms is capped to 1f and starts play. startPlayState removes any repost still pending.
     */
    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            final long now = new Date().getTime();
            if (Math.min(now - mProgressStart.getTime(), sProgressLimit) / ((float) sProgressLimit) == 1f)
                PlayFragment.this.startPlayState();
            else
                PlayFragment.this.mProgressHandler.postDelayed(mProgressRunnable, 50);
        }
    };

    @Click(R.id.next_imageview)
    protected void onClickNext() {
        this.setSelectedQuestion(this.getNextQuestionIndex());
    }

    @AfterViews
    protected void onAfterViews() {
        // The next arrow stays hidden until play starts, and it is hidden again whenever no
        // question is left to show.
        mNextImageView.setVisibility(View.GONE);
        // Only a left swipe does anything. It acts like the next arrow.
        mQuestionContainer.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeLeft() {
                setSelectedQuestion(getNextQuestionIndex());
            }

            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeBottom() {
            }
        });
    }

    /**
     * Shows the activity's progress bar during the countdown. startPlayState and onDetach hide it
     * again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.getGamePlayActivity().setSupportProgressBarVisibility(true);
    }

    /**
     * Removes all four pending callbacks, because each one calls getGamePlayActivity, which throws
     * once the fragment is detached.
     */
    @Override
    public void onDetach() {
        this.getGamePlayActivity().setSupportProgressBarVisibility(false);
        mProgressHandler.removeCallbacks(mProgressRunnable);
        mPlayTimerViewHandler.removeCallbacks(mPlayTimerViewRunnable);
        mPlayTimerLogicHandler.removeCallbacks(mPlayTimerLogicRunnable);
        mHeaderButtonEnableHandler.removeCallbacks(mHeaderButtonEnableRunnable);
        super.onDetach();
    }

    /**
     * Shows the main question and adds one button per answer. All the buttons share one
     * LayoutParams with 8 dp side margins and a 4 dp bottom margin. Then the method paints the
     * INTRODUCTION state and starts the countdown.
     */
    @AfterViews
    public void initialize() {
        final GamePlayActivity activity = this.getGamePlayActivity();

        mQuestion.setText(activity.getQuestion().mainquestion);

        final LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int margin_vertical = AndroidUnitConverter.getPixelsFromDips(this.getActivity(), 4f);
        final int margin_horizontal = AndroidUnitConverter.getPixelsFromDips(this.getActivity(), 8f);
        layout_params.setMargins(margin_horizontal, 0, margin_horizontal, margin_vertical);
        for (GamePlayActivity.Answer answer : activity.getAnswers()) {
            final Button button = new Button(activity);
            button.setMinHeight(AndroidUnitConverter.getPixelsFromDips(this.getActivity(), 50f));
            button.setLayoutParams(layout_params);
            button.setText(answer.answer);
            button.setBackgroundResource(R.drawable.button_game_answer_normal);
            button.setAllCaps(false);

            mAnswerButtons.add(button);
            mAnswerContainer.addView(button);
        }

        update();

        queueAutoPlay();
    }

    /**
     * Records the start time and runs the poll once right away; the poll reposts itself from then
     * on. It also scales the activity's animation view from zero to full width over 10 s, pivoting
     * on its left edge, as a visible countdown.
     */
    private void queueAutoPlay() {
        mProgressStart = new Date();
        mProgressRunnable.run();

        ScaleAnimation animation = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(sProgressLimit);
        this.getGamePlayActivity().getButtonAnimationView().setVisibility(View.VISIBLE);
        this.getGamePlayActivity().getButtonAnimationView().startAnimation(animation);
    }

    @Override
    public void onClickHeaderButton(Button button) {
        // INTRODUCTION starts play early and PLAYING stops it. FINISHED is ignored, and update
        // also disables the button in that state.
        switch (mState) {
            case INTRODUCTION:
                this.startPlayState();
                break;
            case PLAYING:
                this.stopPlayState();
                break;
        }
    }

    /**
     * Ends and hides the countdown animation, then disables the header button and posts its
     * re-enable 2 s later.
     */
    private void disableHeaderButton() {
        this.getGamePlayActivity().getButtonAnimationView().clearAnimation();
        this.getGamePlayActivity().getButtonAnimationView().setVisibility(View.INVISIBLE);
        this.getGamePlayActivity().getScoreHeaderView().getButton().setEnabled(false);
        mHeaderButtonEnableHandler.postDelayed(mHeaderButtonEnableRunnable, sHeaderButtonDisableTime);
    }

    /**
     * Scans circularly from the index after the current one and returns the first index for which
     * the activity reports no mapped answer, or -1 if there is none. For example, with 4 answers
     * and current index 2, it checks 3, 0, 1 and 2. The answer count also serves as the question
     * count, so the two lists are taken to be the same length.
     */
    private int getNextQuestionIndex() {
        final GamePlayActivity activity = this.getGamePlayActivity();
        int index = -1;
        int from_index = mCurrentQuestionIndex + 1;
        int to_index = from_index + activity.getAnswers().size();
        for (int i = from_index; i < to_index; i++) {
            int mod_index = i % activity.getAnswers().size();
            if (activity.getAnswerForMappedQuestionIndex(mod_index) == null) {
                index = mod_index;
                break;
            }
        }
        return index;
    }

    private void setSelectedQuestion(int questionModelIndex) {
        mCurrentQuestionIndex = questionModelIndex;
        this.showQuestion(mCurrentQuestionIndex);
    }

    /**
     * With an index, it shows that pair's first string and the 1-based question number in the
     * header. With -1, it enters switching mode: the tick starts the first time, a switching text
     * appears and the next arrow is hidden.
     */
    private void showQuestion(int questionModelIndex) {
        if (questionModelIndex != -1) {
            final Pair<String, String> qa = this.getGamePlayActivity().getQuestionAnswerPairs().get(questionModelIndex);
            mQuestion.setText(qa.first);
            this.getGamePlayActivity().getScoreHeaderView().setQuestion(questionModelIndex + 1);
        } else {
            if (!mIsTickSoundPlaying) {
                mIsTickSoundPlaying = true;

                this.getSoundPool().playBuilder(R.raw.sfx_tick).setLooping(-1).build();
            }

            mQuestion.setText(R.string.game_play_switching);
            mNextImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Can be reached from the header tap or from the countdown. Disabling the header button first
     * covers both paths.
     */
    private void startPlayState() {
        disableHeaderButton();

        try {
            mNextImageView.setVisibility(View.VISIBLE);

            final GamePlayActivity activity = this.getGamePlayActivity();
            final Play play = this.getGamePlayActivity().getPlay();
            // Without a play, the activity closes as cancelled with an error extra, and no timers
            // are started.
            if (play == null) {
                sLogger.error("current Play not found");

                activity.setResult(Activity.RESULT_CANCELED, new Intent().putExtra("error", "current Play not found"));
                activity.finish();
            } else {
                // The start time must be set before play.time is computed below, because
                // getTimeLeft reads it.
                mPlayTimerStart = new Date();
                mPlayTimerStop = null;

                // Removes the countdown poll, so an early header start is not followed by a second
                // start when the 10 s have passed.
                mProgressHandler.removeCallbacks(mProgressRunnable);
                this.getGamePlayActivity().setSupportProgressBarVisibility(false);

                mState = State.PLAYING;

                // time_left is in seconds. For example, 60 arms the timeout for 60000 ms.
                final long millis_to_end = activity.getRound().time_left * 1000;
                mPlayTimerLogicHandler.postDelayed(mPlayTimerLogicRunnable, millis_to_end);
                mPlayTimerViewHandler.postDelayed(mPlayTimerViewRunnable, sTimerViewUpdateInterval);

                // Saves the play as played with nearly the whole round's time left, before any
                // answer is given.
                play.setDao(mPlayDao);
                play.played = true;
                play.time = this.getTimeLeft();
                play.update();

                this.update();

                // Selects the first open question, which is index 0 when none is mapped yet.
                setSelectedQuestion(getNextQuestionIndex());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // The round cannot be played without its play saved, so the screen closes as it does
            // without a play.
            this.getGamePlayActivity().setResult(Activity.RESULT_CANCELED, new Intent().putExtra("error", "play update error"));
            this.getGamePlayActivity().finish();
        }
    }

    private void stopPlayState() {
        // Stops the tick even if it never started. Freezing the stop time below makes the dialog,
        // the submit and any retries all use the same time left.
        this.getSoundPool().stop(R.raw.sfx_tick);

        mNextImageView.setVisibility(View.GONE);

        mPlayTimerViewHandler.removeCallbacks(mPlayTimerViewRunnable);
        mPlayTimerLogicHandler.removeCallbacks(mPlayTimerLogicRunnable);
        mPlayTimerStop = new Date();

        mState = State.FINISHED;

        this.update();

        final GamePlayActivity activity = this.getGamePlayActivity();
        final Game game = activity.getGame();

        // Single-player and demo games ask for jokers, with the seconds left rounded down; for
        // example, 12.7 becomes 12. Other game types submit at once with 0 jokers.
        if (Game.Type.SINGLEPLAYER.equals(game.type) || Game.Type.DEMO.equals(game.type)) {
            final GameSettings settings = RemoteConfigurationProvider.getConfiguration().game_settings;
            final JokerSelectionDialog.Listener listener = new JokerSelectionDialog.Listener() {
                @Override
                public void onJokersSelected(int jokers) {
                    PlayFragment.this.submitGame(jokers);
                }
            };
            final JokerSelectionDialog dialog = new JokerSelectionDialog(activity,
                    game.getCurrentRoundSafe(),
                    activity.getRound(),
                    game.numberrounds,
                    6,
                    game.getJokersSafe(),
                    (int) Math.floor(this.getTimeLeft()),
                    settings,
                    listener);
            dialog.show();
        } else
            this.submitGame(0);
    }

    private void continueToResult() {
        final PlayResultFragment fragment = PlayResultFragment_.builder().build();
        this.getGamePlayActivity().openFragment(fragment);
    }

    /**
     * Copies each answer's mapping into the play. A mapped index picks the Play.Answer constant at
     * that ordinal (for example, 2 picks values()[2]) and stores it for that answer's modelIndex.
     * An index of -1 stores null.
     */
    private void submitGame(final int jokers) {
        final GamePlayActivity activity = this.getGamePlayActivity();
        final Play play = activity.getPlay();

        if (play == null) {
            sLogger.error("current Play not found");

            this.getGamePlayActivity().setResult(Activity.RESULT_CANCELED, new Intent().putExtra("error", "current play not found"));
            this.getGamePlayActivity().finish();
        } else {
            for (GamePlayActivity.Answer player_answer : activity.getAnswers()) {
                Play.Answer answer = player_answer.mappedQuestion != -1 ? Play.Answer.values()[player_answer.mappedQuestion] : null;
                play.setQuestion(player_answer.modelIndex, answer);
            }

            try {
                // A retry after a failed send finds the jokers already subtracted for this play.
                final int recorded = play.getJokersSafe();
                play.jokers = jokers;
                play.time = this.getTimeLeft();
                play.setDao(mPlayDao);
                play.update();

                // subtract the used jokers
                final Game game = activity.getGame();
                // Jokers are subtracted only when the game tracks them. Because the already
                // recorded count is subtracted, a retry changes nothing. For example, with 5
                // jokers and 2 used, the first submit (recorded 0) leaves 3; the retry (recorded
                // 2) subtracts 0 and leaves 3.
                if (game.jokers != null) {
                    game.jokers -= jokers - recorded;
                    game.setDao(mGameDao);
                    game.update();

                    activity.getScoreHeaderView().setJokers(game);
                }

                this.showProgressDialog(R.string.progress_dialog_submitting_play_data);
                // The continuation runs on the UI thread. It does nothing once the fragment is no
                // longer added, since the fragment's calls need an attached activity.
                mGameService.play(this.getLoginService().getSession(), play).continueWith(new Continuation<Integer, Void>() {
                    @Override
                    public Void then(Task<Integer> task) throws Exception {
                        if (PlayFragment.this.isAdded()) {
                            PlayFragment.this.hideProgressDialog();
                            // A fault is rethrown so its type can be checked. A RequestException
                            // with code 11213 goes to the result as success does; any other error
                            // offers a retry.
                            if (task.isFaulted() && task.getError() != null) {
                                try {
                                    throw task.getError();
                                } catch (RequestException e) {
                                    if (e.getCode() == 11213) {
                                        PlayFragment.this.continueToResult();
                                    } else PlayFragment.this.retrySubmitDialog(e, jokers);
                                } catch (Exception e) {
                                    PlayFragment.this.retrySubmitDialog(e, jokers);
                                }
                            } else PlayFragment.this.continueToResult();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            } catch (SQLException e) {
                e.printStackTrace();
                // Offered like a failed send, so the play is not left unsent on a finished screen.
                this.retrySubmitDialog(e, jokers);
            }
        }
    }

    /**
     * Retry runs the whole submit again with the same jokers. Cancel goes to the result without a
     * successful send.
     */
    private void retrySubmitDialog(Exception caught, final int jokers) {
        ErrorDialogs.createDialog(this.getActivity(), R.string.error_submitting_game, caught)
                .setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PlayFragment.this.submitGame(jokers);
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PlayFragment.this.continueToResult();
                    }
                })
                .show();
    }

    /**
     * Sets the header button's look for the state; FINISHED only disables it. Padding of 8 dp and
     * a minimum width of 54 dp are set after the background, so every state keeps the same size.
     */
    private void update() {
        final Button header_button = this.getGamePlayActivity().getScoreHeaderView().getButton();

        switch (mState) {
            case INTRODUCTION:
                header_button.setBackgroundResource(R.drawable.button_play_default);
                header_button.setText(R.string.button_play_start);
                break;
            case PLAYING:
                header_button.setBackgroundResource(R.drawable.button_play_stop);
                header_button.setText(R.string.button_play_stop);
                break;
            case FINISHED:
                header_button.setEnabled(false);
                break;
        }

        final int padding_px = AndroidUnitConverter.getPixelsFromDips(this.getActivity(), 8f);
        final int min_width_px = AndroidUnitConverter.getPixelsFromDips(this.getActivity(), 54f);
        header_button.setPadding(padding_px, padding_px, padding_px, padding_px);
        header_button.setMinWidth(min_width_px);

        for (int i = 0; i < mAnswerButtons.size(); i++) {
            final Button button = mAnswerButtons.get(i);

            // INTRODUCTION shows every answer in the selected-up look. PLAYING restores the normal
            // look, enables each button and wires its tap to its own index. FINISHED changes
            // nothing on the answer buttons.
            switch (mState) {
                case INTRODUCTION:
                    button.setBackgroundResource(R.drawable.button_game_answer_normal_selected_up);
                    break;
                case PLAYING:
                    button.setBackgroundResource(R.drawable.button_game_answer_normal);

                    // The loop index is copied into a final local so the anonymous listener can
                    // capture it.
                    final int i_finalized = i;
                    button.setEnabled(true);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PlayFragment.this.onClickPlayButton(i_finalized, button);
                        }
                    });

                    mQuestion.setBackgroundColor(Color.WHITE);
                    mQuestion.setTextColor(Color.BLACK);
                    break;
            }
        }
    }

    /**
     * While a question is shown, a tap maps this answer to that question, marks the button and
     * moves on. When none is left, the first tap marks an answer for a swap and shows its mapped
     * question. The second tap swaps the two mappings; for example, answer 0→3 and answer 2→1
     * become 0→1 and 2→3. Tapping the same answer twice swaps it with itself, which changes
     * nothing.
     */
    private void onClickPlayButton(int index, Button button) {
        if (mCurrentQuestionIndex != -1) {
            final GamePlayActivity.Answer answer = this.getGamePlayActivity().getAnswers().get(index);
            answer.mappedQuestion = mCurrentQuestionIndex;
            button.setSelected(true);
            this.setSelectedQuestion(this.getNextQuestionIndex());

            sLogger.debug(String.format("assigned answer %d to question %d", index, answer.mappedQuestion));
        } else {
            if (mSwapSelect == -1) {
                mSwapSelect = index;
                button.setBackgroundResource(R.drawable.button_game_answer_swap);

                final GamePlayActivity.Answer selected_answer = this.getGamePlayActivity().getAnswers().get(mSwapSelect);
                this.showQuestion(selected_answer.mappedQuestion);
            } else {
                final Button selected_button = mAnswerButtons.get(mSwapSelect);
                selected_button.setBackgroundResource(R.drawable.button_game_answer_normal);
                // Both buttons flash only when two different answers were swapped.
                if (selected_button != button) {
                    new SingleFlashAlphaAnimation(button, ViewAnimationDuration.MEDIUM).start();
                    new SingleFlashAlphaAnimation(selected_button, ViewAnimationDuration.MEDIUM).start();
                }

                final GamePlayActivity.Answer old_answer = this.getGamePlayActivity().getAnswers().get(mSwapSelect);
                final GamePlayActivity.Answer new_answer = this.getGamePlayActivity().getAnswers().get(index);
                mSwapSelect = -1;

                int temp = new_answer.mappedQuestion;
                new_answer.mappedQuestion = old_answer.mappedQuestion;
                old_answer.mappedQuestion = temp;

                // Puts the switching text back, replacing the question that the first swap tap
                // showed.
                this.showQuestion(-1);

                sLogger.debug(String.format("swapped answer from %d to %d", new_answer.mappedQuestion, old_answer.mappedQuestion));
            }
        }
    }

    /**
     * Gets the time left for the current round in seconds, never below zero
     */
    private float getTimeLeft() {
        final GamePlayActivity activity = this.getGamePlayActivity();
        // Elapsed time runs up to the frozen stop time, or up to now while playing. For example,
        // in a 60 s round, 45.3 s elapsed gives 14.7, while 61 s gives -1, which is clamped to 0.
        final long millis_passed = (mPlayTimerStop != null ? mPlayTimerStop : new Date()).getTime() - mPlayTimerStart.getTime();
        final long millis_left = (activity.getRound().time_left * 1000) - millis_passed;
        final float seconds_left = (float) (millis_left) / 1000f;
        return Math.max(0f, seconds_left);
    }

    /**
     * PLAYING is set only in startPlayState and FINISHED only in stopPlayState, and the header
     * button ignores FINISHED.
     */
    private static enum State {
        INTRODUCTION, PLAYING, FINISHED
    }
}
