package nl.obrorex.codex.configuration;

/**
 * A configuration read by {@link ConfigurationBuilder}; the environment name tells builds apart.
 */
public interface Configuration {
    String getEnvironmentName();
}
