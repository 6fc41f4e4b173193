package unnamed;

/**
 * Actions on the messages of a list (a field type of the message list; no member is called yet).
 */
public class MessageActions {

    /** Told about message actions (set on the message list; no method is called yet). */
    public interface Callback {
    }
}
