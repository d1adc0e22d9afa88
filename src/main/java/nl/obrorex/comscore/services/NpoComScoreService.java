/*
 * Variant of the service whose StreamSense builders require a program id (prid). It remembers the
 * last prid so each builder learns whether the program changed since the previous call.
 */
package nl.obrorex.comscore.services;

import com.comscore.streaming.StreamSenseEventType;

import java.util.concurrent.Callable;

import nl.obrorex.comscore.annotations.Nullable;
import nl.obrorex.comscore.data.ComScoreConfiguration;
import nl.obrorex.comscore.event.NpoStreamSenseEventBuilderImpl;
import nl.obrorex.comscore.event.StreamSenseEventBuilder;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class NpoComScoreService extends ComScoreService {

    @Nullable
    private String mPrid;

    @Override
    public StreamSenseEventBuilder event(ComScoreConfiguration configuration, StreamSenseEventType type, long position) {
        // The overload without a prid always throws, so callers must use the prid form.
        throw new RuntimeException("StreamSense events without prid are not supported in NpoComScoreService");
    }

    public StreamSenseEventBuilder event(ComScoreConfiguration configuration, StreamSenseEventType type, String prid, long position, @Nullable Callable<String> adIdCallable, boolean isLiveStream) {
        // For prids "a", "a", "b" the flag passed is true, false, true; the first call gives true
        // because mPrid starts null.
        StreamSenseEventBuilder builder = new NpoStreamSenseEventBuilderImpl(this, configuration, type, prid, position, adIdCallable, !prid.equals(mPrid), isLiveStream);
        // Updated when the builder is created, not when its event is sent.
        mPrid = prid;

        return builder;
    }
}
