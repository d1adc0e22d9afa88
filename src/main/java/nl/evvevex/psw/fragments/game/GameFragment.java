/*
 * Base for game fragments, giving subclasses typed access to the GameActivity that hosts them and
 * failing fast when the fragment is unattached or hosted elsewhere.
 */
package nl.evvevex.psw.fragments.game;

import android.app.Activity;

import nl.evvevex.psw.activities.game.GameActivity;
import nl.evvevex.psw.fragments.LoginFragment;

import org.androidannotations.annotations.EFragment;

/** Base fragment for everything that is part of the game. */
@EFragment
public abstract class GameFragment extends LoginFragment
{
    protected GameActivity getGameActivity()
    {
        Activity activity = getActivity();
        // getActivity is null while the fragment is detached, so an early call throws instead of
        // returning null.
        if (activity == null)
        {
            throw new IllegalArgumentException("getGameActivity() should not be called before @AfterViews");
        }
        if (!GameActivity.class.isAssignableFrom(activity.getClass()))
        {
            throw new IllegalArgumentException("GameFragment is not placed into a GameActivity");
        }
        return (GameActivity)activity;
    }
}
