/*
 * When run, cancels a future that has neither finished nor been cancelled, interrupting it, logs a
 * warning and then calls the optional timeout callback; if the future has already ended, it does
 * nothing.
 */
package unnamed;

import java.util.concurrent.Future;

public final class FutureCancelTask implements Runnable {

    @Override
    public final void run() {
        Future future = this.future;
        Runnable onTimeout = this.onTimeout;
        if (!future.isDone() && !future.isCancelled()) {
            future.cancel(true);
            BillingLogger.warn("BillingClient", "Async task is taking too long, cancel it!");
            if (onTimeout != null) {
                onTimeout.run();
            }
        }
    }

    public FutureCancelTask(Future future, Runnable runnable) {
        this.future = future;
        this.onTimeout = runnable;
    }

    public final Future future;
    public final Runnable onTimeout;
}
