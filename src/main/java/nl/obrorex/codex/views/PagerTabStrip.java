/*
 * PagerTabStrip whose touch handling can be switched off at runtime through setTouchEnabled; touch
 * starts enabled.
 */
package nl.obrorex.codex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PagerTabStrip extends android.support.v4.view.PagerTabStrip {

    private boolean mTouchEnabled = true;

    public PagerTabStrip(final Context context) {
        super(context);
    }

    public PagerTabStrip(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // When disabled, the event is reported as unhandled, so it goes back up to the parent.
        return mTouchEnabled ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // When disabled, returning true intercepts every event, so the tab children never receive
        // taps.
        return mTouchEnabled ? super.onInterceptTouchEvent(event) : true;
    }

    public void setTouchEnabled(final boolean touch_enabled) {
        mTouchEnabled = touch_enabled;
    }
}
