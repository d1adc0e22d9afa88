/*
 * Wraps the email registration screen: it injects a permission service and a user service before
 * the base onCreate, and sets the layout after it. The layout change triggers onViewChanged, which
 * binds four text fields, an avatar image and its label, wires two buttons and then calls
 * onAfterViews. Image work is split over two threads: processImage hands the base method to a
 * background executor, while setImage posts the base method to the main thread. Work on the Uri
 * thus runs off the main thread and setting the Bitmap runs on it.
 */
package nl.evvevex.psw.activities.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import nl.obrorex.codex.permissions.PermissionService_;
import nl.evvevex.psw.R;
import nl.evvevex.psw.services.UserService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of RegisterEmailActivity that injects the services, sets activity_register_email, wires
 * its buttons and moves image processing off and back onto the main thread.
 */
public final class RegisterEmailActivity_
    extends RegisterEmailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Only this activity's notifier; it sends content changes to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While swapped in, registrations such as the one in init_ go to this activity's notifier;
        // the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the base onCreate, so the six view fields are still null while that method
        // runs.
        setContentView(R.layout.activity_register_email);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both services are set before super.onCreate and so can be used there.
        mPermissionService = PermissionService_.getInstance_(this);
        mUserService = UserService_.getInstance_(this);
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

    public static RegisterEmailActivity_.IntentBuilder_ intent(Context context) {
        return new RegisterEmailActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong view type fails at the assignment below, and a missing id yields
        // null.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null, and the later casts then pass
        // without error.
        mEmail = ((EditText) hasViews.internalFindViewById(R.id.email));
        mPassword = ((EditText) hasViews.internalFindViewById(R.id.password));
        mPasswordRepeat = ((EditText) hasViews.internalFindViewById(R.id.password2));
        mNickname = ((EditText) hasViews.internalFindViewById(R.id.nickname));
        mRoundedImageView = ((RoundedImageView) hasViews.internalFindViewById(R.id.roundedimageview));
        mAvatarTextView = ((TextView) hasViews.internalFindViewById(R.id.avatar_textview));
        {
            // A missing button gets no listener and raises no error.
            View view = hasViews.internalFindViewById(R.id.button_register);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterEmailActivity_.this.onRegisterClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.add_avatar_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterEmailActivity_.this.onClickAvatar();
                    }
                }
                );
            }
        }
        // Called once every field and both listeners are set, so onAfterViews sees the bound
        // views.
        onAfterViews();
    }

    @Override
    protected void setImage(final Bitmap bitmap) {
        // Always posted, even from the main thread, so it runs after the current message.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Calls the base method, not this override, so it is not reposted; a caller on the
                // main thread returns before the image is applied.
                RegisterEmailActivity_.super.setImage(bitmap);
            }
        }
        , 0L);
    }

    @Override
    protected void processImage(final Uri image_uri) {
        // Runs on the shared background executor. Only Errors get out of the base method; they go
        // to the default uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // image_uri is final so this task can capture it.
                    RegisterEmailActivity_.super.processImage(image_uri);
                } catch (final Throwable e) {
                    // Without a custom handler installed, Android's default handler ends the
                    // process.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RegisterEmailActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            // The intent names this subclass so its injection and threading take effect.
            super(context, RegisterEmailActivity_.class);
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
