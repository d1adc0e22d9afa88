/* Stand-in for the comScore SDK (analytics), which no registry serves here: it records and logs events, and sends nothing. */
package com.comscore.streaming;

import com.comscore.analytics.comScore;

import java.util.HashMap;
import java.util.Map;

/**
 * Records each StreamSense event with comScore, with the clip labels under the event's own.
 */
public class StreamSense {
    private Map<String, String> mClipLabels = new HashMap<>();

    public void setClip(Map<String, String> labels) {
        mClipLabels = new HashMap<>(labels);
    }

    public void notify(StreamSenseEventType type, Map<String, String> labels, long position) {
        HashMap<String, String> event_labels = new HashMap<>(mClipLabels);
        event_labels.putAll(labels);
        event_labels.put("ns_st_po", String.valueOf(position));
        comScore.record(type.name(), event_labels);
    }
}
