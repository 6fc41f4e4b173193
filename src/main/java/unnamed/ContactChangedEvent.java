package unnamed;

/**
 * Posted on the event bus when a contact's details were edited, so that what shows the contact
 * (its badge, its card) is drawn again.
 */
public class ContactChangedEvent {
}
