package unnamed;

/**
 * Posted on the event bus when a thread header of the message list changes; a header holder
 * listens for one such event.
 */
public class HeaderEvent {
}
