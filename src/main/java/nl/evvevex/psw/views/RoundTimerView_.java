/*
 * Subclass of RoundTimerView that inflates R.layout.view_round_timer into itself and binds
 * mTimeView to the child with id time. Registration with a per-instance notifier happens in every
 * constructor. The first onFinishInflate, from the framework after XML inflation or from a build
 * method, inflates the layout and notifies, which runs onViewChanged. setTime must not be called
 * before that, since mTimeView is still null.
 */
package nl.evvevex.psw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import nl.evvevex.psw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RoundTimerView_
    extends RoundTimerView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so a later call neither inflates the layout again nor
     * rebinds the field.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RoundTimerView_(Context context) {
        super(context);
        init_();
    }

    public RoundTimerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RoundTimerView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Code-built views get no framework onFinishInflate, so each build method calls it itself,
     * leaving the returned view ready for setTime.
     */
    public static RoundTimerView build(Context context) {
        RoundTimerView_ instance = new RoundTimerView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_round_timer, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * The current notifier is swapped only for the registration call, so this view is attached to
     * its own notifier and the earlier one is restored.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T
        extends View>
    T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static RoundTimerView build(Context context, AttributeSet attrs) {
        RoundTimerView_ instance = new RoundTimerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RoundTimerView build(Context context, AttributeSet attrs, int defStyle) {
        RoundTimerView_ instance = new RoundTimerView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast assumes the child with id time is a TextView; any other type throws
        // ClassCastException here.
        mTimeView = ((TextView) hasViews.internalFindViewById(R.id.time));
    }

}
