/*
 * Adapts a property animator to the base animation contract: start runs the animator and returns a
 * Bolts task that is completed on end or cancelled on cancel. The animator's own callbacks update
 * the started flag, settle the task and relay each event to the base listener.
 */
package nl.obrorex.codex.animation.animations;

import android.animation.Animator;
import android.view.ViewPropertyAnimator;

import bolts.Task;

import nl.obrorex.codex.animation.Animation;

/**
 * Task-driven {@link android.view.ViewPropertyAnimator} wrapper.
 */
public class ViewPropertyAnimation extends Animation {
    private final ViewPropertyAnimator mAnimator;
    private final Task<Animation>.TaskCompletionSource mTaskCompletionSource = Task.<Animation>create();

    private enum State {STOPPED, STARTED}

    private State mState = State.STOPPED;

    public ViewPropertyAnimation(final ViewPropertyAnimator animator) {
        mAnimator = animator;
        // setListener replaces any listener already on this animator, and these callbacks stop if
        // other code later sets its own.
        mAnimator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mState = State.STARTED;
                if (getListener() != null) getListener().onAnimationStart(ViewPropertyAnimation.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mState = State.STOPPED;
                mTaskCompletionSource.trySetResult(ViewPropertyAnimation.this);
                if (getListener() != null) getListener().onAnimationEnd(ViewPropertyAnimation.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mState = State.STOPPED;
                // Reached when an animator that has already started is cancelled, including
                // through cancel() below.
                mTaskCompletionSource.trySetCancelled();
                if (getListener() != null) getListener().onAnimationCancel(ViewPropertyAnimation.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (getListener() != null) getListener().onAnimationRepeat(ViewPropertyAnimation.this);
            }
        });
    }

    @Override
    public Task<Animation> start() {
        mAnimator.start();
        return mTaskCompletionSource.getTask();
    }

    @Override
    public boolean isStarted() {
        return State.STARTED.equals(mState);
    }

    @Override
    public void cancel() {
        // A started animator reports its own cancel to the listener.
        final boolean started = isStarted();
        mAnimator.cancel();
        // Repeated after the animator callback so that the state and task are settled even when
        // the animator never started; a second trySetCancelled has no effect.
        mState = State.STOPPED;
        mTaskCompletionSource.trySetCancelled();
        if (getListener() != null && !started) getListener().onAnimationCancel(ViewPropertyAnimation.this);
    }
}
