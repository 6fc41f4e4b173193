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
}
