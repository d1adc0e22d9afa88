/*
 * Formats durations in seconds, either as clock text or as a localized hours-or-minutes remainder.
 */
package nl.evvevex.psw.utils.localization;

import android.content.Context;

import nl.evvevex.psw.R;

public class DateLocalizer {

    public static String getFromSeconds(float seconds) {
        // Partial seconds round up and only minutes and seconds are kept: 125.2 becomes 126 and
        // gives "2:06", while 3725 gives "2:05" because minutes wrap at 60.
        long secondsLeft = (long) Math.ceil(seconds);
        long s = secondsLeft % 60;
        secondsLeft = (secondsLeft - s) / 60;
        long m = secondsLeft % 60;
        return String.format("%d:%02d", m, s);
    }

    public static String getTimeLeft(final Context context, final Integer expireTime) {
        final String timeLeft;
        if(expireTime == null) {
            timeLeft = "";
        } else {
            // How many hours left?
            int hoursLeft = expireTime / 3600;
            // Under an hour the text counts minutes, otherwise whole hours, both truncated: 2700
            // gives 45 minutes, 7300 gives 2 hours and 59 gives 0 minutes.
            if(hoursLeft == 0) {
                // Get minutes left.
                int minutesLeft = expireTime / 60;
                timeLeft = context.getString(R.string.game_list_time_left_minutes, minutesLeft);
            } else {
                timeLeft = context.getString(R.string.game_list_time_left_hours, hoursLeft);
            }
        }
        return timeLeft;
    }

}
