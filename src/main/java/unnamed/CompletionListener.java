package unnamed;

/**
 * Told once when an operation of a connection has finished: `ex` is null on a clean end and the
 * failure otherwise.
 */
public interface CompletionListener {
    void onCompleted(Exception ex);
}
