package unnamed;

/**
 * Where a DelayedFlusher sends what has been queued once the network is up.
 */
public interface FlushTarget {
    void flush();
}
