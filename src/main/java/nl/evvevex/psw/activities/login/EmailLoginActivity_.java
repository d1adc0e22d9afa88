/*
 * Wraps EmailLoginActivity with its setup. onCreate runs init_ while a private notifier is
 * current: init_ registers this activity, reads two optional string extras and obtains the
 * authentication service, all before the base onCreate. Setting activity_email_login fires the
 * notifier. onViewChanged then binds the two input fields and attaches click handlers to the
 * sign-in and forgot-password buttons, calling onAfterViews last. The two login callbacks are
 * rerouted so the base implementations always run on the main thread. No database helper is held,
 * so there is no onDestroy cleanup.
 */
package nl.evvevex.psw.activities.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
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
 * Subclass of EmailLoginActivity that reads the optional email and password extras, injects the
 * service, sets activity_email_login and wires its buttons.
 */
public final class EmailLoginActivity_
    extends EmailLoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The notifier through which setContentView reaches onViewChanged for this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Shared by IntentBuilder_ and injectExtras_. For example, emailExtra(s) stores s under
     * "emailExtra", and injectExtras_ copies it into emailExtra.
     */
    public static final String EMAIL_EXTRA_EXTRA = "emailExtra";
    public static final String PASSWORD_EXTRA_EXTRA = "passwordExtra";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the previous notifier so that later registrations do not attach to this
        // activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_email_login);
    }

    private void init_(Bundle savedInstanceState) {
        // Must happen while onViewChangedNotifier_ is current, which onCreate arranges; otherwise
        // onViewChanged would not be called.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        mAuthenticationService = AuthenticationService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after inflation, so the fields and listeners find the new views.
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

    public static EmailLoginActivity_.IntentBuilder_ intent(Context context) {
        return new EmailLoginActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: null for an id not in the layout, and a wrong type fails at the caller's
        // cast.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mEmail = ((EditText) hasViews.internalFindViewById(R.id.email));
        mPassword = ((EditText) hasViews.internalFindViewById(R.id.password));
        {
            View view = hasViews.internalFindViewById(R.id.email_sign_in_button);
            // A button that is missing from the layout gets no listener and raises no error.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // The anonymous listener keeps a reference to this activity for as long as
                        // the button holds it.
                        EmailLoginActivity_.this.tryLogin();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.forgot_password_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        EmailLoginActivity_.this.onPasswordForgottenClick();
                    }
                }
                );
            }
        }
        // Runs after both fields and both click listeners are set.
        onAfterViews();
    }

    /**
     * A field keeps its value when its key is absent.
     */
    private void injectExtras_() {
        // A null extras bundle leaves both fields unchanged.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(EMAIL_EXTRA_EXTRA)) {
                // getString returns null when the value under the key is not a String, so a
                // wrongly typed extra clears the field.
                this.emailExtra = extras_.getString(EMAIL_EXTRA_EXTRA);
            }
            if (extras_.containsKey(PASSWORD_EXTRA_EXTRA)) {
                this.passwordExtra = extras_.getString(PASSWORD_EXTRA_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads both extras after the intent is replaced.
        injectExtras_();
    }

    @Override
    protected void onLoginSuccess() {
        // Runs at once on the main thread; from any other thread it is posted with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLoginSuccess();
        } else {
            // When posted, this method returns before the base handler runs, so a caller off the
            // main thread cannot rely on its effects right after the call.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The qualified super call selects the base method; a plain onLoginSuccess()
                    // here would re-enter this override.
                    EmailLoginActivity_.super.onLoginSuccess();
                }
            }
            , 0L);
        }
    }

    @Override
    protected void onLoginFailure(final Exception exception) {
        // Uses the same dispatch as onLoginSuccess. The parameter is final so the posted Runnable
        // can capture it and pass the same exception to the base method.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLoginFailure(exception);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    EmailLoginActivity_.super.onLoginFailure(exception);
                }
            }
            , 0L);
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EmailLoginActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, EmailLoginActivity_.class);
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
            // The returned starter is bound to the context the intent was sent from.
            return new PostActivityStarter(context);
        }

        public EmailLoginActivity_.IntentBuilder_ emailExtra(String emailExtra) {
            return super.extra(EMAIL_EXTRA_EXTRA, emailExtra);
        }

        /**
         * Writes the key injectExtras_ reads, so the started activity receives the value in
         * passwordExtra.
         */
        public EmailLoginActivity_.IntentBuilder_ passwordExtra(String passwordExtra) {
            return super.extra(PASSWORD_EXTRA_EXTRA, passwordExtra);
        }

    }

}
