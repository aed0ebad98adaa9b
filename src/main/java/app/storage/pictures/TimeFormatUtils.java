/*
 * Both overloads build a new SimpleDateFormat on every call, using the default locale and time
 * zone, so no formatter is shared between threads.
 */
package app.storage.pictures;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time in milliseconds as a date text; the day keys of the counters are built from it.
 */
public class TimeFormatUtils {

    /**
     * Day-level pattern: two times on the same local day give the same text.
     */
    public static String formatTime(long millis) {
        return formatTime(millis, "yyyy/MM/dd");
    }

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
