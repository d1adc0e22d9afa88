/*
 * Replaces each "[name]" tag in a string with the value the VariableProvider gives for that name,
 * and copies the text between tags unchanged. It walks the input with CharacterRangeFinderImpl,
 * moving the offset past each closing bracket until no further tag is found.
 */
package nl.obrorex.comscore.scripting;

public class VariableParser {
    public static String parse(String input, VariableProvider variableProvider) {
        CharacterRangeFinder range_finder = new CharacterRangeFinderImpl();
        StringBuilder output = new StringBuilder(input.length());

        String skipped;
        String variable_name;
        String variable_value;
        int offset = 0;
        // A do-while runs once even on an empty input, so "" comes back as "".
        do {
            CharacterRange range = range_finder.find(input, offset);
            if (range != null) {
                if (range.getFrom() > offset) {
                    // The end index is from - 1 so the opening "[" is dropped; for "a[x]b" this
                    // copies "a", then offset becomes 4 and "b" is copied last.
                    skipped = input.substring(offset, range.getFrom() - 1);
                    output.append(skipped);
                }

                variable_name = input.substring(range.getFrom(), range.getTo());
                variable_value = variableProvider.getVariable(variable_name);
                if (variable_value != null) {
                    output.append(variable_value);
                } else {
                    // A name the provider cannot resolve is written as the literal text "[null]".
                    output.append("[null]");
                }

                offset = range.getTo() + 1;
            } else {
                skipped = input.substring(offset, input.length());
                output.append(skipped);
                offset = input.length();
            }
        } while (offset < input.length());

        return output.toString();
    }
}
