/*
 * Fetches the current Firebase instance token on a background worker thread and hands it to the
 * shared PushNotificationManager, which stores it as the device id and then refreshes the
 * registration. Callers start it through start(). Any exception from fetching or forwarding is
 * only logged at debug level.
 */
package nl.obrorex.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.google.firebase.iid.FirebaseInstanceId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistrationIntentService extends IntentService
{
	private static final Logger sLogger = LoggerFactory.getLogger(RegistrationIntentService.class);

	private static final String TAG = "RegIntentService";

	public RegistrationIntentService()
	{
		super(TAG);
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent)
	{
		if(intent != null)
		{
			try
			{
				String token = FirebaseInstanceId.getInstance().getToken();

				sendRegistrationToServer(token);
			}
			catch(Exception e)
			{
				sLogger.debug("Error :" + e.getMessage());
			}
		}
	}

	private void sendRegistrationToServer(String token)
	{
		sLogger.debug("device registered, registration ID: " + token);

		// The device id is stored before updateRegistration is called, so the refresh runs after
		// the new token is in place.
		PushNotificationManager.shared().setDeviceId(token);

		PushNotificationManager.shared().updateRegistration();

	}

	public static void start(Context c)
	{
		Intent intent = new Intent(c, RegistrationIntentService.class);
		c.startService(intent);
	}

}
