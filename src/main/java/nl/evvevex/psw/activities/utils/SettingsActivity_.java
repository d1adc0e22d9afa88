/*
 * Sets up the settings screen: preferences, the authentication service and an analytics service
 * are injected before the base onCreate, and the layout is set after it. Setting content notifies
 * this activity's notifier, whose callback finds the settings list fragment and then calls
 * initialize. The options menu is filled from a menu resource before the base method decides
 * whether to show it. The nested builder opens the screen by intent.
 */
package nl.evvevex.psw.activities.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.fragments.utils.SettingsListFragment;
import nl.evvevex.psw.services.security.AuthenticationService_;
import nl.evvevex.psw.utils.analytics.ComScoreService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of SettingsActivity that injects the services and preferences, sets activity_settings,
 * looks up the settings list fragment and inflates the vara options menu.
 */
public final class SettingsActivity_
    extends SettingsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Private to this activity; it carries content changes to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registrations made while this notifier is current, including the one in init_, go to
        // this activity; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating this layout creates any fragment declared in it, so the lookup in
        // onViewChanged can find it.
        setContentView(R.layout.activity_settings);
    }

    private void init_(Bundle savedInstanceState) {
        // A new preferences wrapper, ready before the base onCreate.
        mPreferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAuthenticationService = AuthenticationService_.getInstance_(this);
        // Both services are set before super.onCreate and so can be used there.
        mComScoreService = ComScoreService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static SettingsActivity_.IntentBuilder_ intent(Context context) {
        return new SettingsActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Items are added before the base call, so the base method sees the full menu; its return
        // value decides whether the menu is shown.
        menuInflater.inflate(R.menu.vara, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Searched in the support fragment manager by container id; null if no fragment has that
        // id, and a fragment of another type fails the cast.
        mSettingsListFragment = ((SettingsListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_settings_list));
        // Runs only after the fragment field is set, and again after any later setContentView
        // call.
        initialize();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingsActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From an activity the request code is kept; any other context can only start it.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                // The result returns to that activity's onActivityResult with this request code.
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
