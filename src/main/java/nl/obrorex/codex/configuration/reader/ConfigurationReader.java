package nl.obrorex.codex.configuration.reader;

/**
 * Creates a new configuration instance from its source on every read().
 */
public interface ConfigurationReader<T> {
    T read() throws Exception;
}
