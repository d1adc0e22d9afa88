/*
 * Subclass of AvatarView that inflates view_avatar into itself and binds the image, badge and
 * progress bar fields. Each constructor registers the instance with its own OnViewChangedNotifier.
 * onFinishInflate, reached through XML inflation or a build factory, inflates once and notifies,
 * and onViewChanged then assigns the three fields. Unlike AnswerResultView_, binding runs no
 * reset, so the views keep their layout defaults until update is called.
 */
package nl.evvevex.psw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.makeramen.roundedimageview.RoundedImageView;

import nl.evvevex.psw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AvatarView_
    extends AvatarView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set by the first onFinishInflate, so a second call neither inflates the layout again nor
     * rebinds.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AvatarView_(Context context) {
        super(context);
        init_();
    }

    public AvatarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AvatarView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    
    /**
     * Calls the four-argument FrameLayout constructor, which exists only from API 21.
     */
    public AvatarView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Views created in code get no onFinishInflate from the framework, so each factory calls it to
     * inflate and bind before returning.
     */
    public static AvatarView build(Context context) {
        AvatarView_ instance = new AvatarView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_avatar, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous static notifier is restored right after registration, so this listener is
        // added only to this view's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static AvatarView build(Context context, AttributeSet attrs) {
        AvatarView_ instance = new AvatarView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    
    public static AvatarView build(Context context, AttributeSet attrs, int defStyleAttr) {
        AvatarView_ instance = new AvatarView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    
    public static AvatarView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        AvatarView_ instance = new AvatarView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned here, after inflation; update and setUserImage need them to be
        // non-null.
        mUserImageView = ((RoundedImageView) hasViews.internalFindViewById(R.id.user_roundedimageview));
        mBadgeImageView = ((ImageView) hasViews.internalFindViewById(R.id.badge_imageview));
        mProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressbar));
    }

}
