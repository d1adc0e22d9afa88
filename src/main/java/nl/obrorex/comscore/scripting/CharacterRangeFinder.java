package nl.obrorex.comscore.scripting;

/**
 * Finds the next range of interest in a string.
 */
public interface CharacterRangeFinder {
    /**
     * @return the first range at or after offset, or null when there is none
     */
    CharacterRange find(String input, int offset);
}
