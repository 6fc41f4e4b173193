package unnamed;

import android.annotation.TargetApi;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * Structure for efficiently storing multiple ByteBuffers. 
 */
@TargetApi(9)
public class ByteBufferChain {
    // When pooling buffers for reuse, we only maintain buffers in the
    // [minBufferSize, maxBufferSize] range
    private static int minBufferSize = 8192;
    /**
     * Recycled buffers larger than this (262144 bytes) are never pooled, and smaller than
     * minBufferSize (8192) neither, so every pooled buffer lies in [8192, 262144].
     */
    public static int maxBufferSize = 256 * 1024; 

    // The maximum total amount of buffer to keep in the pool
    public static int maxPoolSize = 1024 * 1024; 

    // Buffers are ordered by ascending capacity
    public static class CapacityComparator implements Comparator<ByteBuffer> {
        @Override
        public int compare(ByteBuffer lhs, ByteBuffer rhs) {
            // Equal capacities compare as 0. Ascending order puts the smallest buffer at the head,
            // so pool.remove() and pool.peek() always see the smallest pooled buffer.
            if (lhs.capacity() == rhs.capacity()) return 0;
            return lhs.capacity() > rhs.capacity() ? 1 : -1;
        }
    }

    // The pool of buffers to be reused
    public static PriorityQueue<ByteBuffer> bufferPool = new PriorityQueue<ByteBuffer>(8, 
            new CapacityComparator());

    // Statistics: total bytes and the largest buffer capacity in the pool
    public static int pooledBytes = 0;
    public static int largestPooled = 0;

    // Guards the pool and its statistics
    public static final Object poolLock = new Object();

