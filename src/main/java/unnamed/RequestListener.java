/*
 * Callbacks for a request starting, succeeding with its result and timing, or failing.
 */
package unnamed;

@Deprecated
public interface RequestListener {
    public void onStart(Request<?> r);
    public void onSuccess(Request<?> r, Object result, Stopwatch timeTaken);
    public void onFailure(Request<?> r, Exception e);
}
