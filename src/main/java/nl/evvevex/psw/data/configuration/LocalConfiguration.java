/*
 * Holds the settings that Jackson parses from one bundled configuration file; keys absent from the
 * JSON leave their field null, or false for the crash reporting flag.
 */
package nl.evvevex.psw.data.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URL;

/**
 * Unknown keys are skipped, so a configuration file may carry extra entries without failing the
 * parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalConfiguration {
    @JsonProperty("serverBaseUrl")
    private String mServerBaseUrl;

    @JsonProperty("serverApiPath")
    private String mServerApiPath;

    @JsonProperty("gcmProjectId")
    private String mGcmProjectId;

    @JsonProperty("pushNotificationKey")
    private String mPushNotificationKey;

    @JsonProperty("pushNotificationSecret")
    private String mPushNotificationSecret;

    @JsonProperty("pushServerUrl")
    private URL mPushServerUrl;

    @JsonProperty("acraCrashReporting")
    private boolean mHasAcraCrashReporting = false;

    public String getServerBaseUrl() {
        return mServerBaseUrl;
    }

    /**
     * Plain concatenation with no separator added: base "a/" and path "b" give "a/b", and a
     * missing part appears as the text "null".
     */
    public String getServerApiUrl() {
        return mServerBaseUrl + mServerApiPath;
    }

    public String getGcmProjectId() {
        return mGcmProjectId;
    }

    public String getPushNotificationKey() {
        return mPushNotificationKey;
    }

    public String getPushNotificationSecret() {
        return mPushNotificationSecret;
    }

    /**
     * Null when the key is absent from the JSON.
     */
    public URL getPushServerUrl() {
        return mPushServerUrl;
    }

    public boolean hasAcraCrashReporting() {
        return mHasAcraCrashReporting;
    }
}
