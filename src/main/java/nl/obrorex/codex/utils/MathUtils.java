/*
 * Linear interpolation between two floats.
 */
package nl.obrorex.codex.utils;

public class MathUtils {
	public static float linearInterpolate(float x1, float y1, float mu) {
		// With x1 0, y1 8 and mu 0.25: 0 × 0.75 + 8 × 0.25 = 2.
		float mu2 = 1f - mu;
		return x1 * mu2 + y1 * mu;
	}
}
