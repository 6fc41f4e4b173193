package unnamed;

/**
 * An overlay drawn over a message list (a field type of the message list; no member is called yet).
 */
public class ListOverlay {
}
