package unnamed;

/**
 * Binds a message list row (a field type of the message list; no member is called yet).
 */
public class RowBinder {
}
