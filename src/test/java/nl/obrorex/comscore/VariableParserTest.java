/*
 * Checks bracket placeholder scanning and substitution. CharacterRangeFinderImpl finds one
 * "[name]" at a time from a start index, and VariableParser.parse replaces each name found with
 * the value a VariableProvider gives. Text without a complete, non-empty tag is left as it is.
 */
package nl.obrorex.comscore;

import java.util.HashMap;
import java.util.Map;

import nl.obrorex.comscore.scripting.CharacterRange;
import nl.obrorex.comscore.scripting.CharacterRangeFinderImpl;
import nl.obrorex.comscore.scripting.VariableParser;
import nl.obrorex.comscore.scripting.VariableProvider;
import nl.obrorex.comscore.scripting.VariableProviderImpl;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class VariableParserTest {

    /**
     * Wraps a map as a provider, so a name absent from the map gives null, as HashMap.get does.
     */
    private static VariableProvider provider(final Map<String, String> values) {
        return new VariableProvider() {
            @Override
            public String getVariable(String name) {
                return values.get(name);
            }
        };
    }

    @Test
    public void finderReturnsTheNameBetweenBrackets() {
        // In "a[xy]b[z]" the '[' is at index 1 and the ']' at 4, so from 2 is the first name
        // character and to 4 is the closing bracket, an exclusive end.
        CharacterRange range = new CharacterRangeFinderImpl().find("a[xy]b[z]", 0);
        assertEquals(2, range.getFrom());
        assertEquals(4, range.getTo());

        // Starting at to + 1 (index 5) skips the first tag, so the next range is 7 to 8, for "z".
        CharacterRange next = new CharacterRangeFinderImpl().find("a[xy]b[z]", range.getTo() + 1);
        assertEquals(7, next.getFrom());
        assertEquals(8, next.getTo());

        assertNull(new CharacterRangeFinderImpl().find("no tags", 0));
        assertNull(new CharacterRangeFinderImpl().find("open [tag", 0));
        assertNull(new CharacterRangeFinderImpl().find("empty []", 0));
    }

    @Test
    public void parserReplacesEveryPlaceholder() {
        Map<String, String> values = new HashMap<>();
        values.put("game", "quiz");
        values.put("round", "3");

        assertEquals("quiz.ronde3.end", VariableParser.parse("[game].ronde[round].end", provider(values)));
        // Adjacent tags check that scanning resumes right after a replaced value.
        assertEquals("33", VariableParser.parse("[round][round]", provider(values)));
        assertEquals("a quiz", VariableParser.parse("a [game]", provider(values)));
    }

    @Test
    public void unknownVariablesAndPlainTextAreHandled() {
        VariableProvider provider = new VariableProviderImpl("start", provider(new HashMap<String, String>()));

        // The wrapper answers "start" for action and "android" for platform without asking the
        // inner map, and an unknown name comes out as "[null]".
        assertEquals("start.android.[null]", VariableParser.parse("[action].[platform].[missing]", provider));
        assertEquals("no placeholder", VariableParser.parse("no placeholder", provider));
        // An unclosed bracket is left unchanged, which matches the finder returning null for it.
        assertEquals("open [tag", VariableParser.parse("open [tag", provider));
        assertEquals("", VariableParser.parse("", provider));
    }
}
