/*
 * Displays one answer line with a result icon and animates it between the display phases of a
 * question round. Two fields drive the look. mState picks the alpha, background, icon source and
 * text color, and mResolution picks which result icon and highlight color apply. setState and
 * setResolution each store their value and then redraw through updateViews. Once the layout views
 * are bound, reset returns the view to an empty, muted, unknown answer. showDisclosureIcon runs a
 * separate reveal animation on a second icon.
 */
package nl.evvevex.psw.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.evvevex.psw.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the result of a single answer.
 */
@EViewGroup(R.layout.view_answer_result)
public class AnswerResultView extends LinearLayout {

    @ViewById(R.id.answer_textview)
    protected TextView mAnswerTextView;
    @ViewById(R.id.icon_imageview)
    protected ImageView mIconImageView;
    @ViewById(R.id.disclosure_icon_imageview)
    protected ImageView mDisclosureIconView;

    /**
     * Defines how the data behaves during the round.
     */
    public enum State {
        /**
         * Alpha is muted and the initial icon is shown.
         */
        MUTED,
        /**
         * Full alpha with the initial icon, before activation.
         */
        PREPARE_ACTIVATION,
        /**
         * Highlighted; the icon and text color follow the resolution.
         */
        ACTIVATED,
        /**
         * Highlighted without an icon.
         */
        ACTIVATED_ALTERNATIVE,
        /**
         * Indicates that the question was completed.
         * Shows the resolution icon and keeps the muted alpha.
         */
        POST_ACTIVATION,
        /**
         * Final state that shows resolutions at full alpha.
         */
        FINAL
    }

    /**
     * Defines what the status of this view was at the end of the question.
     */
    public enum Resolution {
        UNKNOWN,
        UNANSWERED,
        WRONG,
        RIGHT,
        JOKER
    }

    /**
     * Alpha used in MUTED and POST_ACTIVATION; every other state animates to full alpha.
     */
    private static final float sInactiveAlpha = 0.5f;

    private State mState = State.MUTED;
    private Resolution mResolution = Resolution.UNKNOWN;

    @AfterViews
    protected void reset() {
        update(null);
        setResolution(Resolution.UNKNOWN);
        setState(State.MUTED);
        // The alpha is set directly as well as animated, so the view starts muted at once instead
        // of fading over the 300 ms animation that setState begins.
        setAlpha(sInactiveAlpha);
    }

    public void update(final String answer) {
        mAnswerTextView.setText(answer);
    }

    public void setResolution(final Resolution resolution) {
        mResolution = resolution;
        updateViews();
    }

    public State getState() {
        return mState;
    }

    @UiThread
    public void setState(final State state) {
        mState = state;
        updateViews();
    }

    /**
     * Runs after every state or resolution change; each call starts a new 300 ms alpha animation
     * and then restyles the children at once.
     */
    private void updateViews() {
        // Determine what the alpha level is.
        animate().alpha((State.ACTIVATED.equals(mState) || State.ACTIVATED_ALTERNATIVE.equals(mState) || State.PREPARE_ACTIVATION.equals(mState) || State.FINAL.equals(mState)) ? 1.0f : sInactiveAlpha).setDuration(300).start();

        switch (mState) {
            // MUTED and PREPARE_ACTIVATION style the children the same way and differ only in the
            // alpha chosen above.
            case MUTED:
                mIconImageView.setImageResource(R.drawable.ic_score_initial);
                setBackgroundColor(Color.parseColor("#40ffffff"));
                mAnswerTextView.setTextColor(Color.WHITE);
                break;
            case PREPARE_ACTIVATION:
                mIconImageView.setImageResource(R.drawable.ic_score_initial);
                setBackgroundColor(Color.parseColor("#40ffffff"));
                mAnswerTextView.setTextColor(Color.WHITE);
                break;
            case ACTIVATED:
                updateViewsActive();
                break;
            case ACTIVATED_ALTERNATIVE:
                updateViewsActiveAlternative();
                break;
            case POST_ACTIVATION:
                updateViewsPassive();
                break;
            case FINAL:
                updateViewsFinal();
                break;
        }
    }

