/*
 * Maps the bytes data[offset, offset + length) to a resulting byte array.
 */
package unnamed;

public interface ByteTransform {
    byte[] transform(byte[] data, int offset, int length);
}
