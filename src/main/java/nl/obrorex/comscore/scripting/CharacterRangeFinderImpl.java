/*
 * Finds the next bracketed tag at or after an offset and returns the span of its contents without
 * the brackets. It logs and returns null when the closing bracket is missing or the tag is empty.
 */
package nl.obrorex.comscore.scripting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CharacterRangeFinderImpl implements CharacterRangeFinder {
    private static final Logger sLogger = LoggerFactory.getLogger(CharacterRangeFinderImpl.class);

    @Override
    public CharacterRange find(String input, int offset) {
        CharacterRange range = null;

        int start_index = input.indexOf('[', offset);
        if (start_index != -1) {
            int end_index = input.indexOf(']', start_index);
            if (end_index == -1) {
                sLogger.error("no end bracket for event \"{}\" at index {}", input, start_index);
            } else if (end_index - start_index < 2) {
                sLogger.error("empty tag for event \"{}\" at index {}", input, start_index);
            } else {
                // For "a[xy]b" at offset 0 the brackets sit at 1 and 4, giving the range 2 to 4.
                range = new CharacterRange(start_index + 1, end_index);
            }
        }

        return range;
    }
}
