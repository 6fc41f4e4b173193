package unnamed;

/**
 * Posted on the event bus when the message list changed; a waiting listener unregisters on it.
 */
public class ListEvent {
}
