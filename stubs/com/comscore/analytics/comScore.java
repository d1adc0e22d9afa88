/* Stand-in for the comScore SDK (analytics), which no registry serves here: it records and logs events, and sends nothing. */
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

import com.comscore.utils.TransmissionMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every event is kept, with its labels and the C2 set at the time, in a static list that
 * getEvents returns, and logged.
 */
public final class comScore {
    private static final String TAG = "comScore";
    private static final List<Event> sEvents = Collections.synchronizedList(new ArrayList<Event>());
    private static String sCustomerC2;

    private comScore() {
    }

    public static final class Event {
        public final String type;
        public final String customerC2;
        public final Map<String, String> labels;

        Event(String type, String customerC2, Map<String, String> labels) {
            this.type = type;
            this.customerC2 = customerC2;
            this.labels = Collections.unmodifiableMap(new HashMap<>(labels));
        }

        @Override
        public String toString() {
            return type + " c2=" + customerC2 + " " + labels;
        }
    }

    public static List<Event> getEvents() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }

    public static void clearEvents() {
        sEvents.clear();
    }

    /**
     * Keeps and logs one event; also used by StreamSense.
     */
    public static synchronized void record(String type, Map<String, String> labels) {
        Event event = new Event(type, sCustomerC2, labels);
        sEvents.add(event);
        Log.d(TAG, event.toString());
    }

    public static void setAppContext(Context context) {
    }

    public static void allowLiveTransmission(TransmissionMode mode) {
    }

    public static void allowOfflineTransmission(TransmissionMode mode) {
    }

    public static void setKeepAliveEnabled(boolean enabled) {
    }

    public static void setPublisherSecret(String secret) {
    }

    public static synchronized String getCustomerC2() {
        return sCustomerC2;
    }

    public static synchronized void setCustomerC2(String customerC2) {
        sCustomerC2 = customerC2;
    }

    public static void view(Map<String, String> labels) {
        record("view", labels);
    }

    public static void start(Map<String, String> labels) {
        record("start", labels);
    }

    public static void hidden(Map<String, String> labels) {
        record("hidden", labels);
    }
}
