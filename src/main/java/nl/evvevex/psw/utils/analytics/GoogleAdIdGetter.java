/*
 * Supplies a shortened hash of the device advertising ID, cached in the default shared preferences
 * under "GOOGLE_AD_ID". getGoogleAdID returns the cached value and, when none is stored, starts
 * GetGoogleAdIdAsync. That task fetches the ID off the main thread, hashes it with md5, keeps the
 * first 16 hex characters and stores them for later calls. Lookup failures go to the optional
 * DeviceIdListener rather than to the caller.
 */
package nl.evvevex.psw.utils.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleAdIdGetter
{
	private static final Logger sLogger = LoggerFactory.getLogger(GoogleAdIdGetter.class);

	private SharedPreferences mSharedPreferences;
	private DeviceIdListener mListener;

	public Context mContext;

	/**
	 * Set by the background task as a side effect; stays null until a lookup succeeds.
	 */
	public AdvertisingIdClient.Info googleAdInfo;

	public GoogleAdIdGetter(Context context)
	{
		mContext = context;

		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public GoogleAdIdGetter(Context context, DeviceIdListener listener)
	{
		this.mContext = context;

		this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.mListener = listener;
	}

	public String getGoogleAdID() throws GooglePlayServicesNotAvailableException
	{
		// The value returned is the one read here, so the call that starts the refresh still
		// returns "" and only later calls see the stored ID.
		final String googleAdID = mSharedPreferences.getString("GOOGLE_AD_ID", "");

		if (googleAdID.equals(""))
		{
			updateIdentifier();
		}

		return googleAdID;
	}

	public void updateIdentifier()
	{
		final GetGoogleAdIdAsync getGoogleAdIdAsync = new GetGoogleAdIdAsync(mListener);
		getGoogleAdIdAsync.execute();
	}

	public String md5(final String s)
	{
		String digest = "";

		try
		{
			final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(s.getBytes());

			byte[] messageDigestMD5 = messageDigest.digest();
			StringBuilder sb = new StringBuilder();
			for (byte aMessageDigestMD5 : messageDigestMD5)
			{
				// Masking with 0xFF turns the signed byte into 0..255, and the loop pads it to two
				// digits: byte -1 gives "ff", byte 5 gives "5" and then "05", so the 16-byte
				// digest yields 32 hex characters.
				String h = Integer.toHexString(0xFF & aMessageDigestMD5);
				while (h.length() < 2)
					h = "0" + h;
				sb.append(h);
			}

			digest = sb.toString();
		}
		catch (NoSuchAlgorithmException exception)
		{
			exception.printStackTrace();
		}

		return digest;
	}

	private class GetGoogleAdIdAsync extends AsyncTask<Void, Void, String>
	{
		private String googleAdId = "";
		private DeviceIdListener listener;

		GetGoogleAdIdAsync(DeviceIdListener listener)
		{
			this.listener = listener;
		}

		@Override
		protected String doInBackground(Void... params)
		{
			try
			{
				googleAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
				googleAdId = googleAdInfo.getId();
				googleAdId = md5(googleAdId);
				// Keeps 16 of the 32 hex characters, that is, the first 8 bytes of the digest.
				googleAdId = googleAdId.substring(0, 16);

				if (!TextUtils.isEmpty(googleAdId))
				{
					final SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString("GOOGLE_AD_ID", googleAdId);
					editor.apply();
				}
			}
			catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException exception)
			{
				if (listener != null)
				{
					listener.onDeviceIdNotAvailable(exception);
				}
			}

			sLogger.debug("GOOGLE_ADVERTISING_ID GoogleAdId: {}", googleAdId);

			return googleAdId;
		}

	}


}
