package unnamed;

/**
 * Posted on the event bus when a message list row should be refreshed; a row holder that waits
 * for it unregisters on the first one.
 */
public class RefreshEvent {
}
