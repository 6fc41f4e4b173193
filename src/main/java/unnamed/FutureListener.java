package unnamed;

/**
 * Told once when a ListenableFuture finishes: with the failure, or with null and the result.
 */
public interface FutureListener<T> {
    void onComplete(Exception e, T result);
}
