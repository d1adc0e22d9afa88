/*
 * Concrete subclass that completes the round score view. Its constructors register the instance
 * with a private notifier and fetch the authentication service through
 * AuthenticationService_.getInstance_. Then onFinishInflate adds the round-score layout as
 * children and fires the notifier, whose onViewChanged stores the six text views in the parent's
 * fields. The build methods construct and call onFinishInflate immediately, for views created in
 * code rather than from XML.
 */
package nl.evvevex.psw.views.score;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import nl.evvevex.psw.R;
import nl.evvevex.psw.services.security.AuthenticationService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MultiplayerRoundScoreView_
    extends MultiplayerRoundScoreView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set by the first onFinishInflate so a repeat call neither inflates the layout again nor
     * re-fires the notifier.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MultiplayerRoundScoreView_(Context context) {
        super(context);
        init_();
    }

    public MultiplayerRoundScoreView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MultiplayerRoundScoreView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static MultiplayerRoundScoreView build(Context context, AttributeSet attrs, int defStyle) {
        MultiplayerRoundScoreView_ instance = new MultiplayerRoundScoreView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_multiplayer_round_score, this);
            // Must follow inflate: the lookups in onViewChanged only find the children once the
            // layout has been added.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fetched during construction, so it is set before any caller can reach update.
        mAuthenticationService = AuthenticationService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a mismatched type surfaces as a ClassCastException at the explicit cast
        // in onViewChanged, not here.
        return ((T) findViewById(id));
    }

    public static MultiplayerRoundScoreView build(Context context, AttributeSet attrs) {
        MultiplayerRoundScoreView_ instance = new MultiplayerRoundScoreView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MultiplayerRoundScoreView build(Context context) {
        MultiplayerRoundScoreView_ instance = new MultiplayerRoundScoreView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null for an id absent from the layout, leaving that field unset.
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mSubtitle = ((TextView) hasViews.internalFindViewById(R.id.subtitle));
        mTimeA = ((TextView) hasViews.internalFindViewById(R.id.time_a));
        mTimeB = ((TextView) hasViews.internalFindViewById(R.id.time_b));
        mSubRoundA = ((TextView) hasViews.internalFindViewById(R.id.subround_a));
        mSubRoundB = ((TextView) hasViews.internalFindViewById(R.id.subround_b));
    }

}
