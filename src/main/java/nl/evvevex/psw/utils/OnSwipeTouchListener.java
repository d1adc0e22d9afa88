package nl.evvevex.psw.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Reports flings on a view as swipes in one of four directions; override the ones needed. A fling
 * counts in the direction it moved most, once it moved further than the paging touch slop.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector mGestureDetector;
    private final int mMinimumDistance;

    public OnSwipeTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mMinimumDistance = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            // Claims the gesture, so the rest of it reaches the detector.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
            if (start == null) {
                return false;
            }
            final float delta_x = end.getX() - start.getX();
            final float delta_y = end.getY() - start.getY();
            if (Math.abs(delta_x) >= Math.abs(delta_y)) {
                if (Math.abs(delta_x) < mMinimumDistance) {
                    return false;
                }
                if (delta_x > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
            } else {
                if (Math.abs(delta_y) < mMinimumDistance) {
                    return false;
                }
                if (delta_y > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
            }
            return true;
        }
    }
}
