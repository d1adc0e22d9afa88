/*
 * Registers or updates this device for push notifications on a web service.
 * updateNotificationRegistration keeps only the scheme, host and port of the configured server
 * URL. It posts a UTF-8 url-encoded form with the device id, the state, an optional alias and the
 * valid tags joined by ';', and authenticates with a Basic header built from ServiceCredentials.
 * The request runs asynchronously, and its outcome is only logged.
 */
package nl.obrorex.services.rest;

import android.support.annotation.Nullable;
import android.util.Base64;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import nl.obrorex.services.rest.requestbodies.UrlEncodedFormBodyBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebService
{
	private static final Logger sLogger = LoggerFactory.getLogger(WebService.class);

	private URL mServerUrl;

	public WebService()
	{
		try
		{
			mServerUrl = new URL("https://webservice.example/api");
		}
		catch(MalformedURLException e)
		{
			e.printStackTrace();
			throw new RuntimeException("failed to create server URL");
		}
	}

	public void setServerUrl(final URL url)
	{
		mServerUrl = url;
	}

	public void updateNotificationRegistration(ServiceCredentials credentials, String deviceId, @Nullable String alias, boolean receiveMessages, @Nullable Iterable<String> tags)
	{
		URL url = null;

		try
		{
			url = new URL(mServerUrl.getProtocol(), mServerUrl.getHost(), mServerUrl.getPort(), "/api/notifications/registration");
		}
		catch(MalformedURLException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// state is ACTIVE when receiveMessages is true and INACTIVE otherwise. type is always GCM.
		UrlEncodedFormBodyBuilder request_body_builder = new UrlEncodedFormBodyBuilder("UTF-8").setParameter("id", deviceId).setParameter("type", "GCM").setParameter("state",
		  receiveMessages ? "ACTIVE" : "INACTIVE");

		if(alias != null)
		{
			request_body_builder.setParameter("alias", alias);
		}

		if(tags != null)
		{
			String tags_string = getPostValueFromTags(tags);

			// tags is omitted when the iterable is empty or every tag is invalid, because the
			// joined string is then empty.
			if(tags_string != null && tags_string.length() > 0)
			{
				request_body_builder.setParameter("tags", tags_string);
			}
		}

		RequestBody request_body = request_body_builder.build();

		Map<String, String> headers = new HashMap<>();

		headers.put("Authorization", credentials.getAuthorizationHeader());

		Request request = new Request(url, "POST", headers, request_body);

		request.executeAsync(new Request.Callback()
		{
			@Override
			public void onSuccess(Response response)
			{
				sLogger.debug("request success");
			}

			@Override
			public void onFailure(Throwable caught)
			{
				sLogger.debug("request failure");

				caught.printStackTrace();
			}
		});
	}

	public boolean isValidTag(String tag)
	{
		// Accepts 1 to 32 letters, digits or underscores. For example, "news_1" passes, while
		// "a-b" and "" fail.
		return tag != null && tag.length() > 0 && tag.length() <= 32 && tag.matches("^[a-zA-Z0-9_]*$");
	}

	/**
	 * Joins the valid tags with ';', skipping invalid ones.
	 */
	public String getPostValueFromTags(Iterable<String> tags)
	{
		StringBuilder builder = new StringBuilder();

		for(String tag : tags)
		{
			if(isValidTag(tag) == true)
			{
				// The separator is added only before the second and later accepted tags, so ["a",
				// "b c", "d"] yields "a;d".
				if(builder.length() != 0)
				{
					builder.append(';');
				}

				builder.append(tag);
			}
			else
			{
				// A rejected tag is printed to standard error without a newline, and the join goes
				// on.
				System.err.print(String.format("RestClient found and ignored an invalid tag: \"%s\"", tag));
			}
		}

		return builder.toString();
	}

	public static class ServiceCredentials
	{
		private final String mProjectId;

		private final String mServiceApiKey;

		public ServiceCredentials(String projectId, String serviceApiKey)
		{
			mProjectId = projectId;
			mServiceApiKey = serviceApiKey;
		}

		// HTTP Basic authentication with the project id as user and the API key as password
		protected String getAuthorizationHeader()
		{
			// getBytes uses the platform default charset. NO_WRAP keeps the Base64 output on one
			// line, so the header value contains no line break.
			String authorization = String.format("%s:%s", mProjectId, mServiceApiKey);
			String encoded_authorization = android.util.Base64.encodeToString(authorization.getBytes(), android.util.Base64.NO_WRAP);

			return String.format("Basic %s", encoded_authorization);
		}
	}
}
