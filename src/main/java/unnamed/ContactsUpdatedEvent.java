package unnamed;

/**
 * Posted on the event bus when the contacts may have changed, so that the lists of contacts load
 * them again.
 */
public class ContactsUpdatedEvent {
}
