/*
 * Sends comScore analytics events and StreamSense streaming events. Configuration labels are
 * merged with caller labels, and "[name]" tags in every value are substituted through
 * VariableParser. Each send first validates the configuration and sets the publisher secret.
 * Around the library call it swaps the global customer C2 for the configuration's value and then
 * restores it. The send methods are marked to run on a serial background queue named "comScore",
 * so they execute one after another. One StreamSense instance is shared by clip labels and stream
 * events. The event methods return builders that carry this service and call back into it.
 */
package nl.obrorex.comscore.services;

import android.content.Context;

import com.comscore.analytics.comScore;
import com.comscore.streaming.StreamSense;
import com.comscore.streaming.StreamSenseEventType;
import com.comscore.utils.TransmissionMode;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

import nl.obrorex.comscore.annotations.Nullable;
import nl.obrorex.comscore.data.ComScoreConfiguration;
import nl.obrorex.comscore.event.ComScoreEventBuilder;
import nl.obrorex.comscore.event.ComScoreEventBuilderImpl;
import nl.obrorex.comscore.event.ComScoreEventType;
import nl.obrorex.comscore.event.StreamSenseEventBuilder;
import nl.obrorex.comscore.event.StreamSenseEventBuilderImpl;
import nl.obrorex.comscore.scripting.VariableParser;
import nl.obrorex.comscore.scripting.VariableProvider;
import nl.obrorex.comscore.scripting.VariableProviderImpl;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean(scope = EBean.Scope.Singleton)
public class ComScoreService {
    private static final Logger sLogger = LoggerFactory.getLogger(ComScoreService.class);

    @RootContext
    protected Context mRootContext;

    /**
     * Kept for the life of the singleton, so the clip set by setClipLabels applies to later
     * StreamSense notifications.
     */
    private final StreamSense mStreamSense = new StreamSense();

    /**
     * Runs after mRootContext is injected and sets process-wide comScore options: live
     * transmission allowed, offline transmission off, keep-alive on.
     */
    @AfterInject
    protected void onAfterInject() {
        Context app_context = mRootContext.getApplicationContext();
        comScore.setAppContext(app_context);
        comScore.allowLiveTransmission(TransmissionMode.DEFAULT);
        comScore.allowOfflineTransmission(TransmissionMode.DISABLED);
        comScore.setKeepAliveEnabled(true);
    }

    /**
     * Only the publisher secret and the event labels are checked; a failure throws before any
     * comScore state is touched.
     */
    private void validateConfiguration(ComScoreConfiguration configuration) {
        if (configuration.getPublisherSecret() == null) {
            throw new RuntimeException("publisher secret must be set");
        }

        if (configuration.getLabels() == null) {
            throw new RuntimeException("labels cannot be null");
        }
    }

    @Background(serial = "comScore")
    public void sendEvent(ComScoreConfiguration configuration, ComScoreEventType type, String name, Map<String, String> labels, @Nullable VariableProvider variableProvider) {
        validateConfiguration(configuration);
        comScore.setPublisherSecret(configuration.getPublisherSecret());

        // Merge order is name, then configuration labels, then caller labels, and later maps win,
        // so either can override "name".
        HashMap<String, String> name_label = new HashMap<>(1);
        name_label.put("name", name);

        HashMap<String, String> combined_labels = combineLabels(name_label, configuration.getLabels());
        combined_labels = combineLabels(combined_labels, labels);

        // The event name becomes the "action" variable, so a label value of "[action]" resolves to
        // it.
        VariableProvider default_variable_provider = new VariableProviderImpl(name, variableProvider);
        HashMap<String, String> parsed_labels = parseLabels(combined_labels, default_variable_provider);

        // Customer C2 is global library state, so it is set for this configuration and put back
        // afterwards for other callers.
        String old_c2 = comScore.getCustomerC2();
        comScore.setCustomerC2(configuration.getCustomerC2());
        // Any other ComScoreEventType value sends nothing, but C2 is still restored and the event
        // still logged.
        switch (type) {
            case VIEW:
                comScore.view(parsed_labels);
                break;
            case START:
                comScore.start(parsed_labels);
                break;
            case HIDDEN:
                comScore.hidden(parsed_labels);
                break;
        }
        comScore.setCustomerC2(old_c2);

        // Logs the name after substitution, which may differ from the raw name argument.
        String parsed_name = parsed_labels.get("name");
        if (parsed_name != null) {
            sLogger.debug("comScore event: {} name={}", type, parsed_name);
        } else {
            sLogger.debug("comScore event: {}", type);
        }
    }

