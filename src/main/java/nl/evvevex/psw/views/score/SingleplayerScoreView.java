/*
 * Panel for a one-player game showing the joker count, the current question number and the time
 * left. The update method reads these from the game's current round. Before any round exists, it
 * falls back to question 1 and the round time from the remote configuration.
 */
package nl.evvevex.psw.views.score;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.RemoteConfigurationProvider;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.GameSettings;
import nl.evvevex.psw.data.sqlite.models.game.Round;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_singleplayer_score)
public class SingleplayerScoreView extends LinearLayout {

    @ViewById(R.id.time_text)
    protected TextView mTime;

    @ViewById(R.id.joker_text)
    protected TextView mJoker;

    @ViewById(R.id.question_text)
    protected TextView mQuestion;

    @TargetApi(11)
    public SingleplayerScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SingleplayerScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleplayerScoreView(Context context) {
        super(context);
    }

    public void update(Game game) {
        Round current_round = game.getCurrentRound();

        // The joker count is shown whether or not a round exists yet.
        mJoker.setText(Integer.toString(game.getJokersSafe()));

        if (current_round != null) {
            mQuestion.setText(Integer.toString(current_round.getCurrentSubRoundSafe()));
            // time_left is written as stored, with no formatting or rounding.
            mTime.setText(Integer.toString(current_round.time_left));
        } else {
            // no current round yet -> show first question with the configured round time
            mQuestion.setText("1");
            GameSettings game_settings = RemoteConfigurationProvider.getConfiguration().game_settings;
            // intValue narrows the configured value to a whole number, so a fractional setting
            // would drop its fraction; for example, 30.7 shows as 30.
            mTime.setText(Integer.toString(game_settings.sp_round_time.intValue()));
        }
    }

}
