package unnamed;

/**
 * The model of a message list (a field type of the message list; no member is called yet).
 */
public class MessageListModel {

    /** One entry of the list (no member is called yet). */
    public static class Entry {
    }
}
