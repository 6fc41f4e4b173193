package unnamed;

/**
 * Hears how an account's work goes: its start, each message done and a failure.
 */
public interface ProgressListener {
    void onStart(AbstractAccount identity);

    void onFailure(AbstractAccount identity, String error);

    void onProgress(AbstractAccount identity, long messageId);
}
