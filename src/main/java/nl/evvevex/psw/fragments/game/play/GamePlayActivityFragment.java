/*
 * Base for fragments shown inside GamePlayActivity: it resolves the host activity with a checked
 * cast and passes on that activity's sound pool, so subclasses that also take the activity's
 * listener callbacks can reach both without casting.
 */
package nl.evvevex.psw.fragments.game.play;

import android.app.Activity;

import nl.obrorex.codex.audio.SoundPool;
import nl.evvevex.psw.activities.game.GamePlayActivity;
import nl.evvevex.psw.fragments.game.GameFragment;

import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class GamePlayActivityFragment extends GameFragment implements GamePlayActivity.Listener {
    /**
     * Returns the current Activity, cast as a GamePlayActivity
     */
    protected GamePlayActivity getGamePlayActivity() {
        // Fails fast instead of returning null: no host (before attach or after detach) and a host
        // of another type each throw IllegalArgumentException.
        final Activity activity = this.getActivity();
        if (activity == null) {
            throw new IllegalArgumentException("getGameActivity() should not be called before @AfterViews or after the Activity is detached");
        } else if (!GamePlayActivity.class.isAssignableFrom(activity.getClass())) {
            throw new IllegalArgumentException("GameFragment is not placed into a GameActivity");
        } else {
            return (GamePlayActivity) activity;
        }
    }

    public SoundPool getSoundPool() {
        return this.getGamePlayActivity().getSoundPool();
    }
}
