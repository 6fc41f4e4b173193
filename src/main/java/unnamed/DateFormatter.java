package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time in milliseconds as local date and time down to the millisecond, e.g.
 * "2024-03-05 14:07:09.120", for logs and analytics events.
 */
public class DateFormatter {
    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    public static String format(long timeMillis) {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date(timeMillis));
    }
}
