/*
 * Holds app-wide push settings and drives device registration. The shared() singleton must be
 * initialized with a context before the preference-backed methods are used. initialize creates the
 * 'PushNotificationManager' preferences, stores the sender id and web-service credentials, reloads
 * saved tags and, when Google Play services are available, starts RegistrationIntentService. The
 * device id, alias, receiving flag and tag list live in those preferences, and updateRegistration
 * sends them with the credentials to the WebService.
 */
package nl.obrorex.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import nl.obrorex.services.annotations.Nullable;
import nl.obrorex.services.rest.WebService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushNotificationManager
{

	private static PushNotificationManager sPushClient;
	private static final Logger            sLogger = LoggerFactory.getLogger( PushNotificationManager.class );

	private boolean mIsInitialized = false;

	private static final String sSharedPreferencesName = "PushNotificationManager";

	private String mSenderId;
	private Context mContext;
	private SharedPreferences mPreferences;
	private WebService.ServiceCredentials mWebServiceCredentials;

	private Collection<String> mTags = new ArrayList<String>();
	private final WebService mWebService = new WebService();


	/**
	 * Lazily creates one shared instance; the listener service reads isReceivingEnabled through it
	 * for every message.
	 */
	public static PushNotificationManager shared()
	{
		if ( sPushClient == null )
		{
			sPushClient = new PushNotificationManager();
		}
		return sPushClient;
	}


	public PushNotificationManager()
	{
		// Credentials start empty until initialize replaces them with the given key and secret.
		mWebServiceCredentials = new WebService.ServiceCredentials( "", "" );
	}

	public void initialize( Context context, String googleProjectNumber, String apiKey, String apiSecret, @Nullable URL serverUrl )
	{
		// A null server URL keeps whatever address the WebService starts with.
		if ( serverUrl != null )
		{
			mWebService.setServerUrl( serverUrl );
		}

		mContext = context;
		mWebServiceCredentials = new WebService.ServiceCredentials( apiKey, apiSecret );

		mPreferences = mContext.getSharedPreferences( sSharedPreferencesName, Context.MODE_PRIVATE );

		mSenderId = googleProjectNumber;

		// This is set before tags are loaded and registration starts, so it reads true even when
		// Play services turn out to be unavailable.
		mIsInitialized = true;

		loadTags();

		if ( checkPlayServicesAvailability( context ) )
		{
			registerGcm();
		}
		else
		{
			sLogger.error( "push notifications are not available: {}", getAvailabilityError( context ) );
		}
	}


	public void initialize( Context context, String senderId, String apiKey, String apiSecret )
	{
		initialize( context, senderId, apiKey, apiSecret, null );
	}


	public boolean isInitialized()
	{
		return mIsInitialized;
	}


	public boolean isAvailable( Context context )
	{
		int result_code = GooglePlayServicesUtil.isGooglePlayServicesAvailable( context );

		return result_code == ConnectionResult.SUCCESS;
	}

	private boolean checkPlayServicesAvailability(Context context){
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
		return resultCode == ConnectionResult.SUCCESS;
	}

	public String getAvailabilityError( Context context )
	{
		int error_code = GooglePlayServicesUtil.isGooglePlayServicesAvailable( context );

		// Returns null when Play services are usable, and otherwise a readable description of the
		// error code.
		return error_code == ConnectionResult.SUCCESS ? null : GooglePlayServicesUtil.getErrorString( error_code );
	}


	public String getDeviceAlias()
	{
		return mPreferences.getString( "device_alias", null );
	}


	public void setDeviceAlias( String alias )
	{
		mPreferences.edit()
		            .putString( "device_alias", alias )
		            .commit();
	}


	public boolean isReceivingEnabled()
	{
		// Defaults to true, so receiving stays on until setReceivingEnabled(false) is stored.
		return mPreferences.getBoolean( "receiving", true );
	}


	public void setReceivingEnabled( boolean enabled )
	{
		mPreferences.edit()
		            .putBoolean( "receiving", enabled )
		            .commit();
	}


	public String getDeviceId()
	{
		return mPreferences.getString( "device_id", null );
	}


	void setDeviceId( String deviceId )
	{
		mPreferences.edit()
		            .putString( "device_id", deviceId )
		            .commit();
	}


	public String getSenderId()
	{
		return mSenderId;
	}


	/**
	 * Validation comes first, so an invalid tag throws without changing anything. A duplicate is
	 * only printed, and nothing is saved.
	 */
	public void addTag( String tag ) throws IllegalArgumentException
	{
		if ( !mWebService.isValidTag( tag ) )
		{
			throw new IllegalArgumentException( "invalid tag" );
		}

		if ( !mTags.contains( tag ) )
		{
			mTags.add( tag );

			saveTags();
		}
		else
		{
			System.out.println( String.format( "PushNotificationManager:addTag ignored existing tag \"%s\"",
					tag ) );
		}
	}


	public void setTags( String... tags )
	{
		// All tags are checked before the list is replaced, so one invalid tag leaves both the
		// current list and the saved string untouched.
		for ( String tag : tags )
		{
			if ( !mWebService.isValidTag( tag ) )
			{
				throw new IllegalArgumentException( "invalid tag: " + tag );
			}
		}

		mTags = new ArrayList<String>( Arrays.asList( tags ) );

		saveTags();
	}


	/**
	 * Adds or removes the tag to match enable, and saves in every case, even when nothing changed.
	 */
	public void setTag( String tag, boolean enable )
	{
		boolean exists = hasTag( tag );

		if ( exists && !enable )
		{
			mTags.remove( tag );
		}
		else if ( !exists && enable )
		{
			mTags.add( tag );
		}
		saveTags();
	}


	public void removeTag( String tag )
	{
		// Saves only when a tag was actually removed.
		boolean removed = mTags.remove( tag );

		if ( !removed )
		{
			System.out.println( String.format( "PushNotificationManager:addTag did not find tag \"%s\"",
					tag ) );
		}
		else
		{
			saveTags();
		}
	}


	public boolean hasTag( String tag )
	{
		return mTags.contains( tag );
	}

	private void registerGcm()
	{
		RegistrationIntentService.start( mContext );
	}

	// tags are persisted as a single ';'-separated string
	private void saveTags()
	{
		StringBuilder builder = new StringBuilder();

		for ( String tag : mTags )
		{
			// For example, ["a","b"] is stored as "a;b". An empty list is stored as "", which
			// reloads as an empty list.
			if ( builder.length() > 0 )
			{
				builder.append( ';' );
			}

			builder.append( tag );
		}

		String tags_string = builder.toString();

		mPreferences.edit()
		            .putString( "tags", tags_string )
		            .commit();
	}


	private void loadTags()
	{
		// A null value means tags were never saved, so the in-memory list is kept. An empty string
		// needs its own case because "".split(";") returns one empty element, which would reload
		// as a single tag ''.
		String tags_string = mPreferences.getString( "tags", null );

		if ( tags_string != null )
		{
			String[] tags = tags_string.length() > 0 ? tags_string.split( ";" ) : new String[0];

			mTags = new ArrayList<String>( tags.length );

			for ( String tag : tags )
			{
				mTags.add( tag );
			}
		}
	}


	public void updateRegistration()
	{
		String device_id = getDeviceId();

		// With no device id stored yet, for example before setDeviceId has been called, this
		// returns without contacting the server.
		if ( device_id != null && device_id.length() > 0 )
		{
			String device_alias = getDeviceAlias();

			if ( device_alias != null )
			{
				sLogger.debug( "updating registration: id '{}', alias '{}'", device_id, device_alias );
			}
			else
			{
				sLogger.debug( "updating registration: id '{}'", device_id );
			}

			// The current receiving flag and tag list go with every update, so the server reflects
			// later local changes only when this is called again.
			mWebService.updateNotificationRegistration( mWebServiceCredentials,
					device_id,
					device_alias,
					isReceivingEnabled(),
					mTags );
		}

	}
}
