/*
 * Concrete subclass that carries out what the annotations on ChangeProfileFragment declare. In
 * onCreate it injects the services and preferences, then it inflates the layout. Once the view
 * exists, it binds the view fields and click listeners and calls initialize followed by
 * updateViews. processImage is moved onto a background executor; setImage, and any progress-dialog
 * call made off the main thread, are posted to the UI thread. Instances are created through the
 * nested builder, which places its arguments on a new instance of this class.
 */
package nl.evvevex.psw.fragments.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import nl.obrorex.codex.permissions.PermissionService_;
import nl.evvevex.psw.R;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.services.UserService_;
import nl.evvevex.psw.services.security.AuthenticationService_;
import nl.evvevex.psw.utils.analytics.ComScoreService_;
import nl.evvevex.psw.views.AvatarView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangeProfileFragment_
    extends ChangeProfileFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that receives this fragment as a listener during onCreate and later
     * calls back with its own views in onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed while init_ runs so that the
        // registerOnViewChangedListener call inside it lands here. The previous notifier is
        // restored after super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, which is why the bindings in
        // onViewChanged check for null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout named in the fragment annotation is inflated only when the parent class
        // produced no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_change_profile, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the view fields lets setImage's null check on mAvatarView notice that the
        // screen is gone when an image finishes processing late.
        mNickname = null;
        mEmail = null;
        mPassword = null;
        mPasswordRepeat = null;
        mAvatarView = null;
        mBadgeSwitch = null;
    }

    private void init_(Bundle savedInstanceState) {
        mPreferences = new Preferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // mComScoreService and mAuthenticationService are inherited fields, filled here along with
        // this class's own services.
        mComScoreService = ComScoreService_.getInstance_(getActivity());
        mAuthenticationService = AuthenticationService_.getInstance_(getActivity());
        mUserService = UserService_.getInstance_(getActivity());
        mPermissionService = PermissionService_.getInstance_(getActivity());
        // Enables the options menu that onCreateOptionsMenu inflates.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChangeProfileFragment_ .FragmentBuilder_ builder() {
        return new ChangeProfileFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once for each created view, so the fields point at the current view hierarchy after
        // every onCreateView.
        mNickname = ((EditText) hasViews.internalFindViewById(R.id.nickname));
        mEmail = ((EditText) hasViews.internalFindViewById(R.id.email));
        mPassword = ((EditText) hasViews.internalFindViewById(R.id.password));
        mPasswordRepeat = ((EditText) hasViews.internalFindViewById(R.id.password2));
        mAvatarView = ((AvatarView) hasViews.internalFindViewById(R.id.avatarview));
        mBadgeSwitch = ((SwitchCompat) hasViews.internalFindViewById(R.id.switchcompat));
        {
            View view = hasViews.internalFindViewById(R.id.save_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ChangeProfileFragment_ .this.trySubmit();
                    }

                }
                );
            }
        }
        {
            if (mAvatarView!= null) {
                mAvatarView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ChangeProfileFragment_ .this.onAvatarClick();
                    }

                }
                );
            }
        }
        // Both after-views methods run only after the fields and listeners are bound, so the
        // EditTexts they touch are non-null at that point.
        initialize();
        updateViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before super is called, so the parent class sees its items.
        inflater.inflate(R.menu.vara, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void showProgressDialog(final int stringId) {
        // On the main thread the dialog is shown at once; from any other thread the call is posted
        // to the UI thread with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgressDialog(stringId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChangeProfileFragment_.super.showProgressDialog(stringId);
                }
            }
            , 0L);
        }
    }

    @Override
    protected void hideProgressDialog() {
        // Same thread check as showProgressDialog, so processImage can hide the dialog from its
        // background thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideProgressDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChangeProfileFragment_.super.hideProgressDialog();
                }
            }
            , 0L);
        }
    }

    @Override
    protected void setImage(final Bitmap bitmap) {
        // The call is always posted, even from the main thread, so the image is set after the
        // current UI message finishes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChangeProfileFragment_.super.setImage(bitmap);
            }
        }
        , 0L);
    }

    @Override
    protected void processImage(final Uri imageUri) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // processImage itself catches Exception, so only other Throwables reach this
                    // catch, and they go to the default uncaught-exception handler.
                    ChangeProfileFragment_.super.processImage(imageUri);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ChangeProfileFragment>
    {


        @Override
        public ChangeProfileFragment build() {
            // Always builds this subclass so that injection and view binding happen, applying the
            // arguments the builder collected.
            ChangeProfileFragment_ fragment_ = new ChangeProfileFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
