/*
 * Gives an object an identifier of the type parameter's kind for tracking.
 */
package nl.obrorex.codex.tracking;

@Deprecated
public interface Trackable<Type> {
	Type getTrackableIdentifier();
}
