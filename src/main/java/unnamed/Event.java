package unnamed;

/**
 * An event handed unchanged through a Listener tree; CompositeListener passes the same instance to
 * every child, so a change one child makes is seen by the children after it.
 */
public class Event {
}
