/*
 * Subclass of AnswerResultView that inflates its layout, binds the three child views and routes
 * state changes to the main thread. Each constructor registers the instance as a view-change
 * listener. onFinishInflate, called by XML inflation or by a build factory, inflates the layout
 * once and then notifies. That notification makes onViewChanged bind the fields and call reset.
 */
package nl.evvevex.psw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.evvevex.psw.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnswerResultView_
        extends AnswerResultView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards onFinishInflate, so the layout is inflated and bound only once even if the method
     * runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AnswerResultView_(Context context) {
        super(context);
        init_();
    }

    public AnswerResultView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AnswerResultView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Views created in code are never inflated by the framework, so the factory calls
     * onFinishInflate itself to inflate and bind.
     */
    public static AnswerResultView build(Context context) {
        AnswerResultView_ instance = new AnswerResultView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_answer_result, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the static current one only while registering, then restores
        // the previous one so that registration for any other view is unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static AnswerResultView build(Context context, AttributeSet attrs) {
        AnswerResultView_ instance = new AnswerResultView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AnswerResultView build(Context context, AttributeSet attrs, int defStyle) {
        AnswerResultView_ instance = new AnswerResultView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mIconImageView = ((ImageView) hasViews.internalFindViewById(R.id.icon_imageview));
        mAnswerTextView = ((TextView) hasViews.internalFindViewById(R.id.answer_textview));
        mDisclosureIconView = ((ImageView) hasViews.internalFindViewById(R.id.disclosure_icon_imageview));
        // reset runs only after all three fields are set; its setState call goes through the
        // override below.
        reset();
    }

    @Override
    public void setState(final AnswerResultView.State state) {
        // Hands the real setState to UiThreadExecutor with zero delay, so the restyling runs on
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AnswerResultView_.super.setState(state);
            }
        }, 0L);

    }

}
