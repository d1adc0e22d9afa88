/*
 * Converts between density-independent pixels and pixels using the context's display metrics.
 */
package nl.obrorex.codex.units;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class AndroidUnitConverter {
	public static int getPixelsFromDips(Context context, float dips) {
		// The cast truncates toward zero, so 1.5 px becomes 1.
		return (int)getPixelsFromDipsFloat(context, dips);
	}

	public static float getPixelsFromDipsFloat(Context context, float dips) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, displayMetrics);
	}

	public static float getDipsFromPixels(Context context, float pixels) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Divides by densityDpi over the default density, so at 320 dpi with a default of 160, 48
		// px gives 24 dip.
		return pixels / (((float) displayMetrics.densityDpi) / ((float) DisplayMetrics.DENSITY_DEFAULT));
	}
}
