/*
 * Collects a name, labels and a variable provider for a generic event and forwards them in one
 * service call when send runs, together with the configuration and event type fixed at
 * construction. The setters only store values and return this for chaining, so they may be called
 * in any order before send.
 */
package nl.obrorex.comscore.event;

import java.util.HashMap;
import java.util.Map;

import nl.obrorex.comscore.data.ComScoreConfiguration;
import nl.obrorex.comscore.scripting.VariableProvider;
import nl.obrorex.comscore.services.ComScoreService;

/**
 * Implementation of {@link nl.obrorex.comscore.event.ComScoreEventBuilder}.
 */
public class ComScoreEventBuilderImpl implements ComScoreEventBuilder
{
    private final ComScoreService mService;
    private final ComScoreConfiguration mConfiguration;

    private final ComScoreEventType mType;
    /**
     * A label added under an existing name overwrites the earlier value; send passes this map
     * itself to the service.
     */
    private final Map<String, String> mLabels = new HashMap<String, String>();

    /**
     * Stays null if setName is never called; send forwards it unchanged.
     */
    private String mName;
    private VariableProvider mVariableProvider;

    public ComScoreEventBuilderImpl(ComScoreService service, ComScoreConfiguration configuration, ComScoreEventType type)
    {
        mService = service;
        mConfiguration = configuration;
        mType = type;
    }

    @Override
    public ComScoreEventBuilder setName(String name)
    {
        mName = name;
        return this;
    }

    @Override
    public ComScoreEventBuilder setVariableProvider(VariableProvider provider)
    {
        mVariableProvider = provider;
        return this;
    }

    @Override
    public ComScoreEventBuilder addLabel(String name, String value)
    {
        mLabels.put(name, value);
        return this;
    }

    @Override
    public ComScoreEventBuilder addLabels(Map<String, String> labels)
    {
        mLabels.putAll(labels);
        return this;
    }

    @Override
    public void send()
    {
        mService.sendEvent(mConfiguration, mType, mName, mLabels, mVariableProvider);
    }
}
