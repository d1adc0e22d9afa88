/*
 * Shared millisecond constants for animation lengths and delays.
 */
package nl.obrorex.codex.animation;

/**
 * Common animation durations and delays in milliseconds.
 */
public class AnimationTiming {
    public static final int sAnimateFast = 350;

    /**
     * Integer division of 350 by 2 gives 175 ms.
     */
    public static final int sAnimateFaster = sAnimateFast / 2;

    public static final int sAnimateFastest = 100;

    public static final int sAnimateMedium = 500;

    public static final int sAnimateSlow = 700;

    /**
     * The medium delay reuses the fast duration of 350 ms.
     */
    public static final int sDelayMedium = sAnimateFast;
}
