/*
 * Wraps TournamentActivity with its setup. onCreate installs a private notifier, and init_
 * registers on it, reads the tournamentId extra, and obtains three service singletons and one DAO
 * from a database helper before the base onCreate runs. Setting activity_tournament fires the
 * notifier, so onViewChanged binds eight views. Unlike the other activities, it calls no further
 * setup method afterwards. The helper is released in onDestroy, and IntentBuilder_ writes the one
 * extra under the key injectExtras_ reads.
 */
package nl.evvevex.psw.activities.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.game.Tournament;
import nl.evvevex.psw.services.BadgeService_;
import nl.evvevex.psw.services.GameService_;
import nl.evvevex.psw.services.security.AuthenticationService_;
import nl.evvevex.psw.views.AvatarView;
import nl.obrorex.codex.views.toolbar.Toolbar;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of TournamentActivity that reads the tournamentId extra, injects the DAO and
 * services, sets activity_tournament and binds its views.
 */
public final class TournamentActivity_
    extends TournamentActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The notifier through which setContentView reaches this activity's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * For example, intent(ctx).tournamentId(3) stores 3 under "tournamentId", and injectExtras_
     * copies it into tournamentId.
     */
    public static final String TOURNAMENT_ID_EXTRA = "tournamentId";
    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ has to run between this swap and the restore below, because its static
        // registration goes to whichever notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Because extras and services are set in init_, the base onCreate already sees
        // tournamentId and the services.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here triggers onViewChanged; a second setContentView call would bind all eight
        // fields again.
        setContentView(R.layout.activity_tournament);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        mAuthenticationService = AuthenticationService_.getInstance_(this);
        mGameService = GameService_.getInstance_(this);
        mBadgeService = BadgeService_.getInstance_(this);
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        // A failed getDao is only logged; mTournamentDao stays unset and onCreate continues.
        try {
            mTournamentDao = databaseHelper_.getDao(Tournament.class);
        } catch (SQLException e) {
            Log.e("TournamentActivity_", "Could not create DAO mTournamentDao", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the base call means the views exist when onViewChanged looks them up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TournamentActivity_.IntentBuilder_ intent(Context context) {
        return new TournamentActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast. A missing id gives null, and a mismatched type fails at the cast in
        // onViewChanged.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mRoundContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.round_container_linearlayout));
        mAvatarView = ((AvatarView) hasViews.internalFindViewById(R.id.avatarview));
        mNicknameTextView = ((TextView) hasViews.internalFindViewById(R.id.nickname_textview));
        mTournamentSizeTextView = ((TextView) hasViews.internalFindViewById(R.id.tournament_size_textview));
        mTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.title));
        mDescriptionTextView = ((TextView) hasViews.internalFindViewById(R.id.description));
        mTournamentSizeContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.tournament_size_linearlayout));
        // Only field binding happens here, so anything reading these views must run after
        // setContentView.
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    }

    /**
     * A field keeps its value when its key is absent.
     */
    private void injectExtras_() {
        // With no extras at all, getExtras returns null and tournamentId is left as it was.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TOURNAMENT_ID_EXTRA)) {
                // getInt returns 0 when the stored value is not an int, so a wrongly typed extra
                // silently becomes 0 rather than throwing.
                this.tournamentId = extras_.getInt(TOURNAMENT_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Keeps tournamentId in step with the replacement intent.
        injectExtras_();
    }

    @Override
    public void onDestroy() {
        // Matches the getHelper call in init_.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TournamentActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, TournamentActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From an activity the request code is kept; any other context can only start it.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            // The returned starter is bound to the same context the intent was sent from.
            return new PostActivityStarter(context);
        }

        public TournamentActivity_.IntentBuilder_ tournamentId(int tournamentId) {
            return super.extra(TOURNAMENT_ID_EXTRA, tournamentId);
        }

    }

}
