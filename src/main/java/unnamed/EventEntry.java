package unnamed;

/**
 * An analytics event waiting in the store: its serialized payload and the time it was queued.
 */
public class EventEntry {
    public final String payload;
    public final long time;

    public EventEntry(String payload, long time) {
        this.payload = payload;
        this.time = time;
    }

    public String getPayload() {
        return payload;
    }

    public long getTime() {
        return time;
    }
}
