package unnamed;

/**
 * Helps with the search of a message list (a field type of the message list; no member is called yet).
 */
public class SearchHelper {
}
