package nl.obrorex.codex.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import nl.obrorex.codex.configuration.reader.ConfigurationReader;
import nl.obrorex.codex.configuration.reader.JsonConfigurationReader;

/***
 * Creates a persistent configuration that can instantiate new instances of a configuration.
 *
 * <p/>
 * Example: (in your application class)
 * <code>
 * ConfigurationBuilder.fromJson(applicationContext, Configuration.class, R.raw.configuration).setEnvironmentChangedListener(callback);
 * </code>
 * From where it can be injected using
 * <code>
 *     <pre>@Bean
 *     protected MyConfiguration configuration(Context context) throws Exception {
 *         return ConfigurationBuilder.fromJson(context, MyConfiguration.class, R.raw.my_configuration).build();
 *     } </pre>
 *     </code>
 *     To make sure the environment callback is consumed by the first one building the configuration, it is best to do this in the application class.
 *
 * @param <T> the configuration type
 */
public class ConfigurationBuilder<T extends Configuration> {
    /**
     * build() stores the last environment name under this key, in preferences named after this
     * class.
     */
    private static final String sEnvironmentKey = "environment";

    public interface EnvironmentChangeListener {
        void onEnvironmentChanged(String environmentName);
    }

    private final ConfigurationReader<T> mConfigurationReader;
    private final Context mContext;
    private EnvironmentChangeListener mEnvironmentListener;

    private ConfigurationBuilder(Context context, ConfigurationReader<T> configurationReader) {
        mContext = context;
        mConfigurationReader = configurationReader;
    }

    public static <T extends Configuration> ConfigurationBuilder<T> fromJson(
            Context context, Class<T> classObject, int rawResource) {
        ConfigurationReader<T> configurationReader = new JsonConfigurationReader<>(context, classObject, rawResource);
        return new ConfigurationBuilder<>(context, configurationReader);
    }

    /**
     * Creates a new instance of the configuration from the specified source and (if provided) notifies the listener
     * when the environment differs from the one stored during the previous build.
     *
     * @return new instance of configuration
     * @throws Exception when reading the configuration fails
     */
    public T build() throws Exception {
        // Set once in the constructor; fromJson always supplies a reader.
        if (mConfigurationReader == null) {
            throw new NullPointerException("configuration reader is null");
        }
        final T configuration = mConfigurationReader.read();
        if (configuration == null) {
            throw new NullPointerException("configuration reader returned null");
        }
        // Checked here because the comparison below calls equals on this value.
        if (configuration.getEnvironmentName() == null) {
            throw new RuntimeException("Configuration::getEnvironmentName() returned null");
        }
        final SharedPreferences prefs = getSharedPreferences(mContext);
        if (mEnvironmentListener != null) {
            // This is null on the first build ever, so the listener also fires then.
            String previous_environment = prefs.getString(sEnvironmentKey, null);
            if (configuration.getEnvironmentName().equals(previous_environment) == false) {
                mEnvironmentListener.onEnvironmentChanged(configuration.getEnvironmentName());
            }
        }
        // Written even without a listener, so a build without one hides the change from the next
        // build that has a listener. apply() updates memory at once and writes to disk later.
        prefs.edit().putString(sEnvironmentKey, configuration.getEnvironmentName()).apply();
        return configuration;
    }

    /**
     * Assign a listener to this configuration.
     * This should be done in the application object.
     */
    public ConfigurationBuilder<T> setEnvironmentChangedListener(EnvironmentChangeListener listener) {
        // Only builds made after this call notify; the returned configuration is unaffected.
        this.mEnvironmentListener = listener;
        return this;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // Every builder uses one private file keyed by this class name, whatever its configuration
        // type, so builders for different types overwrite each other's stored environment.
        return context.getSharedPreferences(ConfigurationBuilder.class.getName(), Context.MODE_PRIVATE);
    }
}
