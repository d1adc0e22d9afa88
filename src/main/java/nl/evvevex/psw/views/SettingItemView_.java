/*
 * Subclass of SettingItemView that inflates R.layout.list_item_setting into itself, looks up the
 * button, label, seek bar and switch by id, and then runs initialize. The text-and-mode
 * constructor passes its values up before registering. When a build method later calls
 * onFinishInflate and the notifier fires onViewChanged, initialize can therefore apply them. Views
 * inflated from XML reach the same path through the framework's own onFinishInflate call.
 */
package nl.evvevex.psw.views;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import nl.evvevex.psw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingItemView_
    extends SettingItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so a second call skips inflating and binding again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SettingItemView_(Context context) {
        super(context);
        init_();
    }

    public SettingItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SettingItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public SettingItemView_(Context context, String text, Mode mode) {
        super(context, text, mode);
        init_();
    }

    public static SettingItemView build(Context context) {
        SettingItemView_ instance = new SettingItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_setting, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier only while registering, then puts back the old one, so the
        // registration lands on this instance alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T
        extends View>
    T internalFindViewById(int id) {
        // Unchecked cast: a child of another type fails with ClassCastException where the result
        // is assigned.
        return ((T) findViewById(id));
    }

    /**
     * Lets code create a row with its text and mode already applied, since the inflation called
     * here ends in initialize.
     */
    public static SettingItemView build(Context context, String text, Mode mode) {
        SettingItemView_ instance = new SettingItemView_(context, text, mode);
        instance.onFinishInflate();
        return instance;
    }

    public static SettingItemView build(Context context, AttributeSet attrs) {
        SettingItemView_ instance = new SettingItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SettingItemView build(Context context, AttributeSet attrs, int defStyle) {
        SettingItemView_ instance = new SettingItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mButton = ((Button) hasViews.internalFindViewById(R.id.button));
        mTextView = ((TextView) hasViews.internalFindViewById(R.id.text));
        mSeekBar = ((SeekBar) hasViews.internalFindViewById(R.id.seek_bar));
        mSwitch = ((SwitchCompat) hasViews.internalFindViewById(R.id.switchcompat));
        // Runs after all four fields are set because initialize calls setText and setMode, which
        // dereference them.
        initialize();
    }

}
