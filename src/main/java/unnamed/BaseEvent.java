package unnamed;

/**
 * Posted on the event bus when something shown in a people row changed: threadId names the
 * contact's thread, type what changed (SENDER: the sender's name or address, so the cached row
 * is dropped and built again).
 */
public class BaseEvent {
    public enum Type {
        SENDER
    }

    public final long threadId;
    public final Type type;

    public BaseEvent(long threadId, Type type) {
        this.threadId = threadId;
        this.type = type;
    }
}
