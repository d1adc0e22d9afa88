/*
 * Picks one of four bundled JSON configurations by name, parses it with Jackson into a
 * LocalConfiguration and keeps it in a static cache for the process. The chosen name is stored
 * under the key "configuration" in a private SharedPreferences file of the same name.
 * getConfigurationName falls back to "Production" when that key is empty or holds an unknown name.
 * getConfiguration loads lazily on its first call, while setConfiguration parses and caches the
 * new file before it stores the name.
 */
package nl.evvevex.psw.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.configuration.LocalConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalConfigurationProvider {
    private static final Logger sLogger = LoggerFactory.getLogger(LocalConfigurationProvider.class);
    /**
     * Stays null until a parse succeeds, and getConfiguration retries while it is null.
     */
    private static LocalConfiguration sConfiguration;

    /**
     * Maps each name to its raw resource; a name counts as valid only if it is a key here.
     */
    public static final Map<String, Integer> sConfigurationMap;

    static {
        sConfigurationMap = new HashMap<>();

        sConfigurationMap.put("Production", R.raw.config_production);
        sConfigurationMap.put("Staging", R.raw.config_staging);
        sConfigurationMap.put("Acceptance", R.raw.config_acceptance);
        sConfigurationMap.put("Development", R.raw.config_development);
    }

    private static String getDefaultConfiguration() {
        return "Production";
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("configuration", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored name only if it is a key of sConfigurationMap, and "Production"
     * otherwise: a stored "Staging" gives "Staging", while a stored unknown name or no value gives
     * "Production". The result is therefore always a mapped name.
     */
    public static String getConfigurationName(Context context) {
        SharedPreferences shared_preferences = getSharedPreferences(context);
        String configuration_name = shared_preferences.getString("configuration", null);

        if (configuration_name == null) {
            configuration_name = getDefaultConfiguration();
            sLogger.debug(String.format("selected configuration \"%s\"", configuration_name));
        } else {
            Integer config_resource = sConfigurationMap.get(configuration_name);

            if (config_resource == null) {
                configuration_name = getDefaultConfiguration();
                sLogger.debug(String.format("selected configuration \"%s\"", configuration_name));
            } else {
                sLogger.debug(String.format("selected configuration \"%s\"", configuration_name));
            }
        }

        return configuration_name;
    }

    public static LocalConfiguration getConfiguration(Context context) {
        if (sConfiguration == null) {
            try {
                String configuration_name = getConfigurationName(context);
                // The unboxing cannot meet null, because getConfigurationName returns only mapped
                // names. A parse failure leaves sConfiguration null, so this call returns null and
                // the next call tries again.
                int resource_id = sConfigurationMap.get(configuration_name);
                sConfiguration = getConfiguration(context, resource_id);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sConfiguration;
    }

    /**
     * Returns true only when the name is mapped, the resource parses to a non-null object and the
     * commit succeeds; an unknown name changes nothing and returns false.
     */
    public static boolean setConfiguration(Context context, String configurationName) {
        boolean result = false;

        try {
            Integer resource_id = sConfigurationMap.get(configurationName);

            if (resource_id != null) {
                LocalConfiguration configuration = getConfiguration(context, resource_id);

                if (configuration != null) {
                    // The cache is replaced before the write, so it holds the new configuration
                    // even when commit returns false.
                    sConfiguration = configuration;
                    sLogger.debug(String.format("set configuration \"%s\"", configurationName));

                    result = getSharedPreferences(context)
                            .edit()
                            .putString("configuration", configurationName)
                            .commit();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Jackson's parse and mapping errors are subtypes of IOException, so both public callers catch
     * them.
     */
    private static LocalConfiguration getConfiguration(Context context, int rawResourceId) throws IOException {
        InputStream input_stream = context.getResources().openRawResource(rawResourceId);

        ObjectMapper mapper = new ObjectMapper();
        LocalConfiguration configuration = mapper.readValue(input_stream, LocalConfiguration.class);

        return configuration;
    }
}
