package unnamed;

import java.util.AbstractList;

/**
 * A list that cannot be changed once built; its iterators cannot change it either.
 */
public abstract class ImmutableListBase<E> extends AbstractList<E> {
    @Override
    public ImmutableListIterator<E> listIterator(final int index) {
        return new ImmutableListIterator<E>() {
            int next = index;

            @Override
            public boolean hasNext() {
                return next < size();
            }

            @Override
            public E next() {
                if (!hasNext()) {
                    throw new java.util.NoSuchElementException();
                }
                return get(next++);
            }

            @Override
            public boolean hasPrevious() {
                return next > 0;
            }

            @Override
            public E previous() {
                if (!hasPrevious()) {
                    throw new java.util.NoSuchElementException();
                }
                return get(--next);
            }

            @Override
            public int nextIndex() {
                return next;
            }

            @Override
            public int previousIndex() {
                return next - 1;
            }
        };
    }

    /** Copies the elements into dst from offset on and returns the offset after the last one. */
    public int copyIntoArray(Object[] dst, int offset) {
        for (int i = 0; i < size(); i++) {
            dst[offset + i] = get(i);
        }
        return offset + size();
    }
}
