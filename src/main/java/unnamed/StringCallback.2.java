package unnamed;

/**
 * Receives a single string result.
 */
public interface StringCallback {
    void onResult(String result);
}
