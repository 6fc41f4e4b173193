package unnamed;

/**
 * Helps with the sync of a message list (a field type of the message list; no member is called yet).
 */
public class SyncHelper {
}
