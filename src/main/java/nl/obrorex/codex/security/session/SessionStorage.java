/*
 * Gets the stored session and stores a given one, reporting success as a boolean.
 */
package nl.obrorex.codex.security.session;

public interface SessionStorage
{
	Session getSession();
	boolean putSession(Object session);
}
