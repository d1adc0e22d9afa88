/*
 * Shows the in-game header: the question number, the remaining jokers, a countdown and a button,
 * each written by the caller through a setter. The annotated fields are filled only after the
 * underscore subclass inflates the layout, so every setter depends on that having happened first.
 */
package nl.evvevex.psw.views.score;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.models.game.Game;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_game_play_score)
public class GamePlayScoreHeaderView extends LinearLayout {

    @ViewById(R.id.question_text)
    protected TextView mQuestionTextView;

    @ViewById(R.id.joker_container)
    protected ViewGroup mJokerContainer;

    @ViewById(R.id.joker_text)
    protected TextView mJokerTextView;

    @ViewById(R.id.timer_text)
    protected TextView mTimerTextView;

    @ViewById(R.id.button)
    protected Button mButton;

    @TargetApi(11)
    public GamePlayScoreHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GamePlayScoreHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GamePlayScoreHeaderView(Context context) {
        super(context);
    }

    /**
     * Any game type other than singleplayer or demo hides the joker area, while those two show the
     * count from getJokersSafe. Nothing here makes the area visible again, so once hidden it stays
     * hidden for this view.
     */
    public void setJokers(Game game) {
        // update jokers
        if (!Game.Type.SINGLEPLAYER.equals(game.type) && !Game.Type.DEMO.equals(game.type)) {
            // no jokers -> hide joker container
            mJokerContainer.setVisibility(View.GONE);
        } else {
            // jokers available -> update jokers label
            mJokerTextView.setText(Integer.toString(game.getJokersSafe()));
        }
    }

    public void setQuestion(int question) {
        mQuestionTextView.setText(Integer.toString(question));
    }

    /**
     * Rounds to whole units with no decimals, so 4.6 shows as 5 and 4.4 as 4.
     */
    public void setTimer(float seconds_left) {
        mTimerTextView.setText(String.format("%.0f", seconds_left));
    }

    /**
     * The button is handed out so the caller can attach its own click handling; none is set here.
     */
    public Button getButton() {
        return mButton;
    }
}
