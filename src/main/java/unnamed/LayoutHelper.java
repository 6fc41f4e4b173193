package unnamed;

/**
 * Lays out the rows of a message list (a field type of the message list; no member is called yet).
 */
public class LayoutHelper {
}
