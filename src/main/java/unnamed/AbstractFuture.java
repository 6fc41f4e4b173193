package unnamed;

/**
 * The done and cancelled state of a future. It completes or is cancelled once; cancelling it also
 * cancels the parent it was registered with, and it counts as cancelled while that parent is.
 */
public class AbstractFuture implements Completable {
    public boolean complete;
    public boolean cancelled;
    public Completable parent;

    @Override
    public boolean isDone() {
        return complete;
    }

    /**
     * Marks the work complete with no further state; false when it had already completed or been
     * cancelled.
     */
    public boolean setResultNull() {
        synchronized (this) {
            if (cancelled || complete) {
                return false;
            }
            complete = true;
            parent = null;
        }
        onCompleted();
        onFinished();
        return true;
    }

    @Override
    public boolean cancel() {
        Completable parent;
        synchronized (this) {
            if (complete) {
                return false;
            }
            if (cancelled) {
                return true;
            }
            cancelled = true;
            parent = this.parent;
            this.parent = null;
        }
        if (parent != null) {
            parent.cancel();
        }
        onCancelled();
        onFinished();
        return true;
    }

    @Override
    public boolean isCancelled() {
        synchronized (this) {
            return cancelled || (parent != null && parent.isCancelled());
        }
    }

    /**
     * Ties this future to the work it waits on, until it is done.
     */
    public AbstractFuture registerListener(Completable parent) {
        synchronized (this) {
            if (!isDone()) {
                this.parent = parent;
            }
        }
        return this;
    }

    /** Runs after the work completed. */
    public void onCompleted() {
    }

    /** Runs after the work was cancelled. */
    public void onCancelled() {
    }

    /** Runs after either end. */
    public void onFinished() {
    }
}
