/*
 * Sets up the debug preference screen: preferences and the authentication service are injected
 * before the base onCreate, and the layout is set after it. Setting content notifies this
 * activity's notifier, whose callback binds three text views and a toggle, makes the server
 * selection row clickable and then calls onAfterViews. The nested builder opens the screen by
 * intent.
 */
package nl.evvevex.psw.activities.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.ToggleButton;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.services.security.AuthenticationService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of DebugPreferenceActivity that injects the service and preferences, sets
 * activity_debug_preference, binds its views and wires the server selection.
 */
public final class DebugPreferenceActivity_
    extends DebugPreferenceActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Private to this activity; it carries content changes to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Between this swap and the restore, registrations such as the one in init_ go to this
        // activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // After the base onCreate, so the text fields and toggle are still unbound while it runs.
        setContentView(R.layout.activity_debug_preference);
    }

    private void init_(Bundle savedInstanceState) {
        // A new preferences wrapper per activity, ready before the base onCreate.
        mPreferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAuthenticationService = AuthenticationService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change rebinds the fields and calls onAfterViews again.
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

    public static DebugPreferenceActivity_.IntentBuilder_ intent(Context context) {
        return new DebugPreferenceActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a view of another type fails at the assignment, and a missing id gives
        // null.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields stay null for ids the layout lacks.
        mUserText = ((TextView) hasViews.internalFindViewById(R.id.user_text));
        mServerText = ((TextView) hasViews.internalFindViewById(R.id.server_text));
        mVersionText = ((TextView) hasViews.internalFindViewById(R.id.version_text));
        mShuffleQuestionsToggle = ((ToggleButton) hasViews.internalFindViewById(R.id.shuffle_questions_toggle));
        {
            // Looked up as a plain View, so any view type at this id can take the click; nothing
            // is wired if it is absent.
            View view = hasViews.internalFindViewById(R.id.select_server_layout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DebugPreferenceActivity_.this.onClickSelectServer();
                    }
                }
                );
            }
        }
        // Runs after the four fields and the click listener are set.
        onAfterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DebugPreferenceActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            // The intent names this subclass so the injection and binding take place.
            super(context, DebugPreferenceActivity_.class);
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
