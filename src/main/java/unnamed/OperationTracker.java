package unnamed;

/**
 * Tracks the operations running on a message list (a field type of the message list; no member is called yet).
 */
public class OperationTracker {
}
