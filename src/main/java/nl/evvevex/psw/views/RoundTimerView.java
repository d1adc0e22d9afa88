/*
 * Compound LinearLayout that shows a countdown as minutes and seconds in one TextView, bound
 * through AndroidAnnotations from R.layout.view_round_timer.
 */
package nl.evvevex.psw.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.evvevex.psw.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_round_timer)
public class RoundTimerView extends LinearLayout {
    @ViewById(R.id.time) protected TextView mTimeView;

    public RoundTimerView(Context context) {
        super(context);
    }

    public RoundTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RoundTimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTime(long milliseconds) {
        // Zero or negative time shows 0:00. Otherwise milliseconds round up to whole seconds, so
        // 61500 becomes 62 s and prints 1:02, and 1 ms prints 0:01 rather than 0:00; the format
        // choice adds the zero before single-digit seconds.
        if (milliseconds > 0) {
            long seconds = (long) Math.ceil((double) milliseconds / 1000.0);
            long minutes = seconds / 60;
            seconds %= 60;
            String format =  seconds < 10 ? "%d:0%d" : "%d:%d";
            mTimeView.setText(String.format(format, minutes, seconds));
        } else {
            mTimeView.setText("0:00");
        }
    }
}
