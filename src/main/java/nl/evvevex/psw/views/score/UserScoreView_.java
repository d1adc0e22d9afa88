/*
 * Subclass that inflates view_user_score into itself once and then assigns the four child-view
 * fields by id. Each constructor calls init_ to register the instance as a listener on its own
 * notifier. onFinishInflate inflates the layout and fires that notifier, which calls onViewChanged
 * to fill the fields. Views made in code get this through the build factories, which call
 * onFinishInflate right after construction. Until that has happened, the fields are null and
 * update must not be called.
 */
package nl.evvevex.psw.views.score;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import nl.evvevex.psw.R;
import nl.evvevex.psw.views.AvatarView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserScoreView_ extends UserScoreView implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout a second time if onFinishInflate runs again, for example
     * from build and later from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UserScoreView_(Context context) {
        super(context);
        init_();
    }

    public UserScoreView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public UserScoreView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static UserScoreView build(Context context, AttributeSet attrs, int defStyleAttr) {
        UserScoreView_ instance = new UserScoreView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_user_score, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate still runs on every call, including ones that skipped
        // inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current. Swapping in this
        // view's notifier and then restoring the previous one ties the registration to this
        // instance only, leaving any outer notifier unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The unchecked cast takes its type from the assignment target. A view of the wrong type
        // fails with ClassCastException where the result is stored.
        return (T) findViewById(id);
    }

    public static UserScoreView build(Context context, AttributeSet attrs) {
        UserScoreView_ instance = new UserScoreView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static UserScoreView build(Context context) {
        UserScoreView_ instance = new UserScoreView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These ids must exist in view_user_score. Otherwise findViewById yields null and update
        // fails on the missing field.
        mScoreLeft = hasViews.internalFindViewById(R.id.score_left);
        mScoreRight = hasViews.internalFindViewById(R.id.score_right);
        mAvatarView = hasViews.internalFindViewById(R.id.avatarview);
        mNickname = hasViews.internalFindViewById(R.id.nickname);
    }
}
