package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Dispatches events to a listener on a single background thread.
 */
public class ProgressDispatcher {

    /**
     * Single threaded executor so that notifications are processed
     * sequentially.
     */
    public static ExecutorService executor = createExecutor();
    public final Listener2 listener;

    public static ExecutorService createExecutor() {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);
                thread.setName("android-sdk-progress-listener-callback-thread");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Creates an instance of the dispatcher.
     *
     * @param listener - callback to deliver events to
     * @return a ProgressDispatcher or null if the listener is null
     */
    public static ProgressDispatcher create(final Listener2 listener) {
        return listener == null ? null : new ProgressDispatcher(listener);
    }

    /**
     * Accepts a null listener, unlike create. dispatch then drops events.
     */
    public ProgressDispatcher(final Listener2 listener) {
        this.listener = listener;
    }

    /**
     * Returns null without submitting when the listener is null. A listener exception is held in
     * the returned Future, not thrown.
     */
    public static Future<?> dispatch(final Listener2 listener, final IndexedValue event) {
        return listener == null ? null : executor.submit(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(event);
            }
        });
    }

    public static Listener2 getListener(ProgressDispatcher dispatcher) {
        return dispatcher.listener;
    }

    /**
     * Dispatches the event to the event consumer.
     *
     * @param event the event to deliver
     */
    public void dispatch(final IndexedValue event) {
        if (listener == null) {
            return;
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {
                getListener(ProgressDispatcher.this).onEvent(event);
            }
        });
    }

    /**
     * With no listener, every dispatch is dropped.
     */
    public ProgressDispatcher() {
        this.listener = null;
    }

}
