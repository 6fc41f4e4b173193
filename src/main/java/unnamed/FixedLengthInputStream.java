/*
 * Wraps another stream and lets at most a fixed number of its bytes be read or skipped, after
 * which reads report end of stream. Every read and skip path updates one shared position counter
 * and caps its request to the bytes left, length minus pos.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream filter that restricts the number of bytes exposed through an input stream.
 */
public class FixedLengthInputStream extends InputStream {
    public final InputStream in;
    public final int length;
    /**
     * Bytes consumed so far through read or skip; compared against length to decide when the limit
     * is reached.
     */
    public int pos = 0;

    public FixedLengthInputStream(InputStream in, int length) {
        this.in = in;
        this.length = length;
    }

    @Override
    public int available() throws IOException {
        // Reports the bytes left under the limit, not what the wrapped stream has buffered.
        return length - pos;
    }

    @Override
    public int read() throws IOException {
        if (pos >= length) {
            return -1;
        }

        int value = in.read();
        if (value != -1) {
            pos++;
        }

        return value;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipped = in.skip(Math.min(byteCount, available()));
        if (skipped > 0) {
            pos += (int) skipped;
        }
        return skipped;
    }

    @Override
    public String toString() {
        return String.format("FixedLengthInputStream(in=%s, length=%d)", in.toString(), length);
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        if (pos >= length) {
            return -1;
        }
        // Example: with length 10, pos 7 and count 8, the wrapped stream is asked for only 3
        // bytes.
        int numRead = in.read(buffer, offset, Math.min(length - pos, count));
        if (numRead != -1) {
            pos += numRead;
        }
        return numRead;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }
}
