package unnamed;

import android.util.Log;

/**
 * Static logging with String.format patterns, under one tag.
 */
public class Logger4 {
    public static final String TAG = "Blue";

    public static void log(String format, Object... args) {
        Log.v(TAG, format(format, args));
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    /**
     * A pattern that does not match its arguments is logged as it is rather than throwing.
     */
    public static String format(String format, Object... args) {
        if (args == null || args.length == 0) return format;
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
