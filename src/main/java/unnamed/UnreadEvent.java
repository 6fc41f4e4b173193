package unnamed;

/**
 * Posted on the event bus when the number of unread notifications changes.
 */
public class UnreadEvent {
    public final int count;

    public UnreadEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
