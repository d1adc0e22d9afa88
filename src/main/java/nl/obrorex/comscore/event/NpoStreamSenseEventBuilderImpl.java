/*
 * Extends the StreamSense builder so that sending first fetches clip labels off the main thread
 * and only then sends the event. send starts an AsyncTask whose background step, for a new clip,
 * requests labels over HTTP keyed by the prid and adds the optional ad id and live flag. Its
 * UI-thread step hands those labels to the service through setClipLabels and then calls the
 * inherited send. For a clip that is not new, no request is made and only the inherited send runs.
 */
package nl.obrorex.comscore.event;

import android.os.AsyncTask;

import com.comscore.streaming.StreamSenseEventType;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import nl.obrorex.comscore.annotations.Nullable;
import nl.obrorex.comscore.data.ComScoreConfiguration;
import nl.obrorex.comscore.services.ComScoreService;

import org.json.JSONObject;

public class NpoStreamSenseEventBuilderImpl extends StreamSenseEventBuilderImpl
{
    @Nullable
    private final Callable<String> mAdIdCallable;
    private final String mPrid;
    private final boolean mIsNewClip;
    private final boolean mIsLiveStream;

    public NpoStreamSenseEventBuilderImpl(
            ComScoreService service,
            ComScoreConfiguration configuration,
            StreamSenseEventType type,
            String prid,
            long position,
            @Nullable Callable<String> adIdCallable,
            boolean isNewClip,
            boolean isLiveStream)
    {
        super(service, configuration, type, position);
        mPrid = prid;
        mAdIdCallable = adIdCallable;
        mIsNewClip = isNewClip;
        mIsLiveStream = isLiveStream;
    }

    @Override
    public void send()
    {
        // AsyncTask.execute must be called from the UI thread, and the event goes out later, after
        // send has already returned.
        new ResolveTask().execute();
    }

    private class ResolveTask extends AsyncTask<Void, Void, Map<String, String>>
    {
        @Override
        protected Map<String, String> doInBackground(Void... voids)
        {
            if (mIsNewClip) {
                return getClipLabelsFromTellerApi();
            } else {
                // Null means no new clip, so onPostExecute skips setClipLabels; a failed fetch
                // returns an empty map instead and still reaches setClipLabels.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Map<String, String> labels)
        {
            if (labels != null) {
                getService().setClipLabels(getConfiguration(), labels, getVariableProvider());
            }

            // Runs only after the clip labels are handed over, so the service already holds them
            // when the event is sent.
            NpoStreamSenseEventBuilderImpl.super.send();
        }

        private Map<String, String> getClipLabelsFromTellerApi()
        {
            Map<String, String> result;
            InputStream is = null;

            try {
                URL url = new URL("http://tellerapi.omroep.nl/streamsense/" + mPrid + "?json=true");
                URLConnection urlConnection = url.openConnection();
                is = new BufferedInputStream(urlConnection.getInputStream());

                @SuppressWarnings("ConstantConditions")
                String rawJsonString = readString(is, "UTF-8");
                JSONObject jsonObject = new JSONObject(rawJsonString);
                // A response without a LABELS object throws here and ends in the empty-map
                // fallback.
                JSONObject labelsObject = jsonObject.getJSONObject("LABELS");
                result = new HashMap<String, String>(labelsObject.length());

                Iterator<String> keys = labelsObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = labelsObject.get(key);
                    // Every value is turned into a string through toString, so a JSON number 5 is
                    // stored as "5".
                    result.put(key, value.toString());
                }

                if (mAdIdCallable != null) {
                    // Called on the background thread; an exception here also discards the labels
                    // already read, because the catch replaces the whole result.
                    String adId = mAdIdCallable.call();
                    if (adId != null) {
                        result.put("sko_idfa", adId);
                    }
                }

                if (mIsLiveStream) {
                    result.put("ns_st_li", "1");
                }
            } catch (Exception e) {
                // This could go wrong in so many ways, so just catch everything here.
                result = Collections.emptyMap();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }

        private String readString(final InputStream is, final String charset) throws IOException
        {
            BufferedReader r = new BufferedReader(new InputStreamReader(is, charset));
            StringBuilder sb = new StringBuilder();

            String line;
            while ((line = r.readLine()) != null) {
                // Every line, the last included, gets a trailing newline, which the JSON parser
                // treats as whitespace.
                sb.append(line).append("\n");
            }

            return sb.toString();
        }
    }
}
