package unnamed;

/**
 * An action waiting to run on a message list (a field type of the message list; no member is called yet).
 */
public class PendingAction {
}
