package unnamed;

import java.util.List;

/**
 * A list which can also hold {@code ByteString} elements.
 */
public interface ByteStringList extends List {
    /**
     * Appends a {@link ByteString} to the list.
     *
     * @param element {@link ByteString} to be appended to the list.
     */
    void addByteString(ByteString element);

    /** Returns another view of this list. */
    ByteStringList getUnmodifiableView();

    /** Returns the element at the specified position in this list. */
    Object getRaw(int index);

    /** Returns the elements of this list. */
    List<?> asByteStringList();
}
