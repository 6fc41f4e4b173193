package unnamed;

/**
 * A readable sequence of bytes.
 */
public interface ByteSequence {
    byte byteAt(int index);

    int size();
}
