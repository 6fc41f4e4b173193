package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.channels.spi.AbstractSelectableChannel;

/**
 * A selectable channel in non-blocking mode as a connection sees it. Subclasses say whether it is
 * connected and how buffers are written; a wrapper that queues bytes itself reports them through
 * hasPendingWrites and sends them on onWriteReady.
 */
public abstract class ChannelWrapper implements ReadableByteChannel, ScatteringByteChannel {
    public final AbstractSelectableChannel channel;

    public ChannelWrapper(AbstractSelectableChannel channel) throws IOException {
        channel.configureBlocking(false);
        this.channel = channel;
    }

    public abstract boolean isConnected();

    public abstract int write(ByteBuffer src) throws IOException;

    public abstract long write(ByteBuffer[] srcs) throws IOException;

    /**
     * Whether bytes are still queued in the wrapper; a plain channel writes straight through.
     */
    public boolean hasPendingWrites() {
        return false;
    }

    /**
     * The socket can take more bytes: a wrapper with queued bytes sends them now.
     */
    public void onWriteReady() {
    }

    @Override
    public long read(ByteBuffer[] dsts) throws IOException {
        return read(dsts, 0, dsts.length);
    }

    @Override
    public long read(ByteBuffer[] dsts, int offset, int length) throws IOException {
        long total = 0;
        for (int i = offset; i < offset + length; i++) {
            final int n = read(dsts[i]);
            if (n < 0) {
                return total == 0 ? -1 : total;
            }
            total += n;
            if (dsts[i].hasRemaining()) {
                break;
            }
        }
        return total;
    }

    @Override
    public boolean isOpen() {
        return channel.isOpen();
    }

    @Override
    public void close() throws IOException {
        channel.close();
    }
}
