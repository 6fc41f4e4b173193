package unnamed;

import java.util.AbstractSet;

/**
 * A set that cannot be changed once built (add and remove throw UnsupportedOperationException). It
 * can be seen as a list, iterated without changes and copied into an array.
 */
public abstract class ImmutableSetBase<E> extends AbstractSet<E> {
    /** Whether the set is a view of part of a larger collection. */
    public abstract boolean isPartialView();

    public abstract ImmutableListBase<E> asList();

    public abstract ImmutableListIterator<E> immutableIterator();

    /** Copies the elements into dst from offset on and returns the offset after the last one. */
    public abstract int copyIntoArray(Object[] dst, int offset);
}
