/*
 * Builds the pre-login screen on top of its base activity: it injects preferences and two
 * services, runs the base onCreate, then sets the layout. Setting content notifies this activity's
 * notifier, whose callback wires four buttons to the try, Facebook login, email login and email
 * register handlers and then calls onAfterViews. Login success and failure callbacks are routed to
 * the main thread, running at once when already there and posted otherwise. The nested builder
 * opens the screen by intent.
 */
package nl.evvevex.psw.activities.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.services.GameService_;
import nl.evvevex.psw.services.security.AuthenticationService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of PreLoginActivity that injects the services and preferences, sets activity_pre_login
 * and wires the four buttons.
 */
public final class PreLoginActivity_
    extends PreLoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Private to this activity; init_ registers the activity with it so content changes reach
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered between this swap and the restore go to this activity's notifier,
        // including the one in init_; the old notifier is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Placed after the base onCreate, so button wiring and onAfterViews happen here and not
        // during the base onCreate.
        setContentView(R.layout.activity_pre_login);
    }

    private void init_(Bundle savedInstanceState) {
        // A new preferences wrapper per activity, made before the base onCreate so it can already
        // be read there.
        mPreferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAuthenticationService = AuthenticationService_.getInstance_(this);
        // Both services are set before super.onCreate and before any button can be clicked.
        mGameService = GameService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change rebinds, so onAfterViews runs again after any later setContentView
        // call.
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
     * Opens this screen, e.g. PreLoginActivity_.intent(context) followed by a start call on the
     * builder.
     */
    public static PreLoginActivity_.IntentBuilder_ intent(Context context) {
        return new PreLoginActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a view of the wrong type fails at the assignment, and a missing id
        // returns null.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        {
            // Each lookup is guarded: a button missing from the layout gets no listener and raises
            // no error.
            View view = hasViews.internalFindViewById(R.id.button_prelogin_try);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PreLoginActivity_.this.onClickTryGame();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.button_prelogin_login_facebook);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PreLoginActivity_.this.onClickLoginFacebook();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.button_prelogin_login_email);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PreLoginActivity_.this.onClickLoginEmail();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.button_prelogin_register_email);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PreLoginActivity_.this.onClickRegisterEmail();
                    }
                }
                );
            }
        }
        // Runs only after all four buttons have been looked up and wired.
        onAfterViews();
    }

    @Override
    protected void onLoginSuccess() {
        // Runs at once on the main thread; from any other thread it is posted with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Runs synchronously here, so the caller sees its effects when the call returns.
            super.onLoginSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // Targets the base implementation, so the call is not posted again.
                    PreLoginActivity_.super.onLoginSuccess();
                }
            }
            , 0L);
        }
    }

    @Override
    protected void onLoginFailure(final Exception exception) {
        // Same thread rule as for success: a failure reported from a worker thread is posted to
        // the main thread and may be handled after that worker has moved on.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLoginFailure(exception);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The final parameter lets the runnable carry the same exception object into
                    // the base handler.
                    PreLoginActivity_.super.onLoginFailure(exception);
                }
            }
            , 0L);
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PreLoginActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            // The intent names this subclass, not the base class, so the injection and wiring
            // above take place.
            super(context, PreLoginActivity_.class);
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
