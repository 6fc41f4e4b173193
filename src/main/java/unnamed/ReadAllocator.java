package unnamed;

import java.nio.ByteBuffer;

/**
 * Sizes the buffers a connection reads into: each read gets a buffer twice the size of the last
 * read, kept between MIN_SIZE and MAX_SIZE, so a busy socket reads in large chunks and a quiet one
 * does not hold large buffers.
 */
public class ReadAllocator {

    public static final int MIN_SIZE = 4096;
    public static final int MAX_SIZE = 256 * 1024;

    public int nextSize = MIN_SIZE;

    public ByteBuffer allocate() {
        return ByteBuffer.allocate(nextSize);
    }

    /** Notes how many bytes the last read brought in. */
    public void track(long read) {
        long size = read * 2;
        nextSize = (int) Math.max(MIN_SIZE, Math.min(MAX_SIZE, size));
    }
}
