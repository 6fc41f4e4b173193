package unnamed;

/**
 * Callback that reports either completion or cancellation.
 */
public interface StateListener {

    void onDone();

    void onCancel2();
}
