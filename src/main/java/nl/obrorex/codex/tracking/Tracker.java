/*
 * Contract for one-off tracking and for start and stop tracking of an identifier.
 */
package nl.obrorex.codex.tracking;

@Deprecated
public interface Tracker<Identifier> {
	void track(Identifier identifier);

	void startTracking(Identifier identifier);

	void stopTracking(Identifier identifier);
}
