package nl.obrorex.codex.utils;

public class ObjectUtils {

	/**
	 * Returns a string representation of the object.
	 * 
	 * @param theClass
	 *            The class of the object
	 * @param id
	 *            The id of the object
	 * @param extra
	 *            Additional info
	 * @return The generated string representation of the object.
	 */
	public static String objectToString(Class<?> theClass, Object id, String extra) {
		// (Foo.class, 7, "x") gives "[Foo 7 x]". A null id throws, and a null extra prints as
		// "null".
		return String.format("[%s %s %s]", theClass.getSimpleName(), id.toString(), extra);
	}

	public static String objectToString(Class<?> theClass, Object id) {
		return String.format("[%s %s]", theClass.getSimpleName(), id.toString());
	}

	public static String objectToString(Object o, Object id, String extra) {
		return objectToString(o.getClass(), id, extra);
	}

	public static String objectToString(Object o, Object id) {
		// The id is turned into a String first, so the output matches objectToString(Class,
		// Object).
		return objectToString(o.getClass(), id.toString());
	}
}
