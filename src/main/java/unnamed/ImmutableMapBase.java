package unnamed;

import java.util.AbstractMap;

/**
 * A map that cannot be changed once built (put throws UnsupportedOperationException).
 */
public abstract class ImmutableMapBase<K, V> extends AbstractMap<K, V> {
}
