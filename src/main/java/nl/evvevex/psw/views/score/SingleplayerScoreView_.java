/*
 * Concrete subclass that finishes the singleplayer panel. The constructors register the instance
 * with a private notifier. The first onFinishInflate adds the panel layout as children and fires
 * that notifier, and onViewChanged stores the question, joker and time text views in the parent's
 * fields. The build methods call onFinishInflate straight after construction for code-created
 * views, which no inflater would otherwise finish.
 */
package nl.evvevex.psw.views.score;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import nl.evvevex.psw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SingleplayerScoreView_ extends SingleplayerScoreView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation, and with it a duplicate set of child views, if onFinishInflate
     * runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SingleplayerScoreView_(Context context) {
        super(context);
        init_();
    }

    public SingleplayerScoreView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SingleplayerScoreView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static SingleplayerScoreView build(Context context, AttributeSet attrs, int defStyle) {
        SingleplayerScoreView_ instance = new SingleplayerScoreView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_singleplayer_score, this);
            // Fires only after inflate, since the lookups need the children to be present.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier returns the notifier it displaced, and that notifier is restored right
        // after registering, so the swap is not seen outside this constructor.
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

    public static SingleplayerScoreView build(Context context, AttributeSet attrs) {
        SingleplayerScoreView_ instance = new SingleplayerScoreView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SingleplayerScoreView build(Context context) {
        SingleplayerScoreView_ instance = new SingleplayerScoreView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Until this runs every field is null, so update is only usable on an inflated instance.
        mQuestion = ((TextView) hasViews.internalFindViewById(R.id.question_text));
        mJoker = ((TextView) hasViews.internalFindViewById(R.id.joker_text));
        mTime = ((TextView) hasViews.internalFindViewById(R.id.time_text));
    }

}
