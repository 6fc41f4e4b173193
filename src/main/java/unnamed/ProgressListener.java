package unnamed;

/**
 * Hears how an account's work goes: its start, each message done and a failure.
 */
public interface ProgressListener {
    void onStart(FolderBase identity);

    void onFailure(FolderBase identity, String error);

    void onProgress(FolderBase identity, long messageId);
}
