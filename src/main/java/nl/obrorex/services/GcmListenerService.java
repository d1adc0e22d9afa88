/*
 * Handles incoming Firebase push messages. When receiving is enabled in PushNotificationManager,
 * each message's data map is wrapped in a PushNotificationIntent, which gets a fresh persisted
 * identifier. That intent then drives three steps in order: a status-bar notification that reopens
 * the app's launcher activity with the push data, an optional sound, and a local broadcast of the
 * same intent to in-process receivers. The identifier serves as both the notification id and the
 * PendingIntent request code, so separate messages neither replace each other's notifications nor
 * share a PendingIntent. Send and deletion callbacks are only logged before deferring to the base
 * class.
 */
package nl.obrorex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import nl.obrorex.services.annotations.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GcmListenerService extends FirebaseMessagingService
{
	private static final Logger sLogger = LoggerFactory.getLogger( GcmListenerService.class );


	@Override
	public void onMessageReceived( RemoteMessage message )
	{
		Map<String, String> data = message.getData();

		// The check comes before the intent is built, so a disabled device posts nothing, plays
		// nothing, broadcasts nothing and leaves the stored identifier counter as it is.
		if ( !PushNotificationManager.shared()
		                             .isReceivingEnabled() )
		{
			sLogger.info( "Received message ignored because receiving is disabled" );
			return;
		}
		PushNotificationIntent push_notification_intent = new PushNotificationIntent( this,
				data );

		processNotificationForLaunchIntent( push_notification_intent );

		processNotificationSound( push_notification_intent );

		// Broadcasting comes last, with the action '<package>.NOTIFICATION', so in-app receivers
		// registered for that action get the same extras the notification carries.
		LocalBroadcastManager.getInstance( this )
		                     .sendBroadcast( push_notification_intent );
	}


	/**
	 * Stops quietly when the package has no launcher activity or the message has no text;
	 * onMessageReceived still goes on to play the sound and send the broadcast.
	 */
	protected void processNotificationForLaunchIntent( PushNotificationIntent intent )
	{
		Intent launch_intent = createLaunchIntent( intent );
		if ( launch_intent == null )
		{
			return;
		}
		PendingIntent content_intent = createNotificationPendingIntent( intent,
				launch_intent );

		Notification notification = createNotification( intent, content_intent );
		if ( notification == null )
		{
			return;
		}
		NotificationManager notification_manager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
		int identifier = intent.getPushNotificationIdentifier();

		// Because each intent gets a new identifier, a second message adds a notification rather
		// than replacing the first.
		notification_manager.notify( identifier, notification );
	}


	protected PendingIntent createNotificationPendingIntent( PushNotificationIntent messageIntent, Intent launchIntent )
	{
		// Using the per-message identifier as request code keeps the PendingIntents apart, since
		// Android ignores extras when matching them; with flags 0 an already existing match would
		// be returned unchanged.
		return PendingIntent.getActivity( this, messageIntent.getPushNotificationIdentifier(), launchIntent, 0 );
	}


	protected void processNotificationSound( PushNotificationIntent notificationIntent )
	{
		String sound = notificationIntent.getPushNotificationSound();
		if ( "default".equals( sound ) )
		{
			playDefaultNotificationSound();

			return;
		}
		if ( sound != null )
		{
			// custom sounds are looked up as raw resources of the app
			String path = "android.resource://" + getPackageName() + "/raw/" + sound;
			Uri uri = Uri.parse( path );

			if ( !playNotificationSound( uri ) )
			{
				playDefaultNotificationSound();
			}
		}
	}


	@Nullable
	protected Notification createNotification( PushNotificationIntent pushNotificationIntent,
			PendingIntent contentIntent )
	{
		String message = pushNotificationIntent.getPushNotificationMessage();
		// Returning null makes processNotificationForLaunchIntent skip posting for messages
		// without a 'message' value.
		if ( message == null )
		{
			return null;
		}
		NotificationHandler notification_handler = NotificationHandler.instance( this,
				message,
				contentIntent );
		return notification_handler.createNotification();
	}


	private void playDefaultNotificationSound()
	{
		Uri uri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
		if ( !playNotificationSound( uri ) )
		{
			sLogger.error( "failed to play default notification sound" );
		}
	}


	/**
	 * Returns false only when setting up or starting the player throws, and releases the player in
	 * that case. A muted notification stream counts as success, so callers do not fall back to
	 * another sound.
	 */
	private boolean playNotificationSound( Uri uri )
	{
		boolean success = false;
		MediaPlayer media_player = null;
		try
		{
			media_player = new MediaPlayer();
			media_player.setDataSource( this, uri );
			AudioManager audioManager = (AudioManager) getSystemService( Context.AUDIO_SERVICE );

			// stay silent when the notification volume is muted
			if ( audioManager.getStreamVolume( AudioManager.STREAM_NOTIFICATION ) != 0 )
			{
				media_player.setAudioStreamType( AudioManager.STREAM_NOTIFICATION );
				media_player.setLooping( false );
				// the player is released once the sound has played (or failed while playing)
				media_player.setOnCompletionListener( MediaPlayer::release );
				media_player.prepare();
				media_player.start();
			}
			else
			{
				media_player.release();
			}
			success = true;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			if ( media_player != null )
			{
				media_player.release();
			}
		}
		return success;
	}


	protected Intent createLaunchIntent( PushNotificationIntent intent )
	{
		String package_name = getPackageName();
		Intent launch_intent = getPackageManager().getLaunchIntentForPackage( package_name );
		if ( launch_intent == null )
		{
			return null;
		}
		// Copying the action and extras lets the launched activity read the push data, including
		// the identifier, from its intent.
		launch_intent.setAction( intent.getAction() );
		if ( intent.getExtras() != null )
		{
			launch_intent.putExtras( intent.getExtras() );
		}
		return launch_intent;
	}


	@Override
	public void onDeletedMessages()
	{
		sLogger.info( "received deleted message" );
		super.onDeletedMessages();
	}


	@Override
	public void onMessageSent( String messageId )
	{
		sLogger.info( "Message sent" );
		super.onMessageSent( messageId );
	}


	@Override
	public void onSendError( String messageId, Exception e )
	{
		sLogger.error( "Received error: {}", messageId );
		super.onSendError( messageId, e );
	}
}
