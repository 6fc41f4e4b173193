/*
 * Debounces work by key on a single scheduler thread. Scheduling under a key that already has a
 * pending task replaces it and cancels the older one with interruption. Keys must be non-null,
 * because ConcurrentHashMap rejects null keys.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class DelayedTaskRunner {
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public final ConcurrentHashMap<Object, Future<?>> pendingTasks = new ConcurrentHashMap<>();

    public void schedule(Object key, Runnable task, long delay, TimeUnit unit) {
        // The task needs its own Future to remove itself, but that Future exists only after
        // schedule returns. The reference is filled in right after.
        AtomicReference<Future<?>> self = new AtomicReference<>();
        Future<?> scheduled = scheduler.schedule(() -> {
            try {
                task.run();
            } finally {
                // The two-argument remove drops the entry only if it still maps to this task, so a
                // newer task scheduled under the same key stays pending.
                pendingTasks.remove(key, self.get());
            }
        }, delay, unit);
        self.set(scheduled);
        Future<?> future = pendingTasks.put(key, scheduled);

        if (future != null) {
            future.cancel(true);
        }
    }
}
