/*
 * Wraps the private SharedPreferences file "Preferences" in typed accessors whose keys and
 * defaults mirror the Preferences interface. Reads go through the field objects returned by the
 * outer class. Writes go through PreferencesEditor_, obtained from edit(), whose accessors return
 * fields that hand the editor back, so several puts can chain. This file is separate from the
 * "configuration" file that LocalConfigurationProvider uses.
 */
package nl.evvevex.psw.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.FloatPrefEditorField;
import org.androidannotations.api.sharedpreferences.FloatPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Preferences_
    extends SharedPreferencesHelper
{

    /**
     * Each instance opens the same named file, so values written through one instance are seen
     * through any other.
     */
    public Preferences_(Context context) {
        super(context.getSharedPreferences("Preferences", Context.MODE_PRIVATE));
    }

    /**
     * The editor wraps the same SharedPreferences, so its key strings must match the reader's
     * exactly.
     */
    public PreferencesEditor_ edit() {
        return new PreferencesEditor_(getSharedPreferences());
    }

    /**
     * Each call builds a new field bound to its key and to the default returned when the key is
     * absent, here 1.0f.
     */
    public FloatPrefField audioVolume() {
        return floatField("audioVolume", 1.0f);
    }

    public BooleanPrefField shuffleQuestions() {
        return booleanField("shuffleQuestions", true);
    }

    public BooleanPrefField tvQuestionPushNotifications() {
        return booleanField("tvQuestionPushNotifications", true);
    }

    /**
     * Defaults to an empty string, which matches the interface entry that has no default
     * annotation.
     */
    public StringPrefField firstName() {
        return stringField("firstName", "");
    }

    public StringPrefField lastName() {
        return stringField("lastName", "");
    }

    public StringPrefField city() {
        return stringField("city", "");
    }

    public BooleanPrefField leaderSoundPlayed() {
        return booleanField("leaderSoundPlayed", false);
    }

    public BooleanPrefField tutorialShown() {
        return booleanField("tutorialShown", false);
    }

    public BooleanPrefField answersExplanationShown() {
        return booleanField("answersExplanationShown", false);
    }

    /**
     * Returns -1 until lastKnownBadgeId is written.
     */
    public IntPrefField lastKnownBadgeId() {
        return intField("lastKnownBadgeId", -1);
    }

    /**
     * Its generic parameter is its own type, so each field's put returns this editor for chaining.
     */
    public static final class PreferencesEditor_
        extends EditorHelper<PreferencesEditor_>
    {

        /**
         * The constructor is package-private, so callers obtain an editor only through edit().
         */
        PreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Editor fields carry no default because they only write.
         */
        public FloatPrefEditorField<PreferencesEditor_> audioVolume() {
            return floatField("audioVolume");
        }

        public BooleanPrefEditorField<PreferencesEditor_> shuffleQuestions() {
            return booleanField("shuffleQuestions");
        }

        public BooleanPrefEditorField<PreferencesEditor_> tvQuestionPushNotifications() {
            return booleanField("tvQuestionPushNotifications");
        }

        public StringPrefEditorField<PreferencesEditor_> firstName() {
            return stringField("firstName");
        }

        public StringPrefEditorField<PreferencesEditor_> lastName() {
            return stringField("lastName");
        }

        public StringPrefEditorField<PreferencesEditor_> city() {
            return stringField("city");
        }

        public BooleanPrefEditorField<PreferencesEditor_> leaderSoundPlayed() {
            return booleanField("leaderSoundPlayed");
        }

        public BooleanPrefEditorField<PreferencesEditor_> tutorialShown() {
            return booleanField("tutorialShown");
        }

        public BooleanPrefEditorField<PreferencesEditor_> answersExplanationShown() {
            return booleanField("answersExplanationShown");
        }

        public IntPrefEditorField<PreferencesEditor_> lastKnownBadgeId() {
            return intField("lastKnownBadgeId");
        }

    }

}
