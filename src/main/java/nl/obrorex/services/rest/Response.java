/*
 * Keeps only the HTTP status code, read at construction so it is still available after the
 * connection is disconnected.
 */
package nl.obrorex.services.rest;

import java.io.IOException;
import java.net.HttpURLConnection;

public class Response
{
	private final int mStatusCode;

	public Response(HttpURLConnection connection)
	  throws IOException
	{
		mStatusCode = connection.getResponseCode();
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}
}
