/*
 * Modal dialog in which a single-player game picks how many jokers to spend for a round. The
 * constructor takes the remaining jokers and time, derives a cap, wires the plus, minus and done
 * buttons, and draws the first state. Each plus or minus press changes mCurrentJokers within its
 * bounds and calls updateViews, which previews the time and jokers that would remain. Done reports
 * the chosen count to the Listener and closes the dialog.
 */
package nl.evvevex.psw.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.GameSettings;
import nl.evvevex.psw.data.sqlite.models.game.Round;
import nl.evvevex.psw.utils.localization.GameLocalizer;

public class JokerSelectionDialog extends Dialog {

    /**
     * Views are looked up once in the constructor after setContentView and kept final.
     */
    private final TextView mHeaderTextView;
    private final TextView mExplanationTextView;
    private final TextView mTimeLeftTextView;
    private final TextView mJokersLeftTextView;
    private final Button mJokerIncreaseButton;
    private final Button mJokerDecreaseButton;
    private final TextView mJokersSelectedTextView;
    private final Button mDoneButton;

    private final GameSettings mGameSettings;
    private final int mJokersLeft;
    private final int mTimeLeft;
    /**
     * Upper limit for selection: bounded both by jokers owned and by how many time deductions the
     * remaining time can pay for.
     */
    private final int mMaxSelectableJokers;

    /**
     * The only mutable state; it starts at 0 and stays between 0 and the cap.
     */
    private int mCurrentJokers = 0;

    public interface Listener {
        public void onJokersSelected(int number_of_jokers);
    }

    /**
     * setContentView must run before the findViewById calls or they would find nothing.
     * setCancelable(false) stops back press and outside touches from closing it, so the Done
     * button is the way out.
     */
    public JokerSelectionDialog(Context context, int roundNumber, Round round, @Nullable Integer numberRounds, int questionNumberLimit, int jokersLeft, int timeLeft, GameSettings gameSettings, final Listener listener) {
        super(context);
        setContentView(R.layout.dialog_joker_selection);
        setTitle(R.string.title_select_jokers);
        setCancelable(false);

        View v = findViewById(R.id.joker_selection_dialog);
        // The dialog background takes the theme color of the round's category.
        v.setBackgroundColor(round.category.getThemeColor());

        mGameSettings = gameSettings;
        mJokersLeft = jokersLeft;
        // Integer division floors: jokersLeft 5, timeLeft 45, sp_time_deduction_joker 10 gives
        // min(5, 4) = 4. sp_time_deduction_joker must be non-zero, since integer division by zero
        // throws.
        mMaxSelectableJokers = Math.min(jokersLeft, timeLeft / mGameSettings.sp_time_deduction_joker);
        mTimeLeft = timeLeft;
        mHeaderTextView = (TextView) findViewById(R.id.header_textview);
        mExplanationTextView = (TextView) findViewById(R.id.explanation_textview);
        mTimeLeftTextView = (TextView) findViewById(R.id.time_left_textview);
        mJokersLeftTextView = (TextView) findViewById(R.id.jokers_left_textview);
        mJokerIncreaseButton = (Button) findViewById(R.id.increase_button);
        mJokerDecreaseButton = (Button) findViewById(R.id.decrease_button);
        mJokersSelectedTextView = (TextView) findViewById(R.id.jokers_selected_textview);
        mDoneButton = (Button) findViewById(R.id.done_button);

        // The header combines the localized round name (as a single-player round), the round's
        // current subround and the question limit.
        mHeaderTextView.setText(context.getString(R.string.game_joker_selection_header, GameLocalizer.getRoundName(context, roundNumber, numberRounds, Game.Type.SINGLEPLAYER), round.current_subround, questionNumberLimit));
        mExplanationTextView.setText(context.getString(R.string.game_joker_selection, mGameSettings.getJokerTimeDeductionSafe(), mGameSettings.getSingleplayerRoundMinimumRight(roundNumber), 6));

        mJokerIncreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                increaseJokers();
            }
        });

        mJokerDecreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decreaseJokers();
            }
        });

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets the count before cancel() closes the dialog.
                listener.onJokersSelected(mCurrentJokers);
                cancel();
            }
        });

        // Drawn once here so the initial state appears: 0 selected, minus disabled.
        updateViews();
    }

    /**
     * Clamps to mJokersLeft, while updateViews disables the plus button at mMaxSelectableJokers,
     * which is never above mJokersLeft, so the button state enforces the tighter cap.
     */
    private void increaseJokers() {
        mCurrentJokers = Math.min(mJokersLeft, mCurrentJokers + 1);
        updateViews();
    }

    /**
     * Clamps at 0, matching the minus button that updateViews disables at 0.
     */
    private void decreaseJokers() {
        mCurrentJokers = Math.max(0, mCurrentJokers - 1);
        updateViews();
    }

    private void updateViews() {
        mJokersSelectedTextView.setText(Integer.toString(mCurrentJokers));
        mJokerIncreaseButton.setEnabled(mCurrentJokers < mMaxSelectableJokers);
        mJokerDecreaseButton.setEnabled(mCurrentJokers > 0);

        // Preview only: with mTimeLeft 40, 3 jokers and a deduction of 10, the view shows 10.
        // Next, jokers_left with 5 owned shows 2.
        int time_left = mTimeLeft - mCurrentJokers * mGameSettings.getJokerTimeDeductionSafe();
        mTimeLeftTextView.setText(Integer.toString(time_left));

        int jokers_left = mJokersLeft - mCurrentJokers;
        mJokersLeftTextView.setText(Integer.toString(jokers_left));
    }
}
