package nl.obrorex.codex.security.session;

import nl.obrorex.codex.lang.Callback;

/**
 * createSession returns nothing; the session arrives only through the Callback.
 */
public interface SessionFactory
{
	/**
	 * Creates a new session and returns it through the Callback.
	 */
	void createSession(Callback<Session> callback);
}
