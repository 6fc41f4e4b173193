package unnamed;

/**
 * The folder a message list shows (a field type of the message list; no member is called yet).
 */
public class MailFolder {
}
