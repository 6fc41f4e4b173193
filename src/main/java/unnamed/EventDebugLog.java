package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * In debug mode, the names of the analytics events sent lately (at most MAX, oldest dropped
 * first), also written to the log under TAG.
 */
public class EventDebugLog {
    public static final String TAG = "AnalyticsEvents";
    public static final int MAX = 200;
    public static final List<String> recent = new ArrayList<>();

    public static void log(String eventName) {
        synchronized (recent) {
            if (recent.size() >= MAX) {
                recent.remove(0);
            }
            recent.add(eventName);
        }
        Log.d(TAG, eventName);
    }

    public static List<String> getRecent() {
        synchronized (recent) {
            return new ArrayList<>(recent);
        }
    }
}
