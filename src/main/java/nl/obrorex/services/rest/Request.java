/*
 * Sends one HTTP request, built from a URL, a method, a header map and a RequestBody, over
 * HttpURLConnection and reduces the reply to its status code. execute() blocks the calling thread.
 * executeAsync() runs it on an AsyncTask and reports to a Callback, counting any 2xx code as
 * success.
 */
package nl.obrorex.services.rest;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class Request
{
	private final URL mUrl;

	private final String mMethod;

	private final Map<String, String> mHeaders;

	private final RequestBody mBody;

	public Request(URL url, String method, Map<String, String> headers, RequestBody body)
	{
		mUrl = url;
		mHeaders = headers;
		mMethod = method;
		mBody = body;
	}

	public Response execute()
	  throws IOException
	{
		HttpURLConnection connection = null;

		try
		{
			connection = (HttpURLConnection) mUrl.openConnection();
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod(mMethod);

			// Content-Type and Content-Length come from the body, so the body must be non-null.
			// Entries in mHeaders are set afterwards and replace these values if they use the same
			// names.
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("Content-Type", mBody.getContentType());
			connection.setRequestProperty("Content-Length", Long.toString(mBody.getSize()));

			for(Map.Entry<String, String> header : mHeaders.entrySet())
			{
				connection.setRequestProperty(header.getKey(), header.getValue());
			}

			mBody.writeTo(connection.getOutputStream());

			// Response reads the status code in its constructor, before the finally block
			// disconnects.
			return new Response(connection);
		}
		finally
		{
			if(connection != null)
			{
				connection.disconnect();
			}
		}
	}

	public void executeAsync(final Request.Callback callback)
	{
		AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>()
		{
			@Override
			protected Response doInBackground(Void... voids)
			{
				Response response = null;

				try
				{
					response = Request.this.execute();
				}
				catch(final Throwable caught)
				{
					// Failures are reported here on the background thread, not the UI thread. The
					// response then stays null, so onPostExecute calls nothing.
					callback.onFailure(new Exception("request failed", caught));
				}

				return response;
			}

			@Override
			protected void onPostExecute(final Response response)
			{
				if(response != null)
				{
					if(response.getStatusCode() >= 200 && response.getStatusCode() < 300)
					{
						callback.onSuccess(response);
					}
					else
					{
						callback.onFailure(new Exception("request failed: status code " + Integer.toString(response.getStatusCode())));
					}
				}
			}
		};

		task.execute();
	}

	public interface Callback
	{
		void onSuccess(Response response);

		void onFailure(Throwable caught);
	}
}