    /**
     * Draws exactly as updateViewsPassive does; FINAL differs only by the full alpha set in
     * updateViews. UNANSWERED matches no case, so the icon keeps whatever image it last had.
     */
    private void updateViewsFinal()
    {
        setBackgroundColor(Color.parseColor("#40ffffff"));
        mAnswerTextView.setTextColor(Color.WHITE);
        switch (mResolution) {
            case UNKNOWN:
                mIconImageView.setImageResource(R.drawable.ic_score_initial);
                break;
            case WRONG:
                mIconImageView.setImageResource(R.drawable.ic_score_wrong);
                break;
            case RIGHT:
                mIconImageView.setImageResource(R.drawable.ic_score_right);
                break;
            case JOKER:
                mIconImageView.setImageResource(R.drawable.ic_score_joker);
                break;
        }
    }

    /**
     * Shows no icon and uses the highlight background and text color whatever mResolution is.
     */
    private void updateViewsActiveAlternative()
    {
        setBackgroundColor(Color.parseColor("#ccffffff"));
        mIconImageView.setImageDrawable(null);
        mAnswerTextView.setTextColor(Color.parseColor("#4FA61C"));
    }

    /**
     * Shows the plain result icon for the resolution under the muted alpha; UNANSWERED leaves the
     * icon unchanged.
     */
    private void updateViewsPassive()
    {
        setBackgroundColor(Color.parseColor("#40ffffff"));
        mAnswerTextView.setTextColor(Color.WHITE);
        switch (mResolution) {
            case UNKNOWN:
                mIconImageView.setImageResource(R.drawable.ic_score_initial);
                break;
            case WRONG:
                mIconImageView.setImageResource(R.drawable.ic_score_wrong);
                break;
            case RIGHT:
                mIconImageView.setImageResource(R.drawable.ic_score_right);
                break;
            case JOKER:
                mIconImageView.setImageResource(R.drawable.ic_score_joker);
                break;
        }
    }

    /**
     * In the highlighted look, the icon variant and text color follow mResolution, and UNKNOWN
     * shows the initial icon with black text. For UNANSWERED only the background changes.
     */
    private void updateViewsActive()
    {
        setBackgroundColor(Color.WHITE);
        switch (mResolution) {
            case UNKNOWN:
                mIconImageView.setImageResource(R.drawable.ic_score_initial);
                mAnswerTextView.setTextColor(Color.BLACK);
                break;
            case WRONG:
                mIconImageView.setImageResource(R.drawable.ic_score_wrong_highlighted);
                mAnswerTextView.setTextColor(Color.parseColor("#F14C4C"));
                break;
            case RIGHT:
                mIconImageView.setImageResource(R.drawable.ic_score_right_highlighted);
                mAnswerTextView.setTextColor(Color.parseColor("#4FA61C"));
                break;
            case JOKER:
                mIconImageView.setImageResource(R.drawable.ic_score_joker_highlighted);
                mAnswerTextView.setTextColor(Color.parseColor("#F69C15"));
                break;
        }
    }

    /**
     * Run a Disclosure Icon reveal animation that scales up.
     *
     * @param delay Start delay of the animation in milliseconds.
     */
    public void showDisclosureIcon(final long delay) {
        // Scale is reset to zero first, so each call replays the reveal from nothing after the
        // given delay.
        mDisclosureIconView.setScaleX(0.f);
        mDisclosureIconView.setScaleY(0.f);
        mDisclosureIconView.animate().setStartDelay(delay).alpha(1.f).scaleX(1.f).scaleY(1.f).start();
    }

    public Resolution getResolution() {
        return mResolution;
    }

    /**
     * The constructors only pass through to LinearLayout; AnswerResultView_ binds the child views
     * after inflation, so the annotated fields are null until then.
     */
    public AnswerResultView(Context context) {
        super(context);
    }

    public AnswerResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public AnswerResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
