package com.telvivik.phone.util;

import java.util.Locale;

public class DateUtils {

    private DateUtils() {
    }

    /**
     * Formats a call duration in seconds as "MM:SS", or as "HH:MM:SS" from one hour on, so 65
     * gives "01:05" and 3725 gives "01:02:05".
     */
    public static String formatElapsedTime(long elapsedSeconds) {
        long hours = elapsedSeconds / 3600;
        long minutes = elapsedSeconds % 3600 / 60;
        long seconds = elapsedSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
