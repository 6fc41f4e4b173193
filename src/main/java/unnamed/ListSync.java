package unnamed;

/**
 * Synchronisation of a message list with its folder.
 */
public class ListSync {
    /**
     * Told about a list's sync (a field type of the message list; no method is called yet).
     */
    public interface Callback {
    }
}
