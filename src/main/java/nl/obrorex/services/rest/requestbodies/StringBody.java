/*
 * Request body that sends one fixed string, with a given content type or text/plain by default.
 * getSize and writeTo both encode with the platform default charset, so the reported size matches
 * the bytes written.
 */
package nl.obrorex.services.rest.requestbodies;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import nl.obrorex.services.rest.RequestBody;

public class StringBody implements RequestBody {
    private final String mString;
    private final String mContentType;

    public StringBody(String data, String contentType) {
        mString = data;
        mContentType = contentType;
    }

    public StringBody(String data) {
        mString = data;
        mContentType = "text/plain";
    }

    public long getSize() {
        return mString.getBytes().length;
    }

    public String getContentType() {
        return mContentType;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        DataOutputStream wr = new DataOutputStream(outputStream);
        wr.write(mString.getBytes());
        wr.flush();
        // Closing here also closes the stream passed in, so nothing more can be written to it
        // afterwards.
        wr.close();
    }

}
