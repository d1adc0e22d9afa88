/*
 * Base type for animations whose start returns a Bolts task and which report start, end, cancel
 * and repeat events to at most one listener.
 */
package nl.obrorex.codex.animation;

import bolts.Task;

public abstract class Animation {
    private Listener mListener;

    public interface Listener {
        void onAnimationStart(Animation animation);

        void onAnimationEnd(Animation animation);

        void onAnimationCancel(Animation animation);

        void onAnimationRepeat(Animation animation);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * May return null, so subclasses check it before each callback.
     */
    protected Listener getListener() {
        return mListener;
    }

    public abstract Task<Animation> start();

    public abstract boolean isStarted();

    public abstract void cancel();
}
