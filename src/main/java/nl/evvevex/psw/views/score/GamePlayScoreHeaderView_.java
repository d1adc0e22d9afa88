/*
 * Concrete subclass that fills the parent's view fields. Each constructor registers the instance
 * with its own notifier; onFinishInflate then adds the score layout as children and fires that
 * notifier, whose callback onViewChanged looks up the children by id and stores them. The static
 * build methods construct the view and call onFinishInflate at once for code that creates it
 * directly, while XML inflation reaches the same method through the framework.
 */
package nl.evvevex.psw.views.score;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import nl.evvevex.psw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GamePlayScoreHeaderView_ extends GamePlayScoreHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout a second time when onFinishInflate runs more than once,
     * which would add a duplicate set of children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GamePlayScoreHeaderView_(Context context) {
        super(context);
        init_();
    }

    public GamePlayScoreHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GamePlayScoreHeaderView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static GamePlayScoreHeaderView build(Context context, AttributeSet attrs, int defStyle) {
        GamePlayScoreHeaderView_ instance = new GamePlayScoreHeaderView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_game_play_score, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Makes this view's notifier current just long enough to register the instance as its
     * listener, then puts the previous one back, so whatever notifier was current before is left
     * in place.
     */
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
        return ((T) findViewById(id));
    }

    public static GamePlayScoreHeaderView build(Context context, AttributeSet attrs) {
        GamePlayScoreHeaderView_ instance = new GamePlayScoreHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static GamePlayScoreHeaderView build(Context context) {
        GamePlayScoreHeaderView_ instance = new GamePlayScoreHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once, from the first onFinishInflate; an id missing from the layout leaves its
        // field null.
        mButton = ((Button) hasViews.internalFindViewById(R.id.button));
        mJokerTextView = ((TextView) hasViews.internalFindViewById(R.id.joker_text));
        mQuestionTextView = ((TextView) hasViews.internalFindViewById(R.id.question_text));
        mTimerTextView = ((TextView) hasViews.internalFindViewById(R.id.timer_text));
        mJokerContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.joker_container));
    }

}
