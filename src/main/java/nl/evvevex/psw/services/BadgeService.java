/*
 * Shows a dialog when the signed-in user's badge changes. checkForNewBadges compares the user's
 * badge id with the id last stored in preferences, stores the new id, and calls showBadge only
 * when the two differ. resetVisibility stores sNoBadgeId, so the next check treats the current
 * badge as new. showBadge opens the dialog at once and swaps the progress bar for the image when
 * the download succeeds.
 */
package nl.evvevex.psw.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import bolts.Continuation;
import bolts.Task;

import nl.obrorex.codex.views.dialogs.DialogTask;
import nl.evvevex.psw.R;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.data.sqlite.models.Badge;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.services.security.AuthenticationService;
import nl.evvevex.psw.views.ViewUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Service to keep track of users badges.
 * 
 */
@EBean(scope = EBean.Scope.Singleton)
public class BadgeService {

	/**
	 * Stored by resetVisibility; a badge whose id equals this value would never count as changed.
	 */
	public static final int sNoBadgeId = -1;

	@Bean
	protected AuthenticationService mAuthenticationService;

	@Pref
	protected Preferences_ mPreferences;

	public void resetVisibility() {
		mPreferences.lastKnownBadgeId().put(sNoBadgeId);
	}

	public void checkForNewBadges(Context context) {
		final User user = mAuthenticationService.getUser();
		if (user != null && user.badgeEnabled() && user.badge != null) {
			int previous_badge = mPreferences.lastKnownBadgeId().get();
			int current_badge = user.badge.id;
			// Stored before the comparison so the dialog shows once per change: with 3 stored and
			// badge 5, it stores 5 and shows; the next call sees 5 and 5 and shows nothing.
			mPreferences.lastKnownBadgeId().put(current_badge);
			if (previous_badge != current_badge) {
				showBadge(context, user.badge);
			}
		}
	}

	public void showBadge(Context context, Badge badge) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_badge_gained, null);
		final ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
		final ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar);

		// Runs only when the image load succeeds; otherwise the progress bar stays visible in the
		// open dialog.
		ViewUtils.setUrlDrawable(imageview, badge.image_large).onSuccess(new Continuation<Bitmap, Void>() {
			@Override
			public Void then(Task<Bitmap> task) throws Exception {
				progressbar.setVisibility(View.GONE);
				imageview.setVisibility(View.VISIBLE);
				return null;
			}
		});

		DialogTask.builder(context).setTitle(R.string.title_badge_won).setView(view).setPositiveButton(R.string.button_ok)
				.show();
	}
}
