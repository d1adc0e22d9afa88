package nl.obrorex.codex.utils;

public class BinaryUtils {

	/**
	 * Checks whether all bits of a match are set in a value.
	 * 
	 * @param value the value to match against
	 * @param match the bits to match
	 * @return true if all bits in match are set in value, otherwise false
	**/
	public static boolean isSet(int value, int match) {
		// A match of 0 is always true; isSet(0b0110, 0b0100) is true.
		return (value & match) == match;
	}

}
