package unnamed;

/**
 * Tracks the selection of a message list (a field type of the message list; no member is called yet).
 */
public class SelectionTracker {
}
