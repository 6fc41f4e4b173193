/*
 * Returns the value of the config entry stored under key, or null when no entry matches.
 */
package unnamed;

public enum ConfigLookup {
    ;

    public static String lookup(String key) {

        ConfigEntry config = ((ConfigRegistry.Provider) null).getStore().find(key);

        if (config != null) {
            return config.getValue();
        } else {
            return null;
        }
    }
}
