/*
 * Shows a user's round avatar with an optional badge, plus a progress bar while images load. For
 * no user, update resets to the placeholder; otherwise it starts two image loads, one for the
 * avatar and one for the badge. It then joins their tasks so the progress bar hides once both end.
 * setUserImage sets a bitmap directly and does not touch the progress bar or the badge.
 */
package nl.evvevex.psw.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import bolts.Continuation;
import bolts.Task;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.models.User;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_avatar)
public class AvatarView extends FrameLayout {

    @ViewById(R.id.user_roundedimageview)
    protected RoundedImageView mUserImageView;
    @ViewById(R.id.badge_imageview)
    protected ImageView mBadgeImageView;
    @ViewById(R.id.progressbar)
    protected ProgressBar mProgressBar;

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void update(@Nullable final User user) {
        // With no user: placeholder image, badge removed from the layout with GONE, progress
        // hidden.
        if(user == null) {
            mUserImageView.setImageResource(R.drawable.avatar_placeholder);
            mBadgeImageView.setVisibility(GONE);
            mProgressBar.setVisibility(View.INVISIBLE);
        } else {
            // Start progressbar
            mProgressBar.setVisibility(View.VISIBLE);

            // Update user and badge image
            final Task<Bitmap> user_task = updateUserImageTask(user);
            final Task<Bitmap> badge_task = updateBadgeTask(user);

            // Combine the two tasks
            final List<Task<?>> task_list = new ArrayList<>();
            task_list.add(user_task);
            task_list.add(badge_task);
            // whenAll completes once both tasks end, faulted or not, and continueWith runs even on
            // failure, so the progress bar always hides. With no avatar and no badge, both tasks
            // are already done and this runs before update returns.
            Task.whenAll(task_list).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(final Task<Void> task) throws Exception {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    return null;
                }
            });
        }
    }

    private Task<Bitmap> updateUserImageTask(final User user) {
        final Task<Bitmap> task;

        // Check for user avatar
        if(!TextUtils.isEmpty(user.avatar)) {
            mProgressBar.setVisibility(View.VISIBLE);

            // Load image
            mUserImageView.setImageResource(R.drawable.avatar_placeholder);
            task = ViewUtils.setUrlDrawable(mUserImageView, user.avatar, R.drawable.avatar_placeholder);
        } else {
            // Without an avatar, this hides the progress bar that update just showed, even while a
            // badge may still be loading.
            mProgressBar.setVisibility(View.INVISIBLE);

            // Placeholder for image
            mUserImageView.setImageResource(R.drawable.avatar_placeholder);
            task = Task.forResult(null);
        }

        return task;
    }

    private Task<Bitmap> updateBadgeTask(final User user) {
        // Hide badge
        mBadgeImageView.setVisibility(View.INVISIBLE);

        // Load badge if possible
        final Task<Bitmap> task;
        // The badge loads only when badges are enabled for the user and a small image URL is
        // present. Otherwise a completed null task keeps the join uniform, and the badge stays
        // INVISIBLE, keeping its layout space.
        if(user.badgeEnabled() && user.badge != null && !TextUtils.isEmpty(user.badge.image_small)) {
            // Once the load task ends, whether or not it succeeded, the badge is made visible on
            // the UI thread and the task's result is passed on.
            task = ViewUtils.setUrlDrawable(mBadgeImageView, user.badge.image_small).continueWith(new Continuation<Bitmap, Bitmap>() {
                @Override
                public Bitmap then(final Task<Bitmap> task) throws Exception {
                    mBadgeImageView.setVisibility(View.VISIBLE);
                    return task.getResult();
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else task = Task.forResult(null);

        return task;
    }

    /**
     * Sets the user image from a bitmap.
     *
     * @param image The user image.
     */
    public void setUserImage(final Bitmap image) {
        mUserImageView.setImageBitmap(image);
    }
}
