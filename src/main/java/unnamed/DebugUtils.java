package unnamed;

import android.util.Log;

/**
 * Debug helpers: trace() writes the calling stack to the log when debug logging is on for TAG.
 */
public class DebugUtils {
    public static final String TAG = "DebugUtils";

    public static void trace() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "trace", new Throwable());
        }
    }
}
