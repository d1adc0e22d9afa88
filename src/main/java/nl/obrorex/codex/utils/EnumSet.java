/*
 * Holds a fixed array of enum constants and answers membership by value or by ordinal with a
 * linear scan.
 */
package nl.obrorex.codex.utils;

public class EnumSet<T extends Enum<T>> {
	private final T mSet[];

	@SafeVarargs
	public EnumSet(T... set) {
		mSet = set;
	}

	public boolean contains(T value) {
		boolean contains = false;
		for (T flag : mSet) {
			if (value.equals(flag)) {
				contains = true;
				break;
			}
		}

		return contains;
	}

	/**
	 * Compares ordinals, so for enum {A, B, C, D} and a set of {B, D}, contains(1) and contains(3)
	 * are true.
	 */
	public boolean contains(int value) {
		boolean contains = false;
		for (T flag : mSet) {
			if (flag.ordinal() == value) {
				contains = true;
				break;
			}
		}

		return contains;
	}

	public static <T extends Enum<T>> EnumSet<T> enumSet(T... set) {
		return new EnumSet<T>(set);
	}
}
