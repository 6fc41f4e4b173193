package unnamed;

/**
 * The host of a message list view (a field type of the message list; no member is called yet).
 */
public class ListHost {
}
