/*
 * A future that holds either a value or an exception. complete, reached through setValue,
 * setException and setResultNull, stores the outcome; cancelWith stores a CancellationException
 * instead. Both work under the object lock, wake a blocked get through the Waiter, and take the
 * single listener, which is called outside the lock. get blocks on a lazily made Waiter until
 * then. getValueOrThrow wraps any stored exception in ExecutionException. A listener set after
 * completion is called at once.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ValueFuture extends AbstractFuture implements ListenableFuture, ListenerSource {
    public Waiter waiter;
    /**
     * Stored by cancelWith. While it is true, notifyListener calls no listener, so cancelling with
     * true suppresses the callback.
     */
    public boolean interruptOnCancel;
    /**
     * Only one listener is held, and setListener replaces any earlier one.
     */
    public FutureListener listener;
    public Exception exception;
    public Object value;

    @Override
    public ListenerSource addListener(Completable completable) {
        addListenerNow(completable);
        return this;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The argument is not used; cancel() passes the stored flag instead.
        return cancel();
    }

    @Override
    public final FutureListener chainListener(FutureListener listener) {
        if (listener instanceof ListenerSource) ((ListenerSource) listener).addListener(this);
        setListener(listener);
        return listener;
    }

    @Override
    public ListenableFuture addListener(FutureListener callback) {
        setListener(callback);
        return this;
    }

    @Override
    public boolean cancel() {
        return cancelWith(interruptOnCancel);
    }

    public final boolean cancelWith(boolean interruptOnCancel) {
        // When the superclass refuses the cancel, nothing is stored and no listener is called.
        if (!super.cancel()) return false;

        FutureListener cb = null;
        synchronized (this) {
            exception = new CancellationException();
            releaseWaiter();
            cb = takeListener();
            this.interruptOnCancel = interruptOnCancel;
        }
        notifyListener(cb);
        return true;
    }

    public Waiter getWaiter() {
        if (waiter == null) {
            waiter = new Waiter();
        }
        return waiter;
    }

    public FutureListener createResultListener() {
        return new FutureListener() {
            @Override
            public void onComplete(Exception err, Object resultItem) {
                complete(err, resultItem);
            }
        };
    }

    public boolean setException(Exception exception) {
        return complete(exception, null);
    }

    public boolean complete(Exception err, Object resultItem) {
        FutureListener callback = null;
        synchronized (this) {
            // super.setResultNull is the superclass version. The override below calls setValue,
            // which comes back here, so calling it without super would recurse. When the
            // superclass refuses, nothing is stored.
            if (!super.setResultNull()) return false;
            value = resultItem;
            exception = err;
            releaseWaiter();
            callback = takeListener();
        }
        notifyListener(callback);
        return true;
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        Waiter waiter;
        synchronized (this) {
            // Already finished: the result is returned without waiting. Otherwise the Waiter is
            // fetched under the same lock that complete uses to release it.
            if (isCancelled() || isDone()) return getValueOrThrow();
            waiter = getWaiter();
        }

        waiter.await();
        return getValueOrThrow();
    }

    @Override
    public Object get(long time, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        Waiter waiter;
        synchronized (this) {
            if (isCancelled() || isDone()) return getValueOrThrow();
            waiter = getWaiter();
        }

        // A timeout throws TimeoutException and leaves the future unchanged.
        if (!waiter.await(time, timeUnit)) throw new TimeoutException();
        return getValueOrThrow();
    }

    public final Object getValueOrThrow() throws ExecutionException {
        if (this.exception != null) {
            // After a cancel this wraps the stored CancellationException.
            throw new ExecutionException(exception);
        }
        return this.value;
    }

    public boolean setValue(Object obj) {
        return complete(null, obj);
    }

    public final void notifyListener(FutureListener resultCallback) {
        if (resultCallback == null || interruptOnCancel) {
            return;
        }
        resultCallback.onComplete(exception, value);
    }

    /**
     * Clearing the field means each registered listener is handed out once.
     */
    public final FutureListener takeListener() {
        FutureListener cb = listener;
        listener = null;
        return cb;
    }

    @Override
    public boolean setResultNull() {
        return setValue(null);
    }

    public void releaseWaiter() {
        Waiter waiter = this.waiter;
        if (waiter != null) {
            waiter.signal();
            this.waiter = null;
        }
    }

    public ValueFuture setListener(FutureListener listener) {
        FutureListener cb = null;
        synchronized (this) {
            this.listener = listener;
            // A listener added after completion is taken immediately and called outside the lock.
            if (isDone() || isCancelled()) {
                cb = takeListener();
            }
        }
        notifyListener(cb);
        return this;
    }

    public ValueFuture chainFuture(ListenableFuture chainedFuture) {
        // The chained future's outcome completes this one through createResultListener, and the
        // chained future is also registered with the superclass as a Completable.
        chainedFuture.addListener(createResultListener());
        addListenerNow(chainedFuture);
        return this;
    }

    public ValueFuture addListenerNow(Completable listener) {
        super.registerListener(listener);
        return this;
    }

}
