package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Work that waits for startup to finish: tasks added before run() wait for it, tasks added after
 * it run at once on the caller's thread.
 */
public class PostStartupTasks {

    public static final List<Runnable> pending = new ArrayList<>();
    public static boolean started;

    public static void add(Runnable task) {
        synchronized (PostStartupTasks.class) {
            if (!started) {
                pending.add(task);
                return;
            }
        }
        task.run();
    }

    /** Startup has finished: runs the waiting tasks in the order they were added. */
    public static void run() {
        List<Runnable> tasks;
        synchronized (PostStartupTasks.class) {
            started = true;
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
