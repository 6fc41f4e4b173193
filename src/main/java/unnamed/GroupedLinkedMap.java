package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each key to a group of values and keeps the keys ordered by how recently they were used.
 */
public class GroupedLinkedMap<K extends PoolKey, V> {

    /**
     * Sentinel of a circular list. head.next is the most recently used entry and head.previous the
     * least recently used. With no entries, both point to head.
     */
    public final Entry<K, V> head = new Entry<K, V>();
    public final Map<K, Entry<K, V>> keyToEntry = new HashMap<K, Entry<K, V>>();

    public static class Entry<K, V> {
        public final K key;
        public Entry<K, V> next;
        public Entry<K, V> previous;
        public List<V> values;

        public Entry() {
            this(null);
        }

        public Entry(K key) {
            previous = this;
            next = this;
            this.key = key;
        }

        public void addValue(V value) {
            if (values == null) {
                values = new ArrayList<V>();
            }
            values.add(value);
        }

        public V removeLastValue() {
            final int valueCount = valueCount();
            // Values come off the end, so within a group the last one added is returned first.
            return valueCount > 0 ? values.remove(valueCount - 1) : null;
        }

        public int valueCount() {
            return values != null ? values.size() : 0;
        }
    }

    public static <K, V> void unlink(Entry<K, V> entry) {
        Entry<K, V> next = entry.next;
        Entry<K, V> previous = entry.previous;
        previous.next = next;
        next.previous = previous;
    }

    public static <K, V> void link(Entry<K, V> entry) {
        entry.next.previous = entry;
        entry.previous.next = entry;
    }

    /**
     * Returns a value stored for the key, or null, and marks the key as most recently used.
     * A key equal to one already present is recycled.
     */
    public V get(K key) {
        Entry<K, V> entry = keyToEntry.get(key);
        if (entry == null) {
            // An unknown key still gets an entry and moves to the front, even though null is
            // returned.
            entry = new Entry<K, V>(key);
            keyToEntry.put(key, entry);
        } else {
            // The stored equal key is kept, and the one passed in is recycled. The caller must not
            // use it after this call.
            key.recycle();
        }
        makeMostRecent(entry);
        return entry.removeLastValue();
    }

    public final void makeMostRecent(Entry<K, V> entry) {
        // A new entry links to itself, so unlinking it first changes nothing.
        unlink(entry);
        entry.previous = head;
        entry.next = head.next;
        link(entry);
    }

    public final void makeLeastRecent(Entry<K, V> entry) {
        unlink(entry);
        entry.previous = head.previous;
        entry.next = head;
        link(entry);
    }

    /**
     * Adds a value to the key's group. A new key is added as least recently used;
     * a key equal to one already present is recycled.
     */
    public void put(K key, V value) {
        Entry<K, V> entry = keyToEntry.get(key);
        if (entry == null) {
            entry = new Entry<K, V>(key);
            // New keys go to the least recent end. put() never moves an existing key.
            makeLeastRecent(entry);
            keyToEntry.put(key, entry);
        } else {
            key.recycle();
        }
        entry.addValue(value);
    }

    /**
     * Removes a value of the least recently used key which still has values. Entries without
     * values that are passed over are dropped and their keys recycled.
     *
     * @return The removed value, or null if there is none.
     */
    public V removeLeastRecent() {
        // Walks from the least recent end. Each empty entry it passes is unlinked, unmapped and
        // has its key recycled. Returns null only when no entry holds a value.
        for (Entry<K, V> last = head.previous; !last.equals(head); last = last.previous) {
            final V removed = last.removeLastValue();
            if (removed != null) {
                return removed;
            } else {
                unlink(last);
                keyToEntry.remove(last.key);
                last.key.recycle();
            }
        }
        return null;
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");
        boolean hadAtLeastOneItem = false;
        for (Entry<K, V> current = head.next; !current.equals(head); current = current.next) {
            hadAtLeastOneItem = true;
            sb.append('{').append(current.key).append(':').append(current.valueCount()).append("}, ");
        }
        if (hadAtLeastOneItem) {
            // Drops the trailing ", " after the last entry.
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.append(" )").toString();
    }
}
