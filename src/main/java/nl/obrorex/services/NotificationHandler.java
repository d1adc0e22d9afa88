/*
 * Builds the status-bar notification for a push message. A static factory captures the context,
 * the text and the tap action, and createNotification turns them into a NotificationCompat
 * notification that carries the app's own icon and label.
 */
package nl.obrorex.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

public class NotificationHandler
{

    private final Context context;

    private final String message;

    private final PendingIntent contentIntent;


    private NotificationHandler( Context context, String message,PendingIntent contentIntent )
    {
        this.context = context;

        this.message = message;

        this.contentIntent = contentIntent;
    }


    public static NotificationHandler instance( @NonNull  Context context,
                                                @NonNull String message,
                                                PendingIntent contentIntent )
    {
        return new NotificationHandler( context, message, contentIntent );
    }


    public Notification createNotification()
    {
        // Icon and title come from the application info, so no notification-specific resources are
        // needed. A tap fires contentIntent, and autoCancel removes the notification afterwards.
        int smallIcon = context.getApplicationInfo().icon;

        String title = context.getString( context.getApplicationInfo().labelRes );

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder( context )
                        .setSmallIcon( smallIcon )
                        .setContentTitle( title )
                        .setAutoCancel( true )
                        .setContentIntent( contentIntent )
                .setContentText(message);

        return builder.build();
    }
}
