/*
 * Collects form parameters and turns them into a StringBody of type
 * application/x-www-form-urlencoded. setParameter returns the builder for chaining and replaces
 * any earlier value for the same key. build percent-encodes each key and value with the configured
 * charset and joins the pairs with '&'. Pairs come out in HashMap order, not insertion order.
 */
package nl.obrorex.services.rest.requestbodies;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import nl.obrorex.services.rest.RequestBody;
import nl.obrorex.services.rest.RequestBodyBuilder;

public class UrlEncodedFormBodyBuilder implements RequestBodyBuilder {
    Map<String, String> mParameters = new HashMap<>();
    private final String mCharacterEncoding;

    public UrlEncodedFormBodyBuilder(String characterEncoding)
    {
        mCharacterEncoding = characterEncoding;
    }

    public UrlEncodedFormBodyBuilder setParameter(String key, String value)
    {
        mParameters.put(key, value);

        return this;
    }

    public RequestBody build()
    {
        StringBuilder parameters_builder = new StringBuilder();
        boolean is_first = true;

        for (Map.Entry<String, String> entry : mParameters.entrySet())
        {
            try
            {
                if (!is_first) {
                    parameters_builder.append('&');
                }
                // Only the first pair goes without a separator, e.g. a=1 and b="x y" give
                // a=1&b=x+y, in either order.
                is_first = false;

                parameters_builder
                        .append(URLEncoder.encode(entry.getKey(), mCharacterEncoding))
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), mCharacterEncoding));
            }
            catch (UnsupportedEncodingException e)
            {
                // An unsupported encoding name fails here at build time, not in the constructor.
                throw new RuntimeException(mCharacterEncoding + "encoding not supported");
            }
        }

        return new StringBody(parameters_builder.toString(), "application/x-www-form-urlencoded");
    }
}
