package unnamed;

/**
 * The message count of a thread and whether all of it has been read, as a list row shows them.
 */
public class ThreadSummary {
    public final int count;
    public final boolean read;

    public ThreadSummary(int count, boolean read) {
        this.count = count;
        this.read = read;
    }

    public int getCount() {
        return count;
    }

    public boolean isRead() {
        return read;
    }
}
