/*
 * Three preset animation durations, SHORT below MEDIUM below LONG.
 */
package nl.evvevex.psw.animations;

public class ViewAnimationDuration {

    public static final int SHORT = 350;

    public static final int MEDIUM = 500;

    public static final int LONG = 700;

}
