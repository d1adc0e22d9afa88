/*
 * Base for screens: the up arrow finishes the screen, and a database helper is held from onCreate
 * until onDestroy. Push intents reach onReceivedPushNotification two ways: as a local broadcast
 * between onStart and onStop, or as a new intent for a running activity. Each onStart sends a
 * ComScore view event when getTrackableIdentifier is non-null. One progress dialog is created
 * lazily and reused, always touched on the UI thread.
 */
package nl.evvevex.psw.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import nl.obrorex.codex.tracking.Trackable;
import nl.obrorex.comscore.event.ComScoreEventType;
import nl.obrorex.services.PushNotificationIntent;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.utils.analytics.ComScoreService_;

public abstract class BaseActivity extends AppCompatActivity implements Trackable<String> {
    private ProgressDialog mProgressDialog;
    private DatabaseHelper mDatabaseHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar action_bar = getSupportActionBar();
        if (action_bar != null) {
            action_bar.setDisplayHomeAsUpEnabled(true);
        }

        // Paired with releaseHelper in onDestroy, after which getDatabaseHelper returns null.
        mDatabaseHelper = DatabaseHelper.getHelper(this, DatabaseHelper.class);
    }

    @Override
    public void onStart() {
        super.onStart();

        // register callback for receiving push notifications when they are opened
        LocalBroadcastManager.getInstance(this).registerReceiver(mPushNotificationReceiver, new IntentFilter(PushNotificationIntent
                .getAction(this)));
        trackActivity();
    }

    @Override
    public void onStop() {
        // Mirrors the registration in onStart, so a stopped screen gets no push broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushNotificationReceiver);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving the destroyed activity's window.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        DatabaseHelper.releaseHelper();
        mDatabaseHelper = null;

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only intents whose action matches the push action reach the hook; other new intents get
        // just the default handling.
        if (PushNotificationIntent.getAction(this).equals(intent.getAction())) {
            PushNotificationIntent push_notification_intent = new PushNotificationIntent(intent);
            onReceivedPushNotification(push_notification_intent);
        }
    }

    //region push notifications
    protected void onReceivedPushNotification(PushNotificationIntent intent) { }

    /**
     * Active only between onStart and onStop, so it fires while the screen is visible.
     */
    private final BroadcastReceiver mPushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushNotificationIntent push_notification_intent = new PushNotificationIntent(intent);

            onReceivedPushNotification(push_notification_intent);
        }
    };
    //endregion

    protected DatabaseHelper getDatabaseHelper() {
        return mDatabaseHelper;
    }

    protected void showProgressDialog(final int stringId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped while finishing, since a dialog would then be attached to a closing
                // window.
                if (!isFinishing()) {
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(BaseActivity.this);
                        mProgressDialog.setCancelable(false);
                    }

                    String original_string = getString(stringId);
                    // Capitalises the first character and appends an ellipsis, e.g. "loading"
                    // becomes "Loading..."; an empty string makes substring throw.
                    String message = original_string.substring(0, 1).toUpperCase() + original_string.substring(1) + "...";
                    mProgressDialog.setMessage(message);
                    mProgressDialog.show();
                }
            }
        });
    }

    protected void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    // hide keeps the dialog object for the next showProgressDialog; it is only
                    // dismissed in onDestroy.
                    mProgressDialog.hide();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public String getTrackableIdentifier() {
        // Null by default, which makes trackActivity send nothing; subclasses return a name to
        // have their view tracked.
        return null;
    }

    private void trackActivity() {
        String identifier = getTrackableIdentifier();
        if (identifier != null) {
            ComScoreService_.getInstance_(this).event(ComScoreEventType.VIEW).setName(identifier).send();
        }
    }
}
