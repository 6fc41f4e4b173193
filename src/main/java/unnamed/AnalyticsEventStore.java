package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The store of analytics events waiting to be sent, kept in the app's private preferences so
 * that they outlive the process. Each entry is kept under the time it was queued.
 */
public class AnalyticsEventStore {
    public static final String PREFS_NAME = "analytics_event_store";

    public final SharedPreferences prefs;

    public AnalyticsEventStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the payload under the time it was queued.
     */
    public synchronized void addEntry(String payload, long time) {
        String key = String.valueOf(time);
        while (prefs.contains(key)) {
            time++;
            key = String.valueOf(time);
        }
        prefs.edit().putString(key, payload).apply();
    }

    /**
     * The waiting entries, oldest first.
     */
    public synchronized List<EventEntry> getEntries() {
        TreeMap<Long, String> sorted = new TreeMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                sorted.put(Long.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            } catch (NumberFormatException ignored) {
            }
        }
        List<EventEntry> result = new ArrayList<>();
        for (Map.Entry<Long, String> entry : sorted.entrySet()) {
            result.add(new EventEntry(entry.getValue(), entry.getKey()));
        }
        return result;
    }

    /**
     * Forgets every waiting entry.
     */
    public synchronized void clear() {
        prefs.edit().clear().apply();
    }
}
