/*
 * Prepares the password reset screen: the authentication and user services are injected before the
 * base onCreate, and the layout is set after it. Setting content notifies this activity's own
 * notifier, which calls onViewChanged to bind the email field and send reset button clicks to
 * onClickRequest. No further setup step runs after binding. The nested builder opens the screen by
 * intent.
 */
package nl.evvevex.psw.activities.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import nl.evvevex.psw.R;
import nl.evvevex.psw.services.UserService_;
import nl.evvevex.psw.services.security.AuthenticationService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of PasswordResetActivity that injects the services, sets activity_password_reset and
 * wires the reset button.
 */
public final class PasswordResetActivity_
    extends PasswordResetActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Private to this activity; it carries content changes to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registrations made while this notifier is current, including the one in init_, go to
        // this activity; the old one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // After the base onCreate, so mEmail is still null while that method runs.
        setContentView(R.layout.activity_password_reset);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAuthenticationService = AuthenticationService_.getInstance_(this);
        // Both services are set before super.onCreate and before the button can be clicked.
        mUserService = UserService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change rebinds mEmail and the button listener.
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

    public static PasswordResetActivity_.IntentBuilder_ intent(Context context) {
        return new PasswordResetActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong view type fails at the assignment, and a missing id returns
        // null.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the layout has no such id; the button below is wired only when found.
        mEmail = ((EditText) hasViews.internalFindViewById(R.id.email));
        {
            View view = hasViews.internalFindViewById(R.id.button_reset_password);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PasswordResetActivity_.this.onClickRequest();
                    }
                }
                );
            }
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PasswordResetActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            // The intent names this subclass so its injection and wiring take effect.
            super(context, PasswordResetActivity_.class);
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
