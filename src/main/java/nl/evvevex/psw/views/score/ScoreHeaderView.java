/*
 * Abstract base that lets callers hold the singleplayer or two-player header through one type and
 * refresh either from a Game with update.
 */
package nl.evvevex.psw.views.score;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import nl.evvevex.psw.data.sqlite.models.game.Game;

public abstract class ScoreHeaderView extends LinearLayout {

    @TargetApi(11)
    public ScoreHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScoreHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScoreHeaderView(Context context) {
        super(context);
    }

    /**
     * Each subclass picks which child views read the game.
     */
    public abstract void update(Game game);

}
