package unnamed;

/**
 * A result that is handed over before it is ready; listeners hear when it is.
 */
public interface Deferred<T> extends ListenableFuture<T> {
}
