package unnamed;

/**
 * onStarted and onCompleted take a task id; onError takes only a message.
 * Receives a single string result.
 */
public interface StringCallback {
    void onStarted(String taskId);

    void onCompleted(String taskId);

    void onError(String errMsg);

    void onResult(String result);

    /** The page's close or cancel button was pressed; data is what the page sent along. */
    void onCancelTriggered(String data);

    /** The page's continue button was pressed; data is what the page sent along. */
    void onContinueTriggered(String data);
}
