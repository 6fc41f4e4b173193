package unnamed;

/**
 * Counts the unread messages of a message list (a field type of the message list; no member is called yet).
 */
public class UnreadCounter {
}
