/*
 * Wraps SettingsListFragment. onCreate injects the ComScore and authentication services while this
 * fragment's notifier is current. onCreateView takes the base view or inflates
 * fragment_settings_list, and onViewCreated fires the notifier so onViewChanged binds mContainer
 * and calls initialize. Progress dialog calls reach the base class on the main thread, either
 * directly or posted.
 */
package nl.evvevex.psw.fragments.utils;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.evvevex.psw.R;
import nl.evvevex.psw.services.security.AuthenticationService_;
import nl.evvevex.psw.utils.analytics.ComScoreService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsListFragment_
    extends SettingsListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Current only during onCreate, when init_ registers this fragment on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs with this fragment's notifier installed and before super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null base view wins; the layout is inflated only when the base class returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropped after super.onDestroyView; the next onViewChanged binds it again.
        mContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier that onCreate installed, so notifyViewChanged in
        // onViewCreated reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mComScoreService = ComScoreService_.getInstance_(getActivity());
        mAuthenticationService = AuthenticationService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.container));
        // initialize runs only after mContainer is bound, and once for each view created, so it
        // runs again every time onViewCreated fires for a new view.
        initialize();
    }

    @Override
    protected void showProgressDialog(final int stringId) {
        // Runs at once on the main thread; from any other thread it is posted with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgressDialog(stringId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SettingsListFragment_.super.showProgressDialog(stringId);
                }
            }
            , 0L);
        }
    }

    @Override
    protected void hideProgressDialog() {
        // The thread is checked on each call. On the main thread the base method runs before this
        // returns; on any other thread it runs later, so the caller can't assume the dialog is
        // gone when this returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideProgressDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SettingsListFragment_.super.hideProgressDialog();
                }
            }
            , 0L);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SettingsListFragment>
    {


        @Override
        public SettingsListFragment build() {
            // Creates this subclass with the collected arguments so the injection and thread
            // handling here apply.
            SettingsListFragment_ fragment_ = new SettingsListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
