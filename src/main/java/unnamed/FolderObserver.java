package unnamed;

/**
 * Observes the folder a message list shows (a field type of the message list; no member is called yet).
 */
public class FolderObserver {
}
