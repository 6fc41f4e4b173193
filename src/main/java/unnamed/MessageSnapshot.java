package unnamed;

/**
 * A saved state of the message shown in a message list (a field type of the message list; no member is called yet).
 */
public class MessageSnapshot {
}
