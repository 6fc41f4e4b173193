package unnamed;

/**
 * Watches the sync state of a message list (a field type of the message list; no member is called yet).
 */
public class SyncStateMonitor {
}
