/*
 * Shows one player's nickname, avatar and score for a game, using the child views of the
 * view_user_score layout bound by id. update picks player A or B from the game. It writes that
 * player's score into one side's text view and hides the other side.
 */
package nl.evvevex.psw.views.score;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.models.PlayerType;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.views.AvatarView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_user_score)
public class UserScoreView extends LinearLayout {

    @ViewById(R.id.avatarview)
    protected AvatarView mAvatarView;

    @ViewById(R.id.nickname)
    protected TextView mNickname;

    @ViewById(R.id.score_left)
    protected TextView mScoreLeft;

    @ViewById(R.id.score_right)
    protected TextView mScoreRight;

    @TargetApi(11)
    public UserScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UserScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserScoreView(Context context) {
        super(context);
    }

    public void update(Game game, PlayerType playerType) {

        // equals is called on the constant, so a null playerType is safe and is treated as player
        // B.
        boolean is_player_a = PlayerType.A.equals(playerType);
        User user = is_player_a ? game.player_a : game.player_b;

        // With no user for that side, nickname and score views keep whatever they showed before,
        // yet the avatar below is still updated with the null user.
        if (user != null) {
            mNickname.setText(user.nickname);

            if (is_player_a) {
                // Player A's score sits on the right, player B's on the left. Visibility is only
                // ever set to INVISIBLE here, never back to visible.
                mScoreLeft.setVisibility(INVISIBLE);
                mScoreRight.setText(Integer.toString(game.score_a));
            }
            else {
                mScoreRight.setVisibility(INVISIBLE);
                mScoreLeft.setText(Integer.toString(game.score_b));
            }
        }

        mAvatarView.update(user);
    }
}
