package unnamed;

/**
 * Holds the data behind a message list (a field type of the message list; no member is called yet).
 */
public class DataManager {
}
