/*
 * Makes LinkedList's queue methods act as a stack: offer and remove both work at the head, so the
 * last element offered comes out first.
 */
package unnamed;

import java.util.LinkedList;

public class LinkedDeque<T> extends LinkedList<T> {
    public static final long serialVersionUID = -4114786347960826192L;

    @Override
    public boolean offer(T e) {
        return super.offerFirst(e);
    }

    @Override
    public T remove() {
        return super.removeFirst();
    }
}
