package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's store of configuration values by key, reached through Provider.getStore.
 */
public class ConfigRegistry {

    /**
     * Holds the one store of the process.
     */
    public static class Provider {
        public static final Store STORE = new Store();

        public static Store getStore() {
            return STORE;
        }
    }

    /**
     * Configuration values by key; safe to use from any thread.
     */
    public static class Store {
        public final ConcurrentHashMap<String, ConfigEntry> entries = new ConcurrentHashMap<String, ConfigEntry>();

        /** The entry of the key; null when none is stored. */
        public ConfigEntry find(String key) {
            return key == null ? null : entries.get(key);
        }

        public void put(String key, String value) {
            if (value == null) {
                entries.remove(key);
            } else {
                entries.put(key, new ConfigEntry(key, value));
            }
        }
    }
}
