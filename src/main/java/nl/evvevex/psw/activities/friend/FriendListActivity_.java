/*
 * Prepares FriendListActivity before and after its own onCreate. init_ registers the activity with
 * this instance's notifier, copies the mode extra into the mode field and sets the authentication
 * service. Setting the layout then makes onViewChanged bind the search view and its click handler,
 * look up the list fragment and call onAfterViews. setIntent repeats the extra copy, and
 * IntentBuilder_.mode writes the value under the same key.
 */
package nl.evvevex.psw.activities.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import nl.evvevex.psw.R;
import nl.evvevex.psw.fragments.friend.FriendListFragment;
import nl.evvevex.psw.services.security.AuthenticationService_;
import nl.evvevex.psw.views.CustomSearchView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of FriendListActivity that reads the mode extra, injects the service, sets
 * activity_friend_list, looks up the friend list fragment and opens the search on a tap.
 */
public final class FriendListActivity_
    extends FriendListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Shared key: the builder's mode() writes under it and injectExtras_ reads it back.
     */
    public static final String MODE_EXTRA = "mode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read here, before super.onCreate, so the base onCreate already sees mode.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_friend_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        mAuthenticationService = AuthenticationService_.getInstance_(this);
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

    public static FriendListActivity_.IntentBuilder_ intent(Context context) {
        return new FriendListActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The field is set even when the layout has no searchView; it is then null and no click
        // listener is attached.
        mSearchView = ((CustomSearchView) hasViews.internalFindViewById(R.id.searchView));
        {
            if (mSearchView!= null) {
                mSearchView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FriendListActivity_.this.onClickSearch();
                    }
                }
                );
            }
        }
        // Looked up through the support fragment manager after the layout is set; null if no
        // fragment with that id is attached.
        mFriendListFragment = ((FriendListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_friend_list));
        // Runs last, so onAfterViews sees both mSearchView and mFriendListFragment already set.
        onAfterViews();
    }

    /**
     * A field keeps its value when its key is absent.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MODE_EXTRA)) {
                // A value of another type under the mode key throws ClassCastException here,
                // during onCreate.
                this.mode = ((FriendListActivity.Mode) extras_.get(MODE_EXTRA));
            }
        }
    }

    /**
     * Repeats the extra copy so mode follows the new intent; if the new intent has no mode key,
     * the earlier value stays.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<FriendListActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, FriendListActivity_.class);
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
            return new PostActivityStarter(context);
        }

        /**
         * Stores the value that injectExtras_ later casts back to FriendListActivity.Mode.
         */
        public FriendListActivity_.IntentBuilder_ mode(FriendListActivity.Mode mode) {
            return super.extra(MODE_EXTRA, mode);
        }

    }

}
