/*
 * Turns a String into a view name and hands it to a subclass: track() slugifies the input,
 * prefixes the namespace and a dot, and passes the result to trackView(). Start and stop tracking
 * throw.
 */
package nl.obrorex.codex.tracking;

import android.content.Context;

import java.text.Normalizer;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public abstract class ComscoreTracker implements Tracker<String> {
	private final static Logger sLogger = LoggerFactory.getLogger(ComscoreTracker.class);

	private final String mNamespace;

	public ComscoreTracker(String namespace) {
		mNamespace = namespace;
	}

	public abstract void initialize(Context context);

	@Override
	public final void track(String trackingObject) {
		String route = slugify(trackingObject);
		// With namespace "app" and input "My Page", this gives "app.my-page".
		String viewString = String.format("%s.%s", getNamespace(), route);

		if (sLogger.isDebugEnabled()) {
			sLogger.debug("track: {}", viewString);
		}

		trackView(viewString);
	}

	@Override
	public final void startTracking(String trackingObject) {
		throw new UnsupportedOperationException("startTracking() not supported");
	}

	@Override
	public final void stopTracking(String trackingObject) {
		throw new UnsupportedOperationException("stopTracking() not supported");
	}

	protected abstract void trackView(String string);

	protected final String getNamespace() {
		return mNamespace;
	}

	/**
	 * Lower-cases with the default locale, splits accents with NFD and drops the non-ASCII marks,
	 * turns spaces into hyphens and removes the listed punctuation, so "Café Noir/2" becomes
	 * "cafe-noir2". Null or empty input gives "".
	 */
	protected static String slugify(String string) {
		return string == null || string.length() == 0 ? "" : Normalizer.normalize(string.toLowerCase(Locale.getDefault()), Normalizer.Form.NFD)
				.replaceAll("[^\\p{ASCII}]", "")
				.replace(" ", "-")
				.replace("\\", "")
				.replace("'", "")
				.replace("&", "")
				.replace("=", "")
				.replace("/", "")
				.replace("<", "")
				.replace(">", "")
				.replace("+", "")
				.replace(":", "");
	}
}
