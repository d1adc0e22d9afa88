package nl.obrorex.comscore.event;

import java.util.Map;

import nl.obrorex.comscore.scripting.VariableProvider;

/**
 * Allows for building a generic/non-StreamSense event and give it name, labels and a variable provider.
 *
 * @see StreamSenseEventBuilder
 */
public interface ComScoreEventBuilder
{
    /**
     * Sets the event name.
     *
     * @param name The event name.
     *
     * @return Itself for chaining calls.
     */
    ComScoreEventBuilder setName(String name);

    /**
     * Sets the variable provider.
     *
     * @param provider The variable provider.
     *
     * @return Itself for chaining calls.
     */
    ComScoreEventBuilder setVariableProvider(VariableProvider provider);

    /**
     * Adds a label to this event.
     *
     * @param name  The label name.
     * @param value The label value.
     *
     * @return Itself for chaining calls.
     */
    ComScoreEventBuilder addLabel(String name, String value);

    /**
     * Adds multiple labels to this event.
     *
     * @param labels The labels.
     *
     * @return Itself for chaining calls.
     */
    ComScoreEventBuilder addLabels(Map<String, String> labels);

    /**
     * Sends the event.
     */
    void send();
}
