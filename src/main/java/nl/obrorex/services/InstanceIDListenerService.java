/*
 * Restarts device registration through RegistrationIntentService whenever Firebase reports a
 * refreshed instance ID token.
 */
package nl.obrorex.services;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIDListenerService extends FirebaseInstanceIdService
{
	@Override
	public void onTokenRefresh()
	{
		RegistrationIntentService.start( this );
	}
}
