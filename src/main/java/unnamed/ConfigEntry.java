package unnamed;

/**
 * One stored configuration value under its key.
 */
public class ConfigEntry {
    public final String key;
    public final String value;

    public ConfigEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
