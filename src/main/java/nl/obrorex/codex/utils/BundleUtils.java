/*
 * Puts a boxed value into a Bundle with the putter that matches its runtime class.
 */
package nl.obrorex.codex.utils;

import android.os.Bundle;

public class BundleUtils {
	public static void put(Bundle bundle, String key, Object value) {
		// A null value is skipped, leaving any existing entry for the key unchanged.
		if (value != null) {
			Class<?> type = value.getClass();
			// getClass() on an object returns its wrapper class, so the wrapper checks are the
			// ones that match.
			if (Integer.class.isAssignableFrom(type) || int.class.isAssignableFrom(type)) {
				bundle.putInt(key, (Integer) value);
			} else if (Long.class.isAssignableFrom(type) || long.class.isAssignableFrom(type)) {
				bundle.putLong(key, (Long) value);
			} else if (Boolean.class.isAssignableFrom(type) || boolean.class.isAssignableFrom(type)) {
				bundle.putBoolean(key, (Boolean) value);
			} else if (String.class.isAssignableFrom(type)) {
				bundle.putString(key, (String) value);
			} else if (Double.class.isAssignableFrom(type) || double.class.isAssignableFrom(type)) {
				bundle.putDouble(key, (Double) value);
			} else if (Float.class.isAssignableFrom(type) || float.class.isAssignableFrom(type)) {
				bundle.putFloat(key, (Float) value);
			} else {
				// Any other type, such as Short or a Parcelable, throws instead of being dropped.
				throw new RuntimeException("unsupported type: " + type.getName() + " (only Integer, Long, Boolean, String, Double and Float are supported)");
			}
		}
	}
}
