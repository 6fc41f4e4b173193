package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts by several keys in turn: the first comparator that tells two items apart decides.
 */
public class ComparatorChain<T> implements Comparator<T> {
    public final List<Comparator<T>> chain;

    public ComparatorChain(List<Comparator<T>> chain) {
        this.chain = new ArrayList<>(chain);
    }

    @Override
    public int compare(T first, T second) {
        for (Comparator<T> comparator : chain) {
            int result = comparator.compare(first, second);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
