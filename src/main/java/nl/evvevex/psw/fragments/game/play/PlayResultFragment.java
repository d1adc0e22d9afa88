package nl.evvevex.psw.fragments.game.play;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.obrorex.codex.units.AndroidUnitConverter;
import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.game.GamePlayActivity;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.data.sqlite.models.game.Play;
import nl.evvevex.psw.views.AnswerResultView;
import nl.evvevex.psw.views.AnswerResultView_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the result: all questions and the answers.
 */
@EFragment(R.layout.fragment_game_play_result)
public class PlayResultFragment
    extends GamePlayActivityFragment
{

    private static final Logger sLogger = LoggerFactory.getLogger(PlayResultFragment.class);

    @ViewById(R.id.question_textview)
    protected TextView mQuestionTextView;

    @ViewById(R.id.answer_container)
    protected ViewGroup mAnswerContainer;

    /** All answer result views */
    private List<AnswerResultView> mAnswerResultViewList = new ArrayList<>();

    /** The state this fragment is currently at. */
    private State mState = State.INITIAL;

    /** The question currently shown as index in the question list they got. Same as {@link GamePlayActivity.Answer#mappedQuestion} */
    private int mCurrentQuestion;

    /** The preferences saved inside the app. */
    @Pref
    protected Preferences_ mPreferences;




    /**
     * Normal flow per question: SHOW_QUESTION, SHOW_ANSWER_GIVEN, and for a wrong or missing
     * answer also SHOW_ANSWER_CORRECT and CLEAR_BEFORE_NEXT_ANSWER. After six questions it goes to
     * JOKER_GAINED_CHECK, SELECT_ANSWER_INIT, SELECT_ANSWER_IDLE. SHOW_ALL_ANSWERS is reached only
     * from the header button. FINISHED has no handler.
     */
    protected enum State {
        /** Starting value, fired on first {@link #onStateUpdated()} */
        INITIAL,

        /** Shows the question */
        SHOW_QUESTION,

        /** Shows which answer was given */
        SHOW_ANSWER_GIVEN,

        /** Shows which answer was correct */
        SHOW_ANSWER_CORRECT,

        /** Marks that a question was already answered correctly or the correct answer is visible and prepares clearing items before next question */
        CLEAR_BEFORE_NEXT_ANSWER,

        /** All data is shown and further values need to be prepared */
        SHOW_ALL_ANSWERS,

        /** Checks if user has gained any jokers */
        JOKER_GAINED_CHECK,

        /** Enables the "select an answer" feature */
        SELECT_ANSWER_INIT,

        /** State for selecting an answer */
        SELECT_ANSWER_IDLE,

        /** Final state once the user closed the activity and it waits for activity to leave */
        FINISHED;
    }

    /** Timer used to delay state transitions */
    private Timer mStateTransitionTimer = new Timer();

    /** This handler allows the play of a sound after a while. */
    private Handler mJokerSoundHandler = new Handler();

    /** This runnable plays the sound. */
    private Runnable mJokerSoundRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted with a delay by onStateJokerGainedCheck and removed in onDetach, so it cannot
            // play after the fragment leaves.
            getSoundPool().play (R.raw.sfx_joker);
        }
    };




    @AfterViews
    public void initialize()
    {
        GamePlayActivity gamePlayActivity = getGamePlayActivity();

        // set back button as this is only a step
        gamePlayActivity.setBackNavigationEnabled(true);

        Button headerButton = gamePlayActivity.getScoreHeaderView().getButton();
        // Density-independent sizes; at a density of 2.0, 8 dp is 16 px and 54 dp is 108 px.
        int paddingPx = AndroidUnitConverter.getPixelsFromDips(getActivity(), 8.0f);
        int minWidthPx = AndroidUnitConverter.getPixelsFromDips(getActivity(), 54.0f);
        headerButton.setBackgroundResource(R.drawable.button_play_default);
        headerButton.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        headerButton.setEnabled(true);
        headerButton.setMinWidth(minWidthPx);
        headerButton.setText(R.string.button_play_continue_brief);

        // A null joker count is treated as zero.
        Play play = gamePlayActivity.getPlay();
        int jokers = 0;
        if (play.jokers != null) {
            jokers = play.jokers;
        }

        // prepare views
        for(GamePlayActivity.Answer answer : gamePlayActivity.getAnswers()) {
            // One view per answer, in getAnswers() order, so an index into getAnswers() is also an
            // index into mAnswerResultViewList.
            AnswerResultView view = AnswerResultView_.build(gamePlayActivity);
            view.update(answer.answer);
            mAnswerContainer.addView(view);
            mAnswerResultViewList.add(view);
        }

        // set all check states already as they might be needed for selection
        int jokersLeft = jokers;
        // Resolutions are assigned in question order, so jokers cover the earliest wrong answers.
        // With 2 jokers and wrong answers at questions 1, 3 and 4, questions 1 and 3 get JOKER and
        // question 4 gets WRONG.
        for (int questionIndex = 0; questionIndex < 6; questionIndex++) {
            GamePlayActivity.Answer mappedAnswer = gamePlayActivity.getAnswerForMappedQuestionIndex(questionIndex);

            if (mappedAnswer != null) {

                // Relies on the view list matching the order of getAnswers().
                int correctAnswerIndex = gamePlayActivity.getAnswers().indexOf(mappedAnswer);
                AnswerResultView view = mAnswerResultViewList.get(correctAnswerIndex);

                if (mappedAnswer.isRight()) {
                    view.setResolution(AnswerResultView.Resolution.RIGHT);
                } else {
                    if (jokersLeft > 0) {
                        view.setResolution(AnswerResultView.Resolution.JOKER);
                        jokersLeft--;
                    } else {
                        view.setResolution(AnswerResultView.Resolution.WRONG);
                    }
                }
            }
        }

        // start the ui at first state
        onStateUpdated();
    }

    @Override
    public void onDetach() {
        // Stops pending transitions so none fires after detach. A task already running is ignored
        // by the null-activity check in onStateUpdated.
        mStateTransitionTimer.cancel();
        mJokerSoundHandler.removeCallbacks(mJokerSoundRunnable);
        super.onDetach();
    }

    @Override
    public void onClickHeaderButton(Button button) {
        // While a question is still being animated, including the reveal of a correct answer, the
        // button skips to the summary. In every other state it closes the activity with RESULT_OK.
        if (State.INITIAL.equals(mState)
                || State.SHOW_QUESTION.equals(mState)
                || State.SHOW_ANSWER_GIVEN.equals(mState)
                || State.SHOW_ANSWER_CORRECT.equals(mState)
                || State.CLEAR_BEFORE_NEXT_ANSWER.equals(mState)) {

            setState(State.SHOW_ALL_ANSWERS);

        } else {

            getGamePlayActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Sets up the state this fragment is currently at. Call this method to take all necessary steps to
     * get the result activity from one state to another.
     */
    @UiThread
    protected void setState(final State state)
    {
        sLogger.debug("setState {}", state);

        // Cancelling drops every pending transition of the old state. A cancelled Timer cannot
        // schedule again, so a new one is needed before the next handler schedules.
        mStateTransitionTimer.cancel();
        mStateTransitionTimer = new Timer();
        mState = state;
        onStateUpdated();
    }

    /** Takes all necessary steps for the current {@link #mState} */
    private void onStateUpdated()
    {
        // fragment can be destroyed
        if (getActivity() == null) {
            sLogger.debug("onStateUpdated() called but ignored because the fragment was detached from the Activity");
            // setState made a new timer after onDetach cancelled the old one.
            mStateTransitionTimer.cancel();
            return;
        }

        // transitions from "from-state" to "new-state" can be free configured here
        switch (mState)
        {
            case INITIAL:
                onStateInitial();
                break;

            case SHOW_QUESTION:
                onStateShowQuestion();
                break;

            case SHOW_ANSWER_GIVEN:
                onStateShowAnswerGiven();
                break;

            case SHOW_ANSWER_CORRECT:
                onStateShowAnswerCorrect();
                break;

            case CLEAR_BEFORE_NEXT_ANSWER:
                onClearBeforeNextAnswer();
                break;

            case SHOW_ALL_ANSWERS:
                onStateShowAllAnswers();
                break;

            case JOKER_GAINED_CHECK:
                onStateJokerGainedCheck();
                break;

            case SELECT_ANSWER_INIT:
                onStateSelectAnswerInit();
                break;

            case SELECT_ANSWER_IDLE:
                onStateSelectAnswerIdle();
                break;
        }
    }

    /** Initial status, will fire other states right after a short time */
    private void onStateInitial() {
        // The first question appears 2000 ms after the screen opens.
        mStateTransitionTimer.schedule(new StateTransition(State.SHOW_QUESTION), 2000);
    }

    /** Load the next question from the activity and set the given answer active (status) */
    private void onStateShowQuestion()
    {
        GamePlayActivity gamePlayActivity = getGamePlayActivity();
        // mCurrentQuestion starts at 0 and only grows, in selectNextQuestion.
        String currentQuestion = gamePlayActivity.getQuestionAnswerPairs().get(mCurrentQuestion).first;
        mQuestionTextView.setText(currentQuestion);

        // fire next state soon
        mStateTransitionTimer.schedule(new StateTransition(State.SHOW_ANSWER_GIVEN), 2000);

        // set all events to same page as active if page is active, and set all older pages inactive
        for (int questionIndex = 0; questionIndex < 6; questionIndex++) {
            GamePlayActivity.Answer mappedAnswer = gamePlayActivity.getAnswerForMappedQuestionIndex(questionIndex);
            if (mappedAnswer == null) {
                // this answer does not exist in the current round
                continue;
            }

            int currentAnswerIndex = gamePlayActivity.getAnswers().indexOf(mappedAnswer);
            AnswerResultView view = mAnswerResultViewList.get(currentAnswerIndex);

            // Earlier questions settle into POST_ACTIVATION, later ones stay MUTED, and only the
            // current one animates.
            if (mCurrentQuestion == questionIndex) {
                // prepare for transition into activation
                view.setState(AnswerResultView.State.PREPARE_ACTIVATION);

            } else if (mCurrentQuestion > questionIndex) {
                view.setState(AnswerResultView.State.POST_ACTIVATION);

            } else {
                view.setState(AnswerResultView.State.MUTED);
            }
        }
    }

    /** Show which answer was given and if correct */
    private void onStateShowAnswerGiven()
    {
        GamePlayActivity gamePlayActivity = getGamePlayActivity();
        for (int questionIndex = 0; questionIndex < 6; questionIndex++) {
            GamePlayActivity.Answer mappedAnswer = gamePlayActivity.getAnswerForMappedQuestionIndex(questionIndex);
            if (mappedAnswer == null) {
                // this answer does not exist in the current round
                continue;
            }

            int currentAnswerIndex = gamePlayActivity.getAnswers().indexOf(mappedAnswer);
            AnswerResultView view = mAnswerResultViewList.get(currentAnswerIndex);

            if (mCurrentQuestion == questionIndex) {
                // activate animation
                view.setState(AnswerResultView.State.ACTIVATED);

                // The sound follows the resolution set in initialize, so a wrong answer covered by
                // a joker plays the joker sound.
                if (AnswerResultView.Resolution.RIGHT.equals(view.getResolution())) {
                    getSoundPool().play(R.raw.sfx_true);
                }
                else if (AnswerResultView.Resolution.WRONG.equals(view.getResolution())) {
                    getSoundPool().play(R.raw.sfx_false);
                }
                else if (AnswerResultView.Resolution.JOKER.equals(view.getResolution())) {
                    getSoundPool().play(R.raw.sfx_joker);
                }

            } else if (mCurrentQuestion > questionIndex) {
                view.setState(AnswerResultView.State.POST_ACTIVATION);

            } else {
                view.setState(AnswerResultView.State.MUTED);
            }
        }

        GamePlayActivity.Answer mappedAnswer = gamePlayActivity.getAnswerForMappedQuestionIndex(mCurrentQuestion);

        // A right answer moves on after 1000 ms, so 3000 ms per question in total. A wrong or
        // missing answer first reveals the correct one, giving 2000 + 1000 + 2000 + 1000 = 6000
        // ms.
        if (mappedAnswer == null || !mappedAnswer.isRight()) {
            mStateTransitionTimer.schedule(new StateTransition(State.SHOW_ANSWER_CORRECT), 1000);

        } else {
            selectNextQuestion();
        }
    }

    /** Shows the answer the user has chosen and the correct answer */
    private void onStateShowAnswerCorrect()
    {
        GamePlayActivity gamePlayActivity = getGamePlayActivity();
        // Looks up the question's correct answer, not the answer the player mapped to it.
        GamePlayActivity.Answer correctAnswer = gamePlayActivity.getAnswerForQuestionIndex(mCurrentQuestion);

        int correctAnswerIndex = gamePlayActivity.getAnswers().indexOf(correctAnswer);

        AnswerResultView correctView = mAnswerResultViewList.get(correctAnswerIndex);
        correctView.setState(AnswerResultView.State.ACTIVATED_ALTERNATIVE);

        // fire next state soon
        mStateTransitionTimer.schedule(new StateTransition(State.CLEAR_BEFORE_NEXT_ANSWER), 2000);
    }

    /**
     * This waits for idle state in previous state we should clear all items already shown, e.g. set a marker
     * that they won't be visible in next state
     */
    private void onClearBeforeNextAnswer()
    {
        // set all older pages inactive
        GamePlayActivity gamePlayActivity = getGamePlayActivity();
        for (int i = 0; i < 6; i++) {
            GamePlayActivity.Answer mappedAnswer = gamePlayActivity.getAnswerForMappedQuestionIndex(i);
            if (mappedAnswer == null) {
                // this answer does not exist in the current round
                continue;
            }

            int currentAnswerIndex = gamePlayActivity.getAnswers().indexOf(mappedAnswer);
            AnswerResultView view = mAnswerResultViewList.get(currentAnswerIndex);

            // Includes the current question, so it becomes inactive together with the earlier
            // ones.
            if (i <= mCurrentQuestion) {
                view.setState(AnswerResultView.State.POST_ACTIVATION);

            } else {
                view.setState(AnswerResultView.State.MUTED);
            }
        }

        selectNextQuestion(1000);
    }

    /** Clears the question text and continues with the joker check */
    private void onStateShowAllAnswers() {

        // Jumps straight to the joker check. Because setState cancels the timer, the rest of the
        // per-question animation is skipped.
        mQuestionTextView.setText("");
        setState(State.JOKER_GAINED_CHECK);
    }

    private void selectNextQuestion() {
        selectNextQuestion(1000);
    }

    private void selectNextQuestion(long delay) {
        /*
         * if there are still questions to show, load the next question
         * otherwise go on with the next state
         */
        mCurrentQuestion++;
        // Six questions are shown. After the sixth, mCurrentQuestion is 6 and the flow moves to
        // the joker check.
        if (mCurrentQuestion < 6) {

            // load next question after provided delay
            mStateTransitionTimer.schedule(new StateTransition(State.SHOW_QUESTION), delay);

        } else {

            // finished, check for gained jokers
            mStateTransitionTimer.schedule(new StateTransition(State.JOKER_GAINED_CHECK), delay);
        }
    }

    private void onStateJokerGainedCheck()
    {
        Play play = getGamePlayActivity().getPlay();
        int jokersBefore = play.getJokersSafe();

        // A joker is gained when correct answers plus jokers already held reach the answer count.
        // For example, 4 correct plus 2 jokers with 6 answers qualifies, and the sound plays 1000
        // ms later.
        if (play.getAnswersCorrectCount() + jokersBefore >= getGamePlayActivity().getAnswers().size()) {
            // player gained a joker
            mJokerSoundHandler.postDelayed(mJokerSoundRunnable, 1000);
        }

        // followup state is for user action
        setState(State.SELECT_ANSWER_INIT);
    }

    /** Setup select answer feature */
    private void onStateSelectAnswerInit() {

        // The flag is stored right after the dialog is shown, so later results skip the dialog.
        if (!mPreferences.answersExplanationShown().get()) {
            // show info about "select answer" feature, shown only once
            new AlertDialog.Builder(getActivity())
                .setTitle(R.string.check_answers_title)
                .setMessage(R.string.check_answers_message)
                .setPositiveButton(R.string.check_answers_acknowledge, null)
                .create()
                .show();

            mPreferences.answersExplanationShown().put(true);
        }

        List<GamePlayActivity.Answer> answerList = getGamePlayActivity().getAnswers();
        for (int i = 0; i < answerList.size(); i++)
        {
            AnswerResultView answerResultView = mAnswerResultViewList.get(i);

            // A final copy is needed because the listener captures the loop index.
            final int index = i;
            answerResultView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectAnswer(index);
                }
            });
        }

        // next state is the idle state
        setState(State.SELECT_ANSWER_IDLE);
    }

    private void onStateSelectAnswerIdle() {
        mQuestionTextView.setText(R.string.game_results_all_visible);

        for (int i = 0; i < 6; i++) {
            AnswerResultView answerResultView = mAnswerResultViewList.get(i);
            answerResultView.setState(AnswerResultView.State.FINAL);
            // Disclosure icons appear 100 ms apart, so the sixth appears after 500 ms.
            answerResultView.showDisclosureIcon(i * 100);
        }
    }

    private void onSelectAnswer(int index)
    {
        // reset all views to their final state
        for (int i = 0; i < 6; i++)
        {
            AnswerResultView view = mAnswerResultViewList.get(i);
            view.setState(AnswerResultView.State.FINAL);
        }

        // find selected answer
        GamePlayActivity gamePlayActivity = getGamePlayActivity();
        GamePlayActivity.Answer selectedAnswer = gamePlayActivity.getAnswers().get(index);

        // if the answer is not related to any question - we don't need to show anything
        if (selectedAnswer.mappedQuestion == -1) {
            return;
        }

        // find correct answer
        String question = gamePlayActivity.getQuestionAnswerPairs().get(selectedAnswer.mappedQuestion).first;
        mQuestionTextView.setText(question);
        GamePlayActivity.Answer correctAnswer = gamePlayActivity.getAnswerForQuestionIndex(selectedAnswer.mappedQuestion);

        // show all answers
        int selectedAnswerIndex = gamePlayActivity.getAnswers().indexOf(selectedAnswer);
        int correctAnswerIndex = gamePlayActivity.getAnswers().indexOf(correctAnswer);
        AnswerResultView selectedView = null;
        // indexOf yields -1 when the answer is absent; no view is then highlighted as selected.
        if (selectedAnswerIndex != -1) {
            selectedView = mAnswerResultViewList.get(selectedAnswerIndex);
        }

        AnswerResultView correctView = mAnswerResultViewList.get(correctAnswerIndex);

        if (selectedView != null) {
            selectedView.setState(AnswerResultView.State.ACTIVATED);
        }
        // When the player picked the correct answer, only ACTIVATED is shown.
        if (selectedView != correctView) {
            correctView.setState(AnswerResultView.State.ACTIVATED_ALTERNATIVE);
        }

        // stop timers to prevent further state changes
        mStateTransitionTimer.cancel();
    }


    /**
     * An implementation for {@link nl.evvevex.psw.fragments.game.play.PlayResultFragment.State} transitions.
     */
    private class StateTransition extends TimerTask
    {
        private final State mTargetState;

        /** Creates a state transition */
        public StateTransition(final State targetState) {
            mTargetState = targetState;
        }

        @Override
        public void run() {
            // Runs on the Timer's own thread. The subclass's setState posts the work to the main
            // thread.
            setState(mTargetState);
        }
    }

}
