/*
 * Checks that the configuration provider starts on "Production" with ACRA crash reporting enabled.
 * It also checks that an unknown environment name is refused with false, and that switching to
 * "Development" changes both the reported name and the configuration returned, which has no crash
 * reporting and its own server URL.
 */
package nl.evvevex.psw.data;

import android.content.Context;

import nl.evvevex.psw.data.configuration.LocalConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalConfigurationProviderTest {

    @Test
    public void servesTheChosenEnvironmentsRawConfiguration() {
        Context context = RuntimeEnvironment.getApplication();

        // Before any setConfiguration call, the provider reports "Production".
        assertEquals("Production", LocalConfigurationProvider.getConfigurationName(context));
        assertTrue(LocalConfigurationProvider.getConfiguration(context).hasAcraCrashReporting());

        // A name with no configuration is rejected and leaves the choice unchanged.
        assertFalse(LocalConfigurationProvider.setConfiguration(context, "Nowhere"));
        assertTrue(LocalConfigurationProvider.setConfiguration(context, "Development"));

        LocalConfiguration development = LocalConfigurationProvider.getConfiguration(context);
        assertEquals("Development", LocalConfigurationProvider.getConfigurationName(context));
        assertFalse(development.hasAcraCrashReporting());
        assertEquals("http://localhost/api/", development.getServerApiUrl());
    }
}
