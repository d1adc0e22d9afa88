package nl.obrorex.comscore.event;

import java.util.Map;

import nl.obrorex.comscore.scripting.VariableProvider;

/**
 * Allows for building a StreamSense event and give it labels and a variable provider.
 *
 * @see ComScoreEventBuilder
 */
public interface StreamSenseEventBuilder
{
    /**
     * Sets the variable provider.
     *
     * @param provider The variable provider.
     *
     * @return Itself for chaining calls.
     */
    StreamSenseEventBuilder setVariableProvider(VariableProvider provider);

    /**
     * Adds a label to this event.
     *
     * @param name  The label name.
     * @param value The label value.
     *
     * @return Itself for chaining calls.
     */
    StreamSenseEventBuilder addLabel(String name, String value);

    /**
     * Adds multiple labels to this event.
     *
     * @param labels The labels.
     *
     * @return Itself for chaining calls.
     */
    StreamSenseEventBuilder addLabels(Map<String, String> labels);

    /**
     * Sends the event.
     */
    void send();
}
