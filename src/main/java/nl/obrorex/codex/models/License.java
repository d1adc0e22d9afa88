/*
 * Pairs a licence's display name with its URL. The Identifier enum holds fixed pairs for
 * well-known licences, and get copies one into a new License, so enum and custom licences share
 * the same accessors.
 */
package nl.obrorex.codex.models;

/**
 * A software licence: its name and where to read it.
 */
public class License {
    /** Well-known licences, see {@link #get(Identifier)}. */
    public enum Identifier {
        APACHE_2_0("Apache License 2.0", "http://www.apache.org/licenses/LICENSE-2.0"),
        CREATIVE_COMMONS_3_0_ATTRIBUTION("Creative Commons Attribution 3.0", "http://creativecommons.org/licenses/by/3.0/"),
        MIT("MIT License", "http://opensource.org/licenses/MIT");

        private final String mName;
        private final String mUrl;

        Identifier(String name, String url) {
            mName = name;
            mUrl = url;
        }
    }

    private final String mName;
    private final String mUrl;

    public License(String name, String url) {
        mName = name;
        mUrl = url;
    }

    /**
     * Returns a new instance on each call; the enum's private fields are reachable here because
     * the enum is nested in this class.
     */
    public static License get(Identifier identifier) {
        return new License(identifier.mName, identifier.mUrl);
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }
}
