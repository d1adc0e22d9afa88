/*
 * Wraps a view animation so that starting it on a view gives a Bolts task that finishes when the
 * animation ends or is cancelled. A private listener installed in the constructor keeps a
 * started/stopped flag and forwards each event to the base listener. View animations have no
 * cancel callback, so cancel clears the view itself and raises the cancel event. start must run on
 * the main thread.
 */
package nl.obrorex.codex.animation.animations;

import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;

import bolts.Task;

import nl.obrorex.codex.animation.Animation;

/**
 * Task-driven {@link android.view.animation.Animation} wrapper.
 */
public class ViewAnimation extends Animation {
    private final View mView;
    private final android.view.animation.Animation mAnimation;
    /**
     * Created once per instance. After the first end or cancel the task is complete, so later
     * starts return that finished task and further trySet calls have no effect.
     */
    private final Task<Animation>.TaskCompletionSource mTaskCompletionSource = Task.<Animation>create();

    private enum State {STOPPED, STARTED}

    private State mState = State.STOPPED;

    public ViewAnimation(final View view, final android.view.animation.Animation animation) {
        mView = view;
        mAnimation = animation;
        mAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
                mState = State.STARTED;
                if (getListener() != null) getListener().onAnimationStart(ViewAnimation.this);
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                mState = State.STOPPED;
                mTaskCompletionSource.trySetResult(ViewAnimation.this);
                if (getListener() != null) getListener().onAnimationEnd(ViewAnimation.this);
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
                if (getListener() != null) getListener().onAnimationRepeat(ViewAnimation.this);
            }
        });
    }

    public ViewAnimation(View view, int animationResourceId) {
        // Loads the animation resource with the view's context, so the view must be non-null here.
        this(view, AnimationUtils.loadAnimation(view.getContext(), animationResourceId));
    }

    public View getView() {
        return mView;
    }

    @Override
    public Task<Animation> start() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("animation not started on main thread");
        }
        mView.startAnimation(mAnimation);
        return mTaskCompletionSource.getTask();
    }

    @Override
    public boolean isStarted() {
        return State.STARTED.equals(mState);
    }

    @Override
    public void cancel() {
        mView.clearAnimation();
        mState = State.STOPPED;
        mTaskCompletionSource.trySetCancelled();
        if (getListener() != null) getListener().onAnimationCancel(ViewAnimation.this);
    }
}
