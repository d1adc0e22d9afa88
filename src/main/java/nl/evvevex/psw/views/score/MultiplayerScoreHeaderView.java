/*
 * Header for a two-player game that hands the whole game to two user-score children, one fixed to
 * player A and one to player B. The children are stored by the underscore subclass after
 * inflation.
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

@EViewGroup(R.layout.view_multiplayer_score_header)
public class MultiplayerScoreHeaderView extends ScoreHeaderView {

    @ViewById(R.id.user_score_a)
    protected UserScoreView mUserScoreA;

    @ViewById(R.id.user_score_b)
    protected UserScoreView mUserScoreB;

    @TargetApi(11)
    public MultiplayerScoreHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiplayerScoreHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiplayerScoreHeaderView(Context context) {
        super(context);
    }

    /**
     * Both children get the same game object; which player each shows is set by the PlayerType
     * argument, not by its place in the layout.
     */
    @Override
    public void update(Game game) {
        mUserScoreA.update(game, PlayerType.A);
        mUserScoreB.update(game, PlayerType.B);
    }
}
