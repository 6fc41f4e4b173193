package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the web layer's SQL requests one after another on a thread of their own, so that the
 * statements of one page reach the database in the order they were sent.
 */
public class SqlTaskRunner {

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** A queued request; it runs once started. */
    public class Job {
        public final Runnable task;
        public boolean started;

        public Job(Runnable task) {
            this.task = task;
        }

        public synchronized void start() {
            if (started) {
                return;
            }
            started = true;
            executor.execute(task);
        }
    }

    public Job enqueue(Runnable task) {
        return new Job(task);
    }

    public void shutdown() {
        executor.shutdown();
    }
}
