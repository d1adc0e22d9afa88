/*
 * Loads a remote script into a WebView page by running a javascript: URL that adds a script tag to
 * the page head.
 */
package nl.obrorex.codex.utils;

import android.webkit.WebView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebViewUtils {
	private final static Logger sLogger = LoggerFactory.getLogger(WebViewUtils.class);

	public static void injectRemoteJavascript(WebView webView, String remoteJavascriptUrl) {
		// Every call without an id shares this default, so a second such call on the same page
		// returns early because the id already exists.
		injectRemoteJavascript(webView, remoteJavascriptUrl, "remoteInjectionId");
	}

	public static void injectRemoteJavascript(WebView webView, String remoteJavascriptUrl, String id) {
		// The id and URL are escaped before quoting. If an element with this id already exists,
		// the script returns; otherwise it appends an async script tag to the first head element.
		String js = "javascript:" +
				"(function(d){" +
				"var js, " +
				"id = '" + escapeJavascript(id) + "'; " +
				"if (d.getElementById(id)) {return;}" +
				"js = d.createElement('script'); " +
				"js.id = id; " +
				"js.async = true;" +
				"js.src = \"" + escapeJavascript(remoteJavascriptUrl) + "\";" +
				"d.getElementsByTagName('head')[0].appendChild(js);" +
				"}(document));";

		sLogger.debug("injecting {} with id {}", remoteJavascriptUrl, id);

		webView.loadUrl(js);
	}

	// Escapes a value so it can be placed safely inside a quoted JavaScript string literal
	private static String escapeJavascript(String value) {
		if (value == null) {
			return null;
		}

		return value.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\"", "\\\"")
				.replace("\n", "\\n")
				.replace("\r", "\\r");
	}
}
