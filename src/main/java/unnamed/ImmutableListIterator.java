package unnamed;

import com.google.common.collect.UnmodifiableListIterator;

/**
 * A list iterator that cannot change its list: add, set and remove throw
 * UnsupportedOperationException.
 */
public abstract class ImmutableListIterator<E> extends UnmodifiableListIterator<E> {
}
