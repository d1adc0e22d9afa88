package nl.obrorex.comscore.scripting;

/**
 * A range of characters in a string: from is inclusive, to is exclusive.
 */
public class CharacterRange {
    private final int mFrom;
    private final int mTo;

    public CharacterRange(int from, int to) {
        mFrom = from;
        mTo = to;
    }

    public int getFrom() {
        return mFrom;
    }

    public int getTo() {
        return mTo;
    }
}
