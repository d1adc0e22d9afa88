/*
 * Gives the Facebook login screen its service, layout and click handling on top of the base
 * activity. onCreate injects the authentication service, runs the base onCreate, then sets the
 * layout. Each setContentView overload tells this activity's own notifier, which calls back
 * onViewChanged to bind the nickname field and the submit button. onLoginSuccess is moved onto the
 * main thread, and the nested builder opens the screen by intent.
 */
package nl.evvevex.psw.activities.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import nl.evvevex.psw.R;
import nl.evvevex.psw.services.security.AuthenticationService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of FacebookLoginActivity that injects the service, sets activity_facebook_login and
 * wires the submit button.
 */
public final class FacebookLoginActivity_
    extends FacebookLoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance; it reaches onViewChanged only because init_ registers the activity
     * while this notifier is the current one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static current notifier around init_ and the base onCreate makes every
        // listener registered in that span land here; the previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the base onCreate, so mNickName is still unbound while that method runs.
        setContentView(R.layout.activity_facebook_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate, so the base onCreate can already use the service.
        mAuthenticationService = AuthenticationService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding follows every content change, so a replaced layout gets its field and listener
        // bound again.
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

    /**
     * Entry point for opening this screen, e.g.
     * FacebookLoginActivity_.intent(this).startForResult(1) from an activity.
     */
    public static FacebookLoginActivity_.IntentBuilder_ intent(Context context) {
        return new FacebookLoginActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a wrong view type fails with ClassCastException where the result
        // is assigned, and an unknown id gives null.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the layout has no such id; the submit listener below is likewise set only when
        // its button is found.
        mNickName = ((EditText) hasViews.internalFindViewById(R.id.editTextNickname));
        {
            View view = hasViews.internalFindViewById(R.id.buttonSubmitNickName);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FacebookLoginActivity_.this.onSubmit();
                    }
                }
                );
            }
        }
    }

    @Override
    protected void onLoginSuccess() {
        // Always posted, even from the main thread, so it runs after the current message.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Calls the base method directly, not this override, so the task is not posted a
                // second time.
                FacebookLoginActivity_.super.onLoginSuccess();
            }
        }
        , 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<FacebookLoginActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, FacebookLoginActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From an activity the request code is kept; any other context can only start it.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                // The result comes back to that activity's onActivityResult with this request
                // code.
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