    @Background(serial = "comScore")
    public void setClipLabels(ComScoreConfiguration configuration, Map<String, String> labels, @Nullable VariableProvider variableProvider) {
        validateConfiguration(configuration);
        comScore.setPublisherSecret(configuration.getPublisherSecret());

        // Stream labels get no "name" entry, unlike the analytics event path.
        HashMap<String, String> combined_labels = combineLabels(configuration.getStreamSenseLabels(), labels);

        // A null action makes "[action]" resolve to null here, so it is written as "[null]".
        VariableProvider default_variable_provider = new VariableProviderImpl(null, variableProvider);
        HashMap<String, String> parsed_labels = parseLabels(combined_labels, default_variable_provider);

        String old_c2 = comScore.getCustomerC2();
        comScore.setCustomerC2(configuration.getCustomerC2());
        mStreamSense.setClip(parsed_labels);
        comScore.setCustomerC2(old_c2);
    }

    @Background(serial = "comScore")
    public void sendEvent(ComScoreConfiguration configuration, StreamSenseEventType type, long position, Map<String, String> labels, @Nullable VariableProvider variableProvider) {
        validateConfiguration(configuration);
        comScore.setPublisherSecret(configuration.getPublisherSecret());

        HashMap<String, String> combined_labels = combineLabels(configuration.getStreamSenseLabels(), labels);

        VariableProvider default_variable_provider = new VariableProviderImpl(null, variableProvider);
        HashMap<String, String> parsed_labels = parseLabels(combined_labels, default_variable_provider);

        String old_c2 = comScore.getCustomerC2();
        comScore.setCustomerC2(configuration.getCustomerC2());
        // A ConcurrentModificationException from notify is only printed, so the event is dropped
        // while C2 is still restored.
        try {
            mStreamSense.notify(type, parsed_labels, position);
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        comScore.setCustomerC2(old_c2);

        sLogger.debug("StreamSense event: {} position={}", type, position);
    }

    public ComScoreEventBuilder event(ComScoreConfiguration configuration, ComScoreEventType type) {
        return new ComScoreEventBuilderImpl(this, configuration, type);
    }

    public StreamSenseEventBuilder event(ComScoreConfiguration configuration, StreamSenseEventType type, long position) {
        return new StreamSenseEventBuilderImpl(this, configuration, type, position);
    }

    /**
     * Copies configuration labels, then overrides on top; for {a=1} and {a=2, b=3} the result is
     * {a=2, b=3}.
     */
    private static HashMap<String, String> combineLabels(Map<String, String> configurationLabels, Map<String, String> overrides) {
        int max_labels = configurationLabels.size() + overrides.size() + 1; // +1 for "name" label (ComScore event)
        HashMap<String, String> result = new HashMap<>(max_labels);
        result.putAll(configurationLabels);
        result.putAll(overrides);
        return result;
    }

    /**
     * Only values pass through VariableParser; keys are copied unchanged.
     */
    public static HashMap<String, String> parseLabels(Map<String, String> input, VariableProvider variableProvider) {
        HashMap<String, String> output = new HashMap<>(input.size());
        for (Map.Entry<String, String> entry : input.entrySet()) {
            String value = VariableParser.parse(entry.getValue(), variableProvider);
            output.put(entry.getKey(), value);
        }
        return output;
    }

    public StreamSense getStreamSense() {
        return mStreamSense;
    }
}