    /**
     * Returns null on the main thread, so callers there always allocate and never pool. If there
     * is no main Looper, every thread gets the shared pool.
     */
    public static PriorityQueue<ByteBuffer> getPoolForCurrentThread() {
        // The pool is not used on the main thread
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null && Thread.currentThread() == mainLooper.getThread()) return null;
        return bufferPool;
    }
    
    public static ByteBuffer obtainBuffer(int minSize) {
        // largestPooled is the largest capacity added since the pool was last emptied. A request
        // above it goes straight to allocation without taking the lock.
        if (minSize <= largestPooled) {
            final PriorityQueue<ByteBuffer> pool = getPoolForCurrentThread();
            if (pool != null) {
                synchronized (poolLock) {
                    // Buffers come out smallest first. Each one that is too small is dropped from
                    // the pool and not put back. With a pool of 8192 and 16384 and minSize 10000,
                    // the 8192 buffer is discarded and the 16384 buffer is returned.
                    while (pool.size() > 0) {
                        final ByteBuffer buf = pool.remove();
                        // Reset once the pool empties so later requests skip the lock. It is not
                        // lowered while buffers remain.
                        if (pool.size() == 0) largestPooled = 0;
                        pooledBytes -= buf.capacity();
                        if (buf.capacity() >= minSize) return buf;
                    }
                }
            }
        }
        // Never allocates under 8192 bytes, so even a 100-byte request yields a buffer that
        // recycle() will accept. The buffer has position 0 and limit equal to capacity.
        return ByteBuffer.allocate(Math.max(minBufferSize, minSize));
    }
    
    /**
     * Recycle a buffer into the pool.
     * The supplied buffer must be non-null, not direct, have a zero arrayOffset,
     * a backing array as long as its capacity and a capacity within
     * [minBufferSize, maxBufferSize], and the caller must not be on the main thread,
     * else this method is a no-op.
     * Smaller pooled buffers are removed to control the total size of the pool.
     * The supplied buffer's position is set to zero
     * and its limit is set equal to capacity prior to recycling.
     */
    public static void recycle(ByteBuffer buf) {
        // These checks let the pool and the split in moveTo address array() from index 0 up to
        // capacity. Direct buffers are rejected before array() is reached.
        if (buf == null || buf.isDirect() || buf.arrayOffset() != 0
            || buf.array().length != buf.capacity()
            || buf.capacity() < minBufferSize) return;
        if (buf.capacity() > maxBufferSize) return;
        final PriorityQueue<ByteBuffer> pool = getPoolForCurrentThread();
        if (pool == null) return;
        synchronized (poolLock) {
            // If the pool is too large, remove buffers smaller than the one being recycled
            while (pooledBytes > maxPoolSize && pool.size() > 0) {
                if (pool.peek().capacity() >= buf.capacity()) break;
                final ByteBuffer poppedBuf = pool.remove();
                pooledBytes -= poppedBuf.capacity();
            }

            // If the pool is still too large, take no action
            if (pooledBytes > maxPoolSize) return;

            // Otherwise, recycle the buffer
            buf.position(0);
            // Callers of obtainBuffer rely on a pooled buffer having its full capacity available
            // from position 0.
            buf.limit(buf.capacity());
            // The size limit is checked before this add, so the pool can exceed maxPoolSize by one
            // buffer. For example 1048576 + 262144 = 1310720 bytes.
            pooledBytes += buf.capacity();
            pool.add(buf);
            largestPooled = Math.max(largestPooled, buf.capacity());
        }
    }

    /**
     * Prepend a ByteBuffer to the front of the buffer chain. If the first segment has enough
     * room before its position, the bytes are copied into it and the buffer is recycled;
     * otherwise the buffer itself becomes the first segment.
     */
    public void prepend(ByteBuffer buf) {
        // Empty input changes nothing but is handed to recycle().
        if (buf.remaining() <= 0) {
            recycle(buf);
            return;
        }
        incrementLength(buf.remaining());
        if (segments.size() > 0) {
            ByteBuffer firstSeg = segments.getFirst();
            // Uses the already-read space before the first segment's position. With position 100
            // and 40 bytes to prepend, the position moves to 60, bytes 60..99 are overwritten, and
            // reset() returns to 60.
            if (firstSeg.position() >= buf.remaining()) {
                firstSeg.position(firstSeg.position() - buf.remaining());
                firstSeg.mark();
                firstSeg.put(buf);
                firstSeg.reset();
                // Only after the copy; buf's bytes now live in firstSeg, and buf may be reused by
                // another obtainBuffer caller.
                recycle(buf);
                return;
            }
        }
        segments.addFirst(buf);
    }

    /** Increment length if size() is non-negative */
    public final void incrementLength(int addLength) {
        // size() is length, so once length is negative it no longer grows.
        if (size() >= 0) length += addLength;
    }

    /** Store segments efficiently, i.e. don't store too many buffers with lots of unused space */
    public ArrayDeque<ByteBuffer> segments = new ArrayDeque<ByteBuffer>();
    public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
    public int length = 0;

    /**
     * Shared by all callers. Its capacity of 0 is below minBufferSize, so recycle() never pools
     * it.
     */
    public static final ByteBuffer EMPTY_BUFFER = ByteBuffer.allocate(0);

    public ByteBufferChain() {
    }

    /**
     * Append data to the end of the buffer chain. If the last segment has enough room
     * after its limit, the bytes are copied into it and the buffer is recycled;
     * otherwise the buffer itself becomes the last segment.
     */
    public ByteBufferChain append(ByteBuffer buf) {
        if (buf.remaining() <= 0) {
            recycle(buf);
            return this;
        }
        incrementLength(buf.remaining());
        if (segments.size() > 0) {
            ByteBuffer lastSeg = segments.getLast();
            // Free space past the limit. With capacity 8192 and limit 5000, up to 3192 bytes are
            // copied in rather than linked.
            if ((lastSeg.capacity() - lastSeg.limit()) >= buf.remaining()) {
                // Copy the contents
                lastSeg.mark();
                lastSeg.position(lastSeg.limit());
                lastSeg.limit(lastSeg.capacity());
                lastSeg.put(buf);
                lastSeg.limit(lastSeg.position());
                lastSeg.reset();
                
                recycle(buf);
                compact();
                return this;
            }
        }
        // The chain takes the buffer itself; later changes to it by the caller show up in the
        // chain.
        segments.add(buf);
        compact();
        return this;
    }
    
    public ByteBufferChain appendAll(ByteBuffer... buffers) {
        for (ByteBuffer buf : buffers) append(buf);
        return this;
    }

    public ByteBufferChain(byte[] bytes) {
        // wrap() shares the caller's array. Arrays of 8192 to 262144 bytes may later enter the
        // pool when consumed.
        append(ByteBuffer.wrap(bytes));
    }

    /**
     * Empty this ByteBufferChain, moving all of its bytes into the supplied ByteBufferChain
     */
    public void moveAllTo(ByteBufferChain dest) {
        moveTo(dest, size());
    }

    /**
     * Move bytes into another ByteBufferChain.
     * Bytes are removed from the front of this buffer chain until
     * length bytes have been extracted; throws if fewer bytes are present.
     * The bytes are appended to the destination ByteBufferChain.
     */
    public void moveTo(ByteBufferChain dest, int length) {
        if (size() < length)  throw new IllegalArgumentException("length");
        int remaining = length;
        while (remaining > 0) {
            ByteBuffer nextBuf = segments.remove();
            int bufSize = nextBuf.remaining();
            // The else-if test reduces to bufSize <= remaining, which means the whole segment is
            // moved. With length 100, remaining 30 and bufSize 20: 20 + 70 = 90 <= 100. Empty
            // segments are recycled and count toward nothing.
            if (bufSize == 0) recycle(nextBuf);
            else if (bufSize + length - remaining <= length) {
                // Keep the entire buffer if we have the room for it
                dest.append(nextBuf);
                remaining -= bufSize;
            }
            else {
                // We'll need to split the segment
                int splitLength = remaining;
                // Copies into array index 0, valid because obtainBuffer returns position 0 and
                // arrayOffset 0. The limit hides spare capacity, and the partly read segment
                // returns to the front.
                ByteBuffer secondBuffer = obtainBuffer(splitLength);
                secondBuffer.limit(splitLength);
                nextBuf.get(secondBuffer.array(), 0, splitLength);
                dest.append(secondBuffer);
                segments.addFirst(nextBuf);
                remaining = 0;
            }
        }
        // Subtracted once here; dest.append already raised dest's length.
        this.length -= length;
    }

    /**
     * Remove data.length bytes from this BufferChain into the supplied array
     */
    public void readBytes(byte[] data) {
        readInto(data, 0, data.length);
    }

    /**
     * Remove data from the BufferChain, filling the supplied data[] array
     * sequentially. If data is null, the bytes are skipped.
     */
    public void readInto(byte[] data, int offset, int length) {
    	if (size() < length)
    		throw new IllegalArgumentException("length");
    	int remaining = length;
        while (remaining > 0) {
            ByteBuffer firstSeg = segments.peek();
            int toRead = Math.min(firstSeg.remaining(), remaining);
            // A null data array skips bytes by advancing the position.
            if (data != null) firstSeg.get(data, offset, toRead);
            else firstSeg.position(firstSeg.position() + toRead);
            remaining -= toRead;
            offset += toRead;
            // Only fully read segments are removed and recycled; a partly read one stays at the
            // head.
            if (firstSeg.remaining() == 0) {
                segments.remove();
                recycle(firstSeg);
            }
        }
        this.length -= length;
    }

    /**
     * Remove all bytes of this BufferChain as a single contiguous ByteBuffer.
     * If the chain is empty, it returns a shared empty buffer.
     */
    public ByteBuffer getContiguousBuffer() {
        if (size() == 0) return EMPTY_BUFFER;
        // Afterwards the first segment holds exactly size() readable bytes, so removing it drops
        // length to 0.
        ensureContiguous(size());
        return removeFirstBuffer();
    }

    /** Remove and return the internal array of ByteBuffers, leaving this chain empty */
    public ByteBuffer[] drainBuffers() {
        // Segments are handed to the caller and not recycled.
        ByteBuffer[] returned = new ByteBuffer[segments.size()];
        returned = segments.toArray(returned);
        segments.clear();
        length = 0;
        return returned;
    }


    public byte[] toByteArray() {
        if ((segments.size() == 1) && (segments.peek().capacity() == size()) && !segments.peek().isDirect()) {
        	length = 0;
            return segments.remove().array();
        }
        else {
            byte[] returned = new byte[size()];
            readBytes(returned);
            return returned;
        }
    }

    /**
     * Return true if the ByteBufferChain holds any bytes
     */
    public boolean hasBytes() {
        return (!(size() <= 0));
    }

    /**
     * Ensure that the first count elements are found in a single contiguous ByteBuffer.
     */
    public final ByteBuffer ensureContiguous(int count) {
        if (size() < count) throw new IllegalArgumentException("count : " + size() + "/" + count);

        // Discard any empty ByteBuffers we find in the chain
        ByteBuffer firstSeg = segments.peek();
        // Runs even for count 0, which is all compact() relies on.
        while ((firstSeg != null) && (!firstSeg.hasRemaining())) {
            recycle(segments.remove());
            firstSeg = segments.peek();
        }
        if (firstSeg == null) return EMPTY_BUFFER;
        // Sets byteOrder on the existing segment, which stays in the chain.
        if (firstSeg.remaining() >= count) return firstSeg.order(byteOrder); // No compaction needed

        // Obtain a buffer for compaction
        ByteBuffer compacted = obtainBuffer(count);
        compacted.limit(count);
        byte[] compactedArray = compacted.array();
        int offset = 0;

        ByteBuffer lastSeg = null; // In case we need to re-insert some length

        // Remove leading segments, copying their data until count bytes are gathered
        while (offset < count) {
            lastSeg = segments.remove();
            int toCopy = Math.min(count - offset, lastSeg.remaining());
            lastSeg.get(compactedArray, offset, toCopy);
            offset += toCopy;
            if (lastSeg.remaining() == 0) {
                recycle(lastSeg);
                lastSeg = null;
            }
            else break;
        }
        // Remainder goes in first and compacted in front of it, keeping byte order.
        if (lastSeg != null && lastSeg.remaining() > 0) segments.addFirst(lastSeg);
        segments.addFirst(compacted);
        return compacted.order(byteOrder);
    }

    // Reset and recycle the internal list of Buffers, and set the length to zero
    public void clear() {
        while (segments.size() > 0) recycle(segments.remove());
        length = 0;
    }

    /**
     * Return the number of bytes in the buffer chain
     */
    public int size() {
        return length;
    }

    /** Remove and return the first segment */
    public ByteBuffer removeFirstBuffer() {
        ByteBuffer returned = segments.remove();
        // Only the bytes still readable in the segment are subtracted.
        length -= returned.remaining();
        return returned;
    }
    
    /** Return the number of internal buffers used to represent this chain. */
    public int segmentCount() {
        return segments.size();
    }

    // Discard empty leading segments
    public void compact() {
        // count 0 never copies; only empty leading segments are dropped.
        ensureContiguous(0);
    }

}
