/*
 * Collects labels and a variable provider for a StreamSense event whose type and playback position
 * are fixed at construction, and passes them with the configuration to the service in one
 * sendEvent call. The protected getters give subclasses the same service, configuration and
 * provider, which the Npo subclass uses to set clip labels before delegating back to send.
 */
package nl.obrorex.comscore.event;

import com.comscore.streaming.StreamSenseEventType;

import java.util.HashMap;
import java.util.Map;

import nl.obrorex.comscore.data.ComScoreConfiguration;
import nl.obrorex.comscore.scripting.VariableProvider;
import nl.obrorex.comscore.services.ComScoreService;

/**
 * Implementation of {@link nl.obrorex.comscore.event.StreamSenseEventBuilder}.
 */
public class StreamSenseEventBuilderImpl implements StreamSenseEventBuilder
{
    private final ComScoreService mService;
    private final ComScoreConfiguration mConfiguration;

    private final StreamSenseEventType mType;
    /**
     * There is no setter for the position, so each position needs its own builder.
     */
    private final long mPosition;
    private final Map<String, String> mLabels = new HashMap<String, String>();

    /**
     * Stays null if never set; send forwards it to the service unchanged.
     */
    private VariableProvider mVariableProvider;

    public StreamSenseEventBuilderImpl(ComScoreService service, ComScoreConfiguration configuration, StreamSenseEventType type, long position)
    {
        mService = service;
        mConfiguration = configuration;
        mType = type;
        mPosition = position;
    }

    @Override
    public StreamSenseEventBuilder setVariableProvider(VariableProvider provider)
    {
        mVariableProvider = provider;
        return this;
    }

    @Override
    public StreamSenseEventBuilder addLabel(String name, String value)
    {
        mLabels.put(name, value);
        return this;
    }

    @Override
    public StreamSenseEventBuilder addLabels(Map<String, String> labels)
    {
        mLabels.putAll(labels);
        return this;
    }

    @Override
    public void send()
    {
        mService.sendEvent(mConfiguration, mType, mPosition, mLabels, mVariableProvider);
    }

    protected ComScoreService getService()
    {
        return mService;
    }

    protected ComScoreConfiguration getConfiguration()
    {
        return mConfiguration;
    }

    protected VariableProvider getVariableProvider()
    {
        return mVariableProvider;
    }
}
