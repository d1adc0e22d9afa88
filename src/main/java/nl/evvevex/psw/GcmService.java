/*
 * Turns incoming push messages into notifications that open the game list. createLaunchIntent
 * copies the push intent, keeping its action and extras, and retargets it at GameListActivity_.
 * createNotification wraps the pending intent it is given in a notification titled with the app
 * label.
 */
package nl.evvevex.psw;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;

import nl.obrorex.services.GcmListenerService;
import nl.obrorex.services.PushNotificationIntent;
import nl.evvevex.psw.activities.game.GameListActivity_;

@Deprecated
public class GcmService extends GcmListenerService {
    @Override
    protected Intent createLaunchIntent(PushNotificationIntent intent) {
        Intent launch_intent = new Intent(intent);
        launch_intent.setClass(this, GameListActivity_.class);
        return launch_intent;
    }

    @Nullable
    @Override
    protected Notification createNotification(PushNotificationIntent intent, PendingIntent pending_intent) {
        String message = intent.getPushNotificationMessage();
        // Returning null means no notification is built for a push without message text.
        if (message == null) {
            return null;
        }

        String title = getString(getApplicationInfo().labelRes);
        Bitmap large_icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_large);

        return new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pending_intent)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(large_icon)
                .setAutoCancel(true)
                .build();
    }
}
