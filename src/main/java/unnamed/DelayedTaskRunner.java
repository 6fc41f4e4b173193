package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DelayedTaskRunner {
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public final ConcurrentHashMap<Object, Future<?>> pendingTasks = new ConcurrentHashMap<>();

    public void schedule(Object key, Runnable task, long delay, TimeUnit unit) {
        // put returns the task stored earlier under this key. Cancelling it, with interrupt,
        // leaves only the newest task for that key pending. All tasks run one at a time on a
        // single thread.
        Future<?> future = pendingTasks.put(key, scheduler.schedule(() -> {
            try {
                task.run();
            } finally {
                pendingTasks.remove(key);
            }
        }, delay, unit));

        if (future != null) {
            future.cancel(true);
        }
    }
}
