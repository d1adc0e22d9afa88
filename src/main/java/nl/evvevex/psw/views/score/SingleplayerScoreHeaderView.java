/*
 * Header for a one-player game that pairs a user-score child, always showing player A, with the
 * singleplayer panel of question, jokers and time. Its update refreshes both from the same game.
 */
package nl.evvevex.psw.views.score;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.models.PlayerType;
import nl.evvevex.psw.data.sqlite.models.game.Game;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_singleplayer_score_header)
public class SingleplayerScoreHeaderView extends ScoreHeaderView {

    @ViewById(R.id.user_score)
    protected UserScoreView mUserScore;

    @ViewById(R.id.singleplayer_joker)
    protected SingleplayerScoreView mSingleplayerScore;

    @TargetApi(11)
    public SingleplayerScoreHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SingleplayerScoreHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleplayerScoreHeaderView(Context context) {
        super(context);
    }

    /**
     * Player A is the only side shown, the same slot the two-player header gives its first
     * user-score child.
     */
    @Override
    public void update(Game game) {
        mUserScore.update(game, PlayerType.A);
        mSingleplayerScore.update(game);
    }

}
