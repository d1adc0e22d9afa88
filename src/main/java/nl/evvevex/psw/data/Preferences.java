/*
 * Declares the app's user settings and their defaults; Preferences_ exposes them over a private
 * SharedPreferences file named "Preferences".
 */
package nl.evvevex.psw.data;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultFloat;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface Preferences {
    @DefaultFloat(1f)
    float audioVolume();

    @DefaultBoolean(true)
    boolean shuffleQuestions();
    @DefaultBoolean(true)
    boolean tvQuestionPushNotifications();

    /**
     * These have no default annotation, so they read as empty strings until written.
     */
    String firstName();
    String lastName();
    String city();

    @DefaultBoolean(false)
    boolean leaderSoundPlayed();

    @DefaultBoolean(false)
    boolean tutorialShown();

    @DefaultBoolean(false)
    boolean answersExplanationShown();

    /**
     * Reads -1 until a badge id is stored.
     */
    @DefaultInt(-1)
    int lastKnownBadgeId();
}
