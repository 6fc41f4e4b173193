package unnamed;

/**
 * Work that finishes once, either by completing or by being cancelled.
 */
public interface Completable {
    boolean isDone();

    boolean isCancelled();

    /**
     * Cancels the work; false when it had already completed.
     */
    boolean cancel();
}
