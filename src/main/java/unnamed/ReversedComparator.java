/*
 * Reverses any Comparator by calling it with the two arguments swapped, so an ascending order
 * sorts descending.
 */
package unnamed;

import java.util.Comparator;

public class ReversedComparator<T> implements Comparator<T>
{
    public final Comparator<T> delegate;

    public ReversedComparator(Comparator<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public int compare(T o1, T o2) {
        return this.delegate.compare(o2, o1);
    }
}
