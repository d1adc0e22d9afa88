/*
 * Wraps FriendListFragment with service injection, view binding and thread hops. onCreate makes
 * this fragment's notifier current, registers the fragment on it and injects the authentication,
 * Facebook and friend services. onViewCreated then fires that notifier, so onViewChanged binds
 * mListEmptyView from the base class's view, and onDestroyView clears it again.
 * loadFacebookFriends is handed to a background executor, while the three callbacks are always
 * posted to the main thread. builder() is the way to get an instance: its build() creates this
 * subclass, so these overrides take effect.
 */
package nl.evvevex.psw.fragments.friend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import nl.evvevex.psw.R;
import nl.evvevex.psw.services.FriendService_;
import nl.evvevex.psw.services.facebook.FacebookService_;
import nl.evvevex.psw.services.facebook.models.FacebookUser;
import nl.evvevex.psw.services.security.AuthenticationService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the services, binds the empty view and moves the annotated methods onto
 * the right threads. The layout comes from the base class.
 */
public final class FriendListFragment_
    extends FriendListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this fragment; onCreate makes it current so init_ registers on it, and
     * onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view searched by internalFindViewById; set in onCreateView and null again after
     * onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs with this fragment's notifier installed and before super.onCreate, which
        // already uses the services.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps registrations made elsewhere out of this
        // fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout of its own: the view is the one the base class builds.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // super runs first so the base class still sees its fields; then the view and the bound
        // field are dropped so nothing holds the destroyed view.
        super.onDestroyView();
        contentView_ = null;
        mListEmptyView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Adds this fragment to the notifier that onCreate installed, which is what lets
        // notifyViewChanged reach onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAuthenticationService = AuthenticationService_.getInstance_(getActivity());
        mFacebookService = FacebookService_.getInstance_(getActivity());
        mFriendService = FriendService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs before binding, so the base onViewCreated sees mListEmptyView still null,
        // either from the start or because onDestroyView cleared it.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // T is inferred from the field's type, so a view of another type with the id list_empty
        // fails the cast here; a missing id gives null.
        mListEmptyView = hasViews.internalFindViewById(R.id.list_empty);
    }

    @Override
    protected void loadFacebookFriends() {
        // Runs on BackgroundExecutor; a Throwable goes to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // The caller of loadFacebookFriends has already returned by the time the base
                    // loader runs on the worker thread.
                    FriendListFragment_.super.loadFacebookFriends();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void onFacebookFriendsLoaded(final List<FacebookUser> facebookUserList) {
        // Always posted to the main thread, even when called from it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Because the task is posted, the base handler runs after the current main-thread
                // work finishes, never inside the caller's stack.
                FriendListFragment_.super.onFacebookFriendsLoaded(facebookUserList);
            }
        }
        , 0L);
    }

    @Override
    protected void onImportFinished() {
        // Same rule as onFacebookFriendsLoaded: it is posted with no delay, so it runs on a later
        // pass of the main looper even when called there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FriendListFragment_.super.onImportFinished();
            }
        }
        , 0L);
    }

    @Override
    protected void onFacebookConnected() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FriendListFragment_.super.onFacebookConnected();
            }
        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FriendListFragment>
    {


        @Override
        public FriendListFragment build() {
            // Declared to return the base type, but it creates this subclass and gives it the
            // arguments the builder collected.
            FriendListFragment_ fragment_ = new FriendListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
