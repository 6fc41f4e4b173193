package unnamed;

/**
 * A non-blocking connection driven by an event loop: data is written as chains of buffers, data
 * that arrives goes to the data callback, and the end and error callbacks report how it stopped.
 */
public interface AsyncConnection {
    EventLoop getLoop();

    void setEndCallback(CompletionListener callback);

    void setErrorCallback(CompletionListener callback);

    void write(ByteBufferChain chain);

    void close();

    void setDataCallback(IncomingDataHandler callback);

    IncomingDataHandler getDataCallback();

    void setWriteListener(WriteReadyListener listener);

    void setCloseCallback(CompletionListener callback);

    boolean isEnded();

    /**
     * Called by the loop when the socket can take more bytes.
     */
    void onWriteReady();
}
