/*
 * Builds analytics events for the app. Each call to event hands the shared configuration and the
 * event type to the injected library service, then adds an "nb_idfa" label holding the hashed
 * advertising ID. After injection, onAfterInject reads the package version and writes it into the
 * configuration's labels, so mRootContext must already be set when it runs.
 */
package nl.evvevex.psw.utils.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import nl.obrorex.comscore.event.ComScoreEventBuilder;
import nl.obrorex.comscore.event.ComScoreEventType;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service responsible for creating correct labels for measurements with comScore.
 */

@EBean
public class ComScoreService
{
	private static final Logger sLogger = LoggerFactory.getLogger(ComScoreService.class);
	@RootContext
	protected Context mRootContext;

	private String mApplicationVersion;

	@Bean
	protected nl.obrorex.comscore.services.ComScoreService mService;

	private nl.obrorex.comscore.data.ComScoreConfiguration mConfiguration = new ComScoreConfiguration();

	@AfterInject
	protected void onAfterInject()
	{
		try
		{
			final PackageInfo packageInfo = mRootContext.getPackageManager().getPackageInfo(mRootContext.getPackageName(), 0);
			mApplicationVersion = packageInfo.versionName;

			// Writes into the static label map returned by getLabels, so the version applies to
			// every ComScoreConfiguration instance, not only this one.
			mConfiguration.getLabels().put("pom_appver", mApplicationVersion);
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	public ComScoreEventBuilder event(final ComScoreEventType eventType)
	{
		return mService.event(mConfiguration, eventType)
					   .addLabel("nb_idfa", this.getGoogleAdID());
	}

	/**
	 * Creates a new GoogleAdIdGetter on each call and returns whatever ID is cached in
	 * preferences. That value is "" until the background lookup started by an earlier call has
	 * stored one, so early events carry an empty label.
	 */
	private String getGoogleAdID()
	{
		String googleAdID = "";

		final GoogleAdIdGetter googleAdIdGetter = new GoogleAdIdGetter(mRootContext, new DeviceIdListener()
		{
			@Override
			public void onDeviceIdNotAvailable(final Exception e)
			{
				e.printStackTrace();
				ComScoreService.sLogger.debug("unique device identifier is not available");
			}
		});

		try
		{
			googleAdID = googleAdIdGetter.getGoogleAdID();
		}
		catch (final GooglePlayServicesNotAvailableException e)
		{
			e.printStackTrace();
		}

		return googleAdID;
	}
}
