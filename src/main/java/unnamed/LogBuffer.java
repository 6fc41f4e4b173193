package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last capacity entries added; adding to a full buffer drops the oldest.
 */
public class LogBuffer<T> {
    public final int capacity;
    public final ArrayDeque<T> entries;

    public LogBuffer(int capacity) {
        this.capacity = capacity;
        this.entries = new ArrayDeque<>(capacity);
    }

    public synchronized void add(T entry) {
        if (capacity <= 0) {
            return;
        }
        if (entries.size() == capacity) {
            entries.removeFirst();
        }
        entries.addLast(entry);
    }

    public synchronized void clear() {
        entries.clear();
    }

    public synchronized int size() {
        return entries.size();
    }

    /**
     * A copy of the entries, oldest first.
     */
    public synchronized List<T> getEntries() {
        return new ArrayList<>(entries);
    }
}
