/*
 * Concrete subclass that finishes the singleplayer header. Constructors register the instance with
 * a private notifier. The first onFinishInflate adds the header layout as children and fires it,
 * and onViewChanged stores the user-score view and the singleplayer panel in the parent's fields.
 * The static build methods run onFinishInflate straight after construction for code-created views,
 * while XML-declared views get the call from the framework.
 */
package nl.evvevex.psw.views.score;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import nl.evvevex.psw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SingleplayerScoreHeaderView_ extends SingleplayerScoreHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes inflation happen at most once per instance, however often onFinishInflate is called.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SingleplayerScoreHeaderView_(Context context) {
        super(context);
        init_();
    }

    public SingleplayerScoreHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SingleplayerScoreHeaderView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static SingleplayerScoreHeaderView build(Context context, AttributeSet attrs, int defStyle) {
        SingleplayerScoreHeaderView_ instance = new SingleplayerScoreHeaderView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_singleplayer_score_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, repeats included, so the base class's own finishing still happens.
        super.onFinishInflate();
    }

    private void init_() {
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
        // Unchecked cast to whatever type the caller expects; the explicit casts in onViewChanged
        // are where a mismatch would surface.
        return ((T) findViewById(id));
    }

    public static SingleplayerScoreHeaderView build(Context context, AttributeSet attrs) {
        SingleplayerScoreHeaderView_ instance = new SingleplayerScoreHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SingleplayerScoreHeaderView build(Context context) {
        SingleplayerScoreHeaderView_ instance = new SingleplayerScoreHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mUserScore = ((UserScoreView) hasViews.internalFindViewById(R.id.user_score));
        // The panel is found under the singleplayer_joker id, the same id named in the parent's
        // annotation.
        mSingleplayerScore = ((SingleplayerScoreView) hasViews.internalFindViewById(R.id.singleplayer_joker));
    }

}
