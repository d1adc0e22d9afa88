package nl.obrorex.codex.reflection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ClassUtils
{
	/**
	 * Casts an object to a given class type if possible, else it returns null. If you don't
	 * want to enter the desired class type twice, e.g.:
	 *
	 * Object object = null;
	 * Type instance = (object instanceof Type ? (Type)object : null);
	 *
	 * you can shorten this by calling castOrNull():
	 *
	 * Type instance = castOrNull(Type.class, object);
	 */
	public static <T> T castOrNull(@NonNull final Class<T> clazz, @Nullable final Object object)
	{
		// Null input gives null. The check uses the runtime class, so subclasses and interface
		// implementations pass.
		return (object != null && clazz.isAssignableFrom(object.getClass()) ? (T)object : null);
	}
}
