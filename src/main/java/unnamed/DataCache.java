/*
 * Keeps one cache per string tag, each holding per-thread maps of string values (primary and
 * secondary), an expiry time per thread and a set of pending keys per thread. getInstance creates
 * instances lazily and remembers the application context the first time it is called. Each map is
 * guarded by synchronizing on the map itself. removeStale locks pendingKeys and then
 * primaryValues, so any code that needs both locks should take them in that same order.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataCache {

    public interface ChangeListener {
    }

    /**
     * Keyed first by thread id and then by item id.
     */
    public Map<Long, Map<String, String>> primaryValues = new HashMap<Long, Map<String, String>>();
    public Map<Long, Map<String, String>> secondaryValues = new HashMap<Long, Map<String, String>>();
    public Map<Long, Long> expiryTimes = new HashMap<Long, Long>();
    public Map<Long, Set<String>> pendingKeys = new HashMap<Long, Set<String>>();

    /**
     * removeStale ignores any timestamp below this value.
     */
    public long minTimestamp = 0;

    public static Context appContext;

    /**
     * Registry of instances by tag; it is read and written only inside the synchronized
     * getInstance.
     */
    public static Map<String, DataCache> instances = new HashMap<String, DataCache>();

    public final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    /**
     * Being static synchronized, this gives concurrent callers with the same tag one shared
     * instance. The stored context is the application context, and only the first caller's context
     * is used.
     */
    public static synchronized DataCache getInstance(String tag, Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }

        DataCache instance = instances.get(tag);
        if (instance == null) {
            instance = new DataCache(tag);
            instances.put(tag, instance);
        }

        return instance;
    }

    /**
     * The tag serves only as the registry key in getInstance; the instance does not keep it.
     */
    public DataCache(String tag) {

    }

    public void addListener(ChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns null both when the thread has no map and when the item is missing, so callers cannot
     * tell these two cases apart.
     */
    public String getPrimaryValue(Long threadId, String itemId) {
        synchronized (primaryValues) {
            Map<String, String> map = primaryValues.get(threadId);
            if (map != null) {
                return map.get(itemId);
            }
            return null;
        }
    }

    public String getSecondaryValue(Long threadId, String itemId) {
        synchronized (secondaryValues) {
            Map<String, String> map = secondaryValues.get(threadId);
            if (map != null) {
                return map.get(itemId);
            }
            return null;
        }
    }

    /**
     * True whenever any expiry time is stored for the thread, whatever its value.
     */
    public boolean hasExpiry(Long threadId, long timestamp) {
        Long expiryTime;
        synchronized (expiryTimes) {
            expiryTime = expiryTimes.get(threadId);
        }
        return expiryTime != null;
    }

    /**
     * The copy is taken under the lock, so callers can iterate it freely and later changes to the
     * cache do not show up in it.
     */
    public Map<Long, Long> getExpiryTimes() {
        Map<Long, Long> copy;
        synchronized (expiryTimes) {
            copy = new HashMap<Long, Long>(expiryTimes);
        }

        return copy;
    }

    /**
     * Only primaryValues is pruned; secondaryValues stays as it is. Example: with primary {7: {a,
     * b}} and pending {7: {a}}, the result is {7: {b}}; with pending {7: {a, b}}, entry 7 is
     * removed entirely.
     */
    public void removeStale(long timestamp) {
        if (timestamp < minTimestamp) {
            return;
        }

        synchronized (pendingKeys) {
            synchronized (primaryValues) {
                for (Map.Entry<Long, Set<String>> entry : pendingKeys.entrySet()) {
                    Map<String, String> primaryMap = primaryValues.get(entry.getKey());
                    if (primaryMap != null) {
                        // Remove only the pending keys; drop the entry once it is empty.
                        for (String key : entry.getValue()) {
                            primaryMap.remove(key);
                        }

                        if (primaryMap.size() == 0) {
                            primaryValues.remove(entry.getKey());
                        }
                    }
                }
            }

            // Cleared even for threads that had no primary map, so their pending keys are
            // discarded as well.
            pendingKeys.clear();
        }
    }

    /**
     * Empties the whole expiry map.
     */
    public void clearExpiry(long timestamp) {
        expiryTimes.clear();
    }
}
