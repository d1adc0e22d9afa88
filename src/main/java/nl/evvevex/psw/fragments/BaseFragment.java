/*
 * Gives screen fragments resources scoped to their attachment: a database helper, a progress
 * dialog, a local push-notification receiver and a view event on start. onAttach creates the
 * dialog, acquires the helper and registers the receiver; onDetach undoes all three, so
 * getDatabaseHelper returns null outside the attached window. Incoming broadcasts are wrapped in
 * PushNotificationIntent and forwarded to onReceivedPushNotification, a no-op hook that subclasses
 * override. Subclasses opt into view tracking by returning a non-null identifier from
 * getTrackableIdentifier.
 */
package nl.evvevex.psw.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import nl.obrorex.codex.tracking.Trackable;
import nl.obrorex.comscore.event.ComScoreEventType;
import nl.obrorex.services.PushNotificationIntent;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.utils.analytics.ComScoreService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public abstract class BaseFragment extends Fragment implements Trackable<String> {


    /**
     * Injected by AndroidAnnotations; trackFragment uses it to send view events.
     */
    @Bean
    protected ComScoreService mComScoreService;
    /**
     * Holds the database helper used by this fragment.
     * Obtained in onAttach and released in onDetach.
     */
    private DatabaseHelper mDatabaseHelper;


    /**
     * Holds the progress dialog of this fragment.
     * Shown and hidden using showProgressDialog and hideProgressDialog.
     */
    private ProgressDialog mProgressDialog;


    /**
     * A broadcast receiver for push notifications.
     */
    private final BroadcastReceiver mPushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every delivery is wrapped and dispatched to the overridable hook, and the base hook
            // ignores it.
            PushNotificationIntent push_notification_intent = new PushNotificationIntent(intent);
            onReceivedPushNotification(push_notification_intent);
        }
    };

    /**
     * Called to handle push notifications.
     */
    protected void onReceivedPushNotification(PushNotificationIntent intent) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Not cancelable, so the back key cannot dismiss it; only hideProgressDialog or onDetach
        // close it.
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setCancelable(false);

        // Paired with DatabaseHelper.releaseHelper in onDetach, one acquire for each attach.
        mDatabaseHelper = DatabaseHelper.getHelper(activity, DatabaseHelper.class);

        // The filter's action comes from PushNotificationIntent.getAction for this activity, so
        // only matching local broadcasts reach the receiver until onDetach unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPushNotificationReceiver, new IntentFilter(PushNotificationIntent.getAction(getActivity())));
    }

    @Override public void onDetach() {

        // getActivity is still non-null here because super.onDetach runs last, which lets the same
        // LocalBroadcastManager instance unregister the receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPushNotificationReceiver);

        // Uses dismiss rather than hide, so the dialog window is removed before the fragment
        // leaves its activity.
        mProgressDialog.dismiss();
        DatabaseHelper.releaseHelper();
        mDatabaseHelper = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        trackFragment();
    }

    private void trackFragment(){
        String screenName = getTrackableIdentifier();
        // A null identifier, which is the default, means no view event is sent.
        if(screenName != null){
            mComScoreService.event(ComScoreEventType.VIEW).setName(screenName).send();
        }
    }

    /**
     * Returns the database helper.
     *
     * @return database helper.
     */
    protected DatabaseHelper getDatabaseHelper() {
        return mDatabaseHelper;
    }


    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showProgressDialog(int stringId) {
        if(mProgressDialog == null) {
            // The dialog is only created in onAttach, so create it here if missing.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCancelable(false);
        }
        String message = getString(stringId);
        // Capitalises the first letter and appends an ellipsis, so "loading" becomes "Loading...".
        // The string must be non-empty, because substring(0, 1) throws on an empty one.
        message = message.substring(0, 1).toUpperCase() + message.substring(1) + "...";
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void hideProgressDialog() {
        if (mProgressDialog != null) {
            // hide keeps the instance so the next showProgressDialog can reuse it; dismiss happens
            // only in onDetach.
            mProgressDialog.hide();
        }
    }

    @Override
    public String getTrackableIdentifier() {
        return null;
    }


}
