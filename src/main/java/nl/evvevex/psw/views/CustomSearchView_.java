/*
 * Subclass of CustomSearchView that inflates R.layout.view_custom_search into itself and binds
 * mEditText to the child with id editText. Each constructor registers the instance with its own
 * OnViewChangedNotifier. Inflation then fires that notifier, which calls onViewChanged to look up
 * the child; it runs either from the framework's onFinishInflate call or from a static build
 * method. mEditText stays null until that inflation has run.
 */
package nl.evvevex.psw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import nl.evvevex.psw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomSearchView_
    extends CustomSearchView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards inflation so the layout is added only once, even when both build and the framework
     * call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CustomSearchView_(Context context) {
        super(context);
        init_();
    }

    public CustomSearchView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CustomSearchView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Constructing the view in code does not trigger onFinishInflate, so build calls it to inflate
     * and bind the child before returning.
     */
    public static CustomSearchView build(Context context) {
        CustomSearchView_ instance = new CustomSearchView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_custom_search, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one just long enough to register this view,
        // then restores the previous one so other views being set up keep theirs.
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

    public static CustomSearchView build(Context context, AttributeSet attrs) {
        CustomSearchView_ instance = new CustomSearchView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CustomSearchView build(Context context, AttributeSet attrs, int defStyle) {
        CustomSearchView_ instance = new CustomSearchView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mEditText = ((EditText) hasViews.internalFindViewById(R.id.editText));
    }

}
