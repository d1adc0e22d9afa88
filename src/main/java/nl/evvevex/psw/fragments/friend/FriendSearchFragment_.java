/*
 * Wraps FriendSearchFragment. onCreate injects the authentication, game, friend and user services
 * while this fragment's notifier is current. onViewCreated fires that notifier so onViewChanged
 * binds mNoResultsView from the base class's view. onDestroyView drops the view and that field, so
 * the binding repeats each time the view is rebuilt. builder() yields this subclass with the
 * builder's arguments.
 */
package nl.evvevex.psw.fragments.friend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.evvevex.psw.R;
import nl.evvevex.psw.services.FriendService_;
import nl.evvevex.psw.services.GameService_;
import nl.evvevex.psw.services.UserService_;
import nl.evvevex.psw.services.security.AuthenticationService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the services and binds the no-results view. The base class inflates its
 * own layout.
 */
public final class FriendSearchFragment_
    extends FriendSearchFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier limits this fragment's notifier to the registration made
        // during its own onCreate.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no fallback layout: whatever the base class returns, null included, becomes the
        // content view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared after super.onDestroyView so the base class can still use it there.
        mNoResultsView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAuthenticationService = AuthenticationService_.getInstance_(getActivity());
        mGameService = GameService_.getInstance_(getActivity());
        mFriendService = FriendService_.getInstance_(getActivity());
        mUserService = UserService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base onViewCreated runs before mNoResultsView is bound.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The no-results view uses the list_empty id; it is null if the base layout lacks that id.
        mNoResultsView = hasViews.internalFindViewById(R.id.list_empty);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FriendSearchFragment>
    {


        @Override
        public FriendSearchFragment build() {
            // Creating this subclass is what makes the injection above run.
            FriendSearchFragment_ fragment_ = new FriendSearchFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
