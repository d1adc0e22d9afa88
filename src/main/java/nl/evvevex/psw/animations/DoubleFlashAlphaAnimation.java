/*
 * Fades a view out and back in twice, using four alpha animators laid out on one timeline. All
 * four are started together, and start delays of 0, 1, 2 and 3 quarters of the duration make them
 * play one after another.
 */
package nl.evvevex.psw.animations;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class DoubleFlashAlphaAnimation implements ViewAnimation {

    private final ObjectAnimator mStartAnimation1;
    private final ObjectAnimator mFinishAnimation1;

    private final ObjectAnimator mStartAnimation2;
    private final ObjectAnimator mFinishAnimation2;

    public DoubleFlashAlphaAnimation(final View view, final long duration) {
        // Integer division: 700 gives quarters of 175, but 350 gives 87, so the whole effect runs
        // 348 and the remainder is dropped.
        final long flash_duration = duration / 4;

        mStartAnimation1 = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        mStartAnimation1.setDuration(flash_duration);

        mFinishAnimation1 = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        mFinishAnimation1.setStartDelay(flash_duration);
        mFinishAnimation1.setDuration(flash_duration);

        mStartAnimation2 = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        mStartAnimation2.setStartDelay(2 * flash_duration);
        mStartAnimation2.setDuration(flash_duration);

        mFinishAnimation2 = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        mFinishAnimation2.setStartDelay(3 * flash_duration);
        mFinishAnimation2.setDuration(flash_duration);
    }

    /**
     * Order comes only from the start delays; these are four independent ObjectAnimators, not one
     * set.
     */
    @Override
    public void start() {
        mStartAnimation1.start();
        mFinishAnimation1.start();
        mStartAnimation2.start();
        mFinishAnimation2.start();
    }

    /**
     * Cancelling all four also stops the ones still waiting on their delay, and the view keeps the
     * alpha it had at that moment.
     */
    @Override
    public void cancel() {
        mStartAnimation1.cancel();
        mFinishAnimation1.cancel();
        mStartAnimation2.cancel();
        mFinishAnimation2.cancel();
    }

}
