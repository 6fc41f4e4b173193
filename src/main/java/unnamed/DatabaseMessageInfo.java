package unnamed;

/**
 * The source of the messages a list shows from the database (a field type of the message list; no member is called yet).
 */
public class DatabaseMessageInfo {
}
