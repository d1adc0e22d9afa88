/*
 * Sets up process-wide services at start-up: crash reporting, push registration and the Dutch
 * locale in onCreate. Once injection has filled the preference and media player fields, it ties
 * the player's volume to a stored preference. Both init steps read the same local configuration.
 * Crash reporting starts only when that configuration enables it, and then the package's version
 * code and name are attached to reports.
 */
package nl.evvevex.psw;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import nl.obrorex.codex.audio.MediaPlayerService;
import nl.obrorex.codex.audio.volumeprovider.PreferenceVolumeProvider;
import nl.obrorex.codex.audio.volumeprovider.VolumeProvider;
import nl.obrorex.codex.localization.LocalizationUtils;
import nl.obrorex.services.PushNotificationManager;
import nl.evvevex.psw.data.LocalConfigurationProvider;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.data.configuration.LocalConfiguration;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * These settings only take effect after ACRA.init runs in initCrashReporting; the user then sees
 * the crash_toast_text resource as a toast.
 */
@ReportsCrashes(mailTo = "crashreports@reports.example",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text)
@EApplication
public class Application extends android.app.Application {
    public static final String GOOGLE_AD_ID_KEY = "GOOGLE_AD_ID";

    @Pref
    protected Preferences_ mPreferences;

    @Bean
    protected MediaPlayerService mMediaPlayerService;

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before push setup, so exceptions thrown by the later steps already happen under
        // crash reporting when it is enabled.
        initCrashReporting();

        initPushNotifications();

        LocalizationUtils.setLocale(this, "nl", "NL");
    }

    @AfterInject
    public void onAfterInject() {
        // The player reads its volume through the audioVolume preference, so it follows whatever
        // value is stored there.
        VolumeProvider volume_provider = new PreferenceVolumeProvider(mPreferences
                .audioVolume());

        mMediaPlayerService.setVolumeProvider(volume_provider);
    }

    private void initCrashReporting() {
        LocalConfiguration configuration = LocalConfigurationProvider
                .getConfiguration(this);

        if (configuration.hasAcraCrashReporting()) {
            ACRA.init(this);

            // Add info about package to the crashreport data
            try {
                // When no package manager is available, reports go out without the version fields.
                if (getPackageManager() != null) {
                    PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                    ACRA.getErrorReporter().putCustomData("APP_VERSION_CODE", Integer.toString(pi.versionCode));
                    ACRA.getErrorReporter().putCustomData("APP_VERSION_NAME", pi.versionName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    private void initPushNotifications() {
        LocalConfiguration configuration = LocalConfigurationProvider
                .getConfiguration(this);

        // Runs on every app start: initialise with the configured credentials and push server, add
        // the android tag, then refresh the registration.
        PushNotificationManager.shared().initialize(this, configuration.getGcmProjectId(), configuration.getPushNotificationKey(), configuration.getPushNotificationSecret(), configuration.getPushServerUrl());

        PushNotificationManager.shared().addTag("android");

        PushNotificationManager.shared().updateRegistration();
    }
}
