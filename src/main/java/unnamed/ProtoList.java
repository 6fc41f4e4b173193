package unnamed;

import java.util.List;
import java.util.RandomAccess;

/**
 * The list behind a repeated field of a message. It starts modifiable and is made immutable when
 * the message is built; a field that must change again gets a modifiable copy.
 */
public interface ProtoList<E> extends List<E>, RandomAccess {

    /** Makes the list immutable; later changes throw UnsupportedOperationException. */
    void makeImmutable();

    /** Whether the list may still be changed. */
    boolean isModifiable();

    /** A modifiable copy holding the same elements, with room for at least capacity of them. */
    ProtoList<E> mutableCopyWithCapacity(int capacity);
}
