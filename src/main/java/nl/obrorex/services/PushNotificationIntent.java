/*
 * Wraps a push message's key/value data in an Intent that the listener service posts, broadcasts
 * and hands to the launched activity. Building one from a context copies the data into extras,
 * sets the action '<package>.NOTIFICATION' and stamps an identifier taken from a counter kept in
 * the 'PushNotificationIntent' shared preferences. Typed getters read the fixed keys message, id
 * and sound, or sender-defined extras stored under an 'extra_' prefix. The Parcelable creator
 * rebuilds instances from a parcel.
 */
package nl.obrorex.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class PushNotificationIntent extends Intent
{

	public static final String  PUSH_NOTIFICATION_INTENT = "PushNotificationIntent";
	private static final int    sDefaultIdentifier       = 0;
	public static final String  sMessageKey              = "message";
	public static final String  sMessageIdKey            = "id";
	public static final String  sSoundKey                = "sound";
	public static final String  sIdentifierKey           = "identifier";
	/**
	 * Sender-defined values must use keys starting with this prefix to be seen by the
	 * getPushNotification...Extra getters; for example, getPushNotificationIntExtra("count", 0)
	 * reads 'extra_count'.
	 */
	public static final String  sExtraPrefix             = "extra_";

	public static final Parcelable.Creator<PushNotificationIntent> CREATOR = new Creator<PushNotificationIntent>()
	{
		@Override
		public PushNotificationIntent createFromParcel( Parcel source )
		{
			return new PushNotificationIntent( source );
		}


		@Override
		public PushNotificationIntent[] newArray( int size )
		{
			return new PushNotificationIntent[size];
		}
	};


	@Deprecated
	public PushNotificationIntent( Context context, Intent intent )
	{
		this.putExtras( intent.getExtras() );

		this.setAction( getAction( context ) );

		setPushNotificationIdentifier( createPushNotificationIdentifier( context ) );
	}


	@Deprecated
	public PushNotificationIntent( Context context, Bundle bundle )
	{
		this.putExtras( bundle );

		this.setAction( getAction( context ) );

		setPushNotificationIdentifier( createPushNotificationIdentifier( context ) );
	}


	public PushNotificationIntent( Context context, Map<String, String> data )
	{
		this.putExtras( createBundle( data ) );

		this.setAction( getAction( context ) );

		setPushNotificationIdentifier( createPushNotificationIdentifier( context ) );
	}


	/**
	 * Every value is stored as a String, so typed getters such as getPushNotificationIntExtra find
	 * a String under the key and return their default value; only the string getters read these
	 * values.
	 */
	private Bundle createBundle(Map<String, String> data) {
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}

		return bundle;
	}

	// increments and persists a counter so every notification gets its own identifier
	private int createPushNotificationIdentifier( Context context )
	{
		// With nothing stored, the default 0 is read, so the first notification gets 1; a stored 4
		// yields and saves 5. commit writes synchronously, so the next message already sees the
		// new value.
		SharedPreferences preferences = context.getSharedPreferences( PUSH_NOTIFICATION_INTENT, Context.MODE_PRIVATE );

		int identifier = preferences.getInt( sIdentifierKey, sDefaultIdentifier );

		SharedPreferences.Editor editor = preferences.edit();

		identifier++;

		editor.putInt( sIdentifierKey, identifier ).commit();

		return identifier;
	}


	/**
	 * Copies the extras only; the action is left unset and no new identifier is drawn, so any
	 * identifier extra already present is kept.
	 */
	public PushNotificationIntent( Intent intent )
	{
		this.putExtras( intent.getExtras() );
	}


	private PushNotificationIntent( Parcel source )
	{
		this.readFromParcel( source );
	}


	/**
	 * Being static, it lets receivers build the matching action for an IntentFilter without
	 * needing an instance.
	 */
	public static String getAction( Context context )
	{
		return context.getPackageName() + ".NOTIFICATION";
	}


	public String getPushNotificationMessageId()
	{
		return this.getStringExtra( sMessageIdKey );
	}


	public String getPushNotificationSound()
	{
		return this.getStringExtra( sSoundKey );
	}


	public String getPushNotificationMessage()
	{
		return this.getStringExtra( sMessageKey );
	}


	public boolean hasPushNotificationExtra( String key )
	{
		return this.hasExtra( sExtraPrefix + key );
	}


	public void setPushNotificationIdentifier( Integer identifier )
	{
		// A null identifier is stored as 0, which is also what getPushNotificationIdentifier
		// returns when the extra is absent.
		this.putExtra( sIdentifierKey, identifier != null ? identifier : sDefaultIdentifier );
	}


	public int getPushNotificationIdentifier()
	{
		return this.getIntExtra( sIdentifierKey, sDefaultIdentifier );
	}


	public boolean getPushNotificationBooleanExtra( String key, boolean defaultValue )
	{
		return this.getBooleanExtra( sExtraPrefix + key, defaultValue );
	}


	public byte getPushNotificationByteExtra( String key, byte defaultValue )
	{
		return this.getByteExtra( sExtraPrefix + key, defaultValue );
	}


	public short getPushNotificationShortExtra( String key, short defaultValue )
	{
		return this.getShortExtra( sExtraPrefix + key, defaultValue );
	}


	public char getPushNotificationCharExtra( String key, char defaultValue )
	{
		return this.getCharExtra( sExtraPrefix + key, defaultValue );
	}


	public int getPushNotificationIntExtra( String key, int defaultValue )
	{
		return this.getIntExtra( sExtraPrefix + key, defaultValue );
	}


	public long getPushNotificationLongExtra( String key, long defaultValue )
	{
		return this.getLongExtra( sExtraPrefix + key, defaultValue );
	}


	public float getPushNotificationFloatExtra( String key, float defaultValue )
	{
		return this.getFloatExtra( sExtraPrefix + key, defaultValue );
	}


	public double getPushNotificationDoubleExtra( String key, double defaultValue )
	{
		return this.getDoubleExtra( sExtraPrefix + key, defaultValue );
	}


	public String getPushNotificationStringExtra( String key )
	{
		return this.getStringExtra( sExtraPrefix + key );
	}


	/**
	 * This override adds the 'extra_' prefix, so getCharSequenceExtra("title") reads 'extra_title'
	 * rather than 'title'.
	 */
	@Override
	public CharSequence getCharSequenceExtra( String key )
	{
		return super.getCharSequenceExtra( sExtraPrefix + key );
	}


}
