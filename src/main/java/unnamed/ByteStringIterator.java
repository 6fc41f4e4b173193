/*
 * Walks a ByteString from front to back. The size is read once, when the iterator is built, and
 * position is the cursor shared by hasNext and nextByte.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class ByteStringIterator extends AbstractByteIterator {
    public final ByteString bytes;
    public int position = 0;
    public final int byteCount;

    /**
     * Creates a new iterator over the bytes of the given value.
     */
    public ByteStringIterator(ByteString input) {
        super();
        bytes = input;
        byteCount = bytes.size();
    }

    @Override
    public final boolean hasNext() {
        return
                position < byteCount;
    }

    @Override
    public final byte nextByte() {
        int index = position;
        if (index >= byteCount) {
            throw new NoSuchElementException();
        }

        // The cursor moves only after the bounds check, so a failed call leaves it where it was.
        position = index + 1;
        return bytes.byteAt(index);
    }
}
