/*
 * Concrete subclass that finishes the two-player header. Each constructor registers the instance
 * with a private notifier. The first onFinishInflate adds the header layout as children and fires
 * that notifier, and onViewChanged then stores the A and B user-score views in the parent's
 * fields. The build methods call onFinishInflate right after construction for views made in code,
 * while views declared in XML get the call from the framework.
 */
package nl.evvevex.psw.views.score;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import nl.evvevex.psw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MultiplayerScoreHeaderView_ extends MultiplayerScoreHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stays true after the first inflation so a second onFinishInflate skips straight to the base
     * handling.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MultiplayerScoreHeaderView_(Context context) {
        super(context);
        init_();
    }

    public MultiplayerScoreHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MultiplayerScoreHeaderView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static MultiplayerScoreHeaderView build(Context context, AttributeSet attrs, int defStyle) {
        MultiplayerScoreHeaderView_ instance = new MultiplayerScoreHeaderView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_multiplayer_score_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The displaced notifier is swapped back in after registration, so registering here does
        // not replace whatever notifier was current for other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static MultiplayerScoreHeaderView build(Context context, AttributeSet attrs) {
        MultiplayerScoreHeaderView_ instance = new MultiplayerScoreHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MultiplayerScoreHeaderView build(Context context) {
        MultiplayerScoreHeaderView_ instance = new MultiplayerScoreHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Until this runs both fields are null and update would fail, so update must come after
        // inflation.
        mUserScoreA = ((UserScoreView) hasViews.internalFindViewById(R.id.user_score_a));
        mUserScoreB = ((UserScoreView) hasViews.internalFindViewById(R.id.user_score_b));
    }

}
