/*
 * Maps a raw JSON resource onto the given class; each read opens a new stream and closes it in
 * finally, whether mapping succeeds or throws.
 */
package nl.obrorex.codex.configuration.reader;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

/**
 * Reads the configuration from a raw JSON resource with Jackson.
 */
public class JsonConfigurationReader<T> implements ConfigurationReader<T> {
    private final Context mContext;
    private final Class<T> mClass;
    private final int mRawResourceId;

    public JsonConfigurationReader(Context context, Class<T> classObject, int rawResourceId) {
        mContext = context;
        mClass = classObject;
        mRawResourceId = rawResourceId;
    }

    @Override
    public T read() throws Exception {
        final InputStream input_stream = mContext.getResources().openRawResource(mRawResourceId);
        try {
            // A fresh ObjectMapper uses Jackson's defaults, so a JSON property with no match in
            // the class fails the read.
            return new ObjectMapper().readValue(input_stream, mClass);
        } finally {
            input_stream.close();
        }
    }
}
