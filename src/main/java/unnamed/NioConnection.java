/*
 * Non-blocking socket connection driven by an EventLoop and the SelectionKey that attach supplies.
 * Writes run on the loop thread, and whatever the channel does not take stays in the caller's
 * chain with write interest on. readFromChannel collects bytes in the pending chain, and
 * DataEmitterUtil hands them to the data callback. Teardown cancels the key and closes the
 * channel. The closed flag keeps the close callback to one call and readEnded does the same for
 * the error callback. An error that arrives while read data is unconsumed waits until flushPending
 * has delivered that data.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class NioConnection implements AsyncConnection
{
	public EventLoop loop;
	public SelectionKey selectionKey;
	public ChannelWrapper channel;
	public ReadAllocator reader;
	public WriteReadyListener writeListener;
	public IncomingDataHandler dataCallback;
	public CompletionListener closeCallback;
	public CompletionListener errorCallback;
	public boolean closed;
	public boolean readEnded;
	public ByteBufferChain pending;
	public boolean ended;
	private boolean errorPending;
	private Exception pendingError;
	
	public NioConnection() {
		this.pending = new ByteBufferChain();
		this.ended = false;
	}
	
	@Override
	public EventLoop getLoop() {
		return this.loop;
	}
	
	@Override
	public void setEndCallback(final CompletionListener callback) {
	}
	
	@Override
	public void setErrorCallback(final CompletionListener errorCallback) {
		this.errorCallback = errorCallback;
	}
	
	@Override
	public void write(final ByteBufferChain chain) {
		// Off the loop thread the call is re-posted, so this method touches channel and key on the
		// loop thread.
		if (this.loop.getThread() != Thread.currentThread()) {
			this.loop.post(new Runnable() {
				@Override
				public void run() {
					NioConnection.this.write(chain);
				}
			});
			return;
		}
		// With a disconnected channel the data is dropped and chain is left as it was.
		if (!this.channel.isConnected()) {
			return;
		}
		try {
			// The amount reported is the size before minus what remains in chain, e.g. 100 before
			// and 40 left reports 60 bytes written.
			final int size = chain.size();
			final ByteBuffer[] drainBuffers = chain.drainBuffers();
			this.channel.write(drainBuffers);
			chain.appendAll(drainBuffers);
			this.updateInterest(chain.size());
			this.loop.onDataWritten(size - chain.size());
		}
		catch (IOException ex) {
			// A write failure tears the connection down, reports the exception to the error path
			// (possibly deferred) and then to the close callback.
			this.disconnect();
			this.reportPendingError(ex);
			this.reportEnd(ex);
		}
	}
	
	@Override
	public void close() {
		this.disconnect();
		this.reportEnd(null);
	}
	
	@Override
	public void setDataCallback(final IncomingDataHandler dataCallback) {
		this.dataCallback = dataCallback;
	}
	
	@Override
	public void setWriteListener(final WriteReadyListener writeListener) {
		this.writeListener = writeListener;
	}
	
	@Override
	public void setCloseCallback(final CompletionListener closeCallback) {
		this.closeCallback = closeCallback;
	}
	
	@Override
	public boolean isEnded() {
		return this.ended;
	}
	
	@Override
	public IncomingDataHandler getDataCallback() {
		return this.dataCallback;
	}
	
	@Override
	public void onWriteReady() {
		this.channel.onWriteReady();
	}
	
	public void attachChannel(final SocketChannel channel, final InetSocketAddress inetSocketAddress) throws IOException {
		this.reader = new ReadAllocator();
		this.channel = new SocketChannelWrapper(channel);
	}
	
	public void disconnect() {
		this.selectionKey.cancel();
		try {
			this.channel.close();
		}
		catch (IOException ex) {}
	}
	
	/**
	 * Sets the write-interest bit 0x4 (SelectionKey.OP_WRITE) while n bytes still wait and clears
	 * it at zero, since 0xFFFFFFFB is every bit but that one. An invalid key becomes an
	 * IOException, which the catch in write turns into a teardown.
	 */
	public final void updateInterest(final int n) throws IOException {
		if (this.selectionKey.isValid()) {
			if (n > 0) {
				this.selectionKey.interestOps(this.selectionKey.interestOps() | 0x4);
			}
			else {
				this.selectionKey.interestOps(this.selectionKey.interestOps() & 0xFFFFFFFB);
			}
			return;
		}
		throw new IOException(new CancelledKeyException());
	}
	
	/**
	 * Drops write interest once the wrapper has nothing queued, then notifies the write listener
	 * if one is set.
	 */
	public void onDrained() {
		if (!this.channel.hasPendingWrites()) {
			this.selectionKey.interestOps(this.selectionKey.interestOps() & 0xFFFFFFFB);
		}
		if (this.writeListener != null) {
			this.writeListener.onWriteable();
		}
	}
	
	/**
	 * Leftover pending data and any held error go out before reading, and nothing is read once
	 * ended is set. Returns the bytes read, or 0 at end of stream or on failure.
	 */
	public int readFromChannel() {
		this.flushPending();
		if (this.ended) {
			return 0;
		}
		int n = 0;
		try {
			final ByteBuffer buffer = this.reader.allocate();
			final long read = this.channel.read(buffer);
			// A negative count means end of stream: the connection is torn down, and the end is
			// reported after this read's handling.
			final boolean endOfStream = read < 0L;
			if (endOfStream) {
				this.disconnect();
			}
			else {
				n = (int)read;
			}
			if (read > 0L) {
				// The count goes to the allocator, then the buffer is flipped for reading and
				// emitted; an empty or end-of-stream buffer is recycled instead.
				this.reader.track(read);
				buffer.flip();
				this.pending.append(buffer);
				DataEmitterUtil.emitAll(this, this.pending);
			}
			else {
				ByteBufferChain.recycle(buffer);
			}
			if (endOfStream) {
				this.reportPendingError(null);
				this.reportEnd(null);
			}
		}
		catch (Exception ex) {
			this.disconnect();
			this.reportPendingError(ex);
			this.reportEnd(ex);
		}
		return n;
	}
	
	public void reportEnd(final Exception ex) {
		// Runs the close callback at most once and drops the reference after calling it.
		if (this.closed) {
			return;
		}
		this.closed = true;
		if (this.closeCallback != null) {
			this.closeCallback.onCompleted(ex);
			this.closeCallback = null;
		}
	}
	
	public void reportError(final Exception ex) {
		// Guarded by readEnded, so the error callback fires at most once even if several failures
		// arrive.
		if (this.readEnded) {
			return;
		}
		this.readEnded = true;
		if (this.errorCallback != null) {
			this.errorCallback.onCompleted(ex);
		}
	}
	
	public void reportPendingError(final Exception ex) {
		// Deferred while unconsumed read data remains; flushPending reports it once the data has
		// been consumed.
		if (this.pending.hasBytes()) {
			this.errorPending = true;
			this.pendingError = ex;
			return;
		}
		this.reportError(ex);
	}
	
	public void attach(final EventLoop loop, final SelectionKey selectionKey) {
		this.loop = loop;
		this.selectionKey = selectionKey;
	}
	
	/**
	 * Emits pending data first, then reports a held error only if that left nothing behind;
	 * otherwise the error waits for a later call.
	 */
	public final void flushPending() {
		if (this.pending.hasBytes()) {
			DataEmitterUtil.emitAll(this, this.pending);
		}
		if (this.errorPending && !this.pending.hasBytes()) {
			this.errorPending = false;
			this.reportError(this.pendingError);
		}
	}
}
