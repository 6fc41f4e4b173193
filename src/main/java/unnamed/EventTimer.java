package unnamed;

/**
 * Records the times of two events; -1 means the event has not happened yet.
 */
public class EventTimer {
    public long firstTimestamp = -1;
    public long secondTimestamp = -1;

    public void markFirst() {
        firstTimestamp = System.currentTimeMillis();
    }

    public void markSecond() {
        secondTimestamp = System.currentTimeMillis();
    }

    /**
     * Milliseconds from the first event to the second, or -1 until both have happened.
     */
    public long getElapsed() {
        if (firstTimestamp == -1 || secondTimestamp == -1) return -1;
        return secondTimestamp - firstTimestamp;
    }
}
