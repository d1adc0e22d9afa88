/*
 * Fades a view to fully transparent and back once. The first animator runs during the first half
 * of the duration, and the second waits out that half before fading back in.
 */
package nl.evvevex.psw.animations;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class SingleFlashAlphaAnimation implements ViewAnimation {

    private final ObjectAnimator mStartAnimator;
    private final ObjectAnimator mFinishAnimator;

    public SingleFlashAlphaAnimation(final View view, final long duration) {
        // Integer division: 350 gives halves of 175, while 501 gives 250 each and loses 1.
        final long flash_duration = duration / 2;

        mStartAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        mStartAnimator.setDuration(flash_duration);

        mFinishAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        mFinishAnimator.setStartDelay(flash_duration);
        mFinishAnimator.setDuration(flash_duration);
    }

    @Override
    public void start() {
        mStartAnimator.start();
        mFinishAnimator.start();
    }

    @Override
    public void cancel() {
        mStartAnimator.cancel();
        mFinishAnimator.cancel();
    }

}
