package nl.obrorex.comscore.data;

import java.util.Map;

/**
 * Passed with every event by the event builders to ComScoreService, and never altered by them.
 */
public interface ComScoreConfiguration
{
    /**
     * Returns the default labels.
     *
     * @return The default labels.
     */
    Map<String, String> getLabels();

    /**
     * Returns the global labels that are applied to every StreamSense event.
     *
     * @return The global StreamSense labels.
     */
    Map<String, String> getStreamSenseLabels();

    /**
     * Returns the c2 value.
     *
     * @return The c2 value.
     */
    String getCustomerC2();

    /**
     * Returns the ComScore publisher secret.
     *
     * @return The ComScore publisher secret.
     */
    String getPublisherSecret();
}
