package unnamed;

import android.util.LruCache;

/**
 * A size-bounded cache of list sections or rows: the least recently used entry is dropped once the
 * cache holds more than its size, and entryRemoved() is told of every removal.
 */
public class SectionMap<K, V> extends LruCache<K, V> {

    public SectionMap(int maxSize) {
        super(maxSize);
    }

    @Override
    public void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    /**
     * Drops every entry; each is reported to entryRemoved() as evicted.
     */
    public void clear() {
        evictAll();
    }
}
