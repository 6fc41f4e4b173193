package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the row holders the message list creates, so a debug view can tell how often rows are
 * inflated rather than recycled.
 */
public class ListMetrics {
    public static final AtomicInteger holdersCreated = new AtomicInteger();

    public static void onHolderCreated() {
        holdersCreated.incrementAndGet();
    }

    public static int getHoldersCreated() {
        return holdersCreated.get();
    }

    public static void reset() {
        holdersCreated.set(0);
    }
}
