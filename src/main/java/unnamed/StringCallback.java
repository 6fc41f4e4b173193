package unnamed;

/**
 * onStarted and onCompleted take a task id; onError takes only a message.
 */
public interface StringCallback {
    void onStarted(String taskId);

    void onCompleted(String taskId);

    void onError(String errMsg);
}
