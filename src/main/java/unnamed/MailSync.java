package unnamed;

/**
 * The mail sync of a message list (a field type of the message list; no member is called yet).
 */
public class MailSync {

    /** Hears the list's mail sync (kept by the message list; no method is called yet). */
    public interface Listener {
    }
}
