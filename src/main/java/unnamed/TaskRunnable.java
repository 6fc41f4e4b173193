/*
 * Lets a TaskOwner run as a Runnable: run calls its runTask.
 */
package unnamed;

public final class TaskRunnable implements Runnable {


    public final TaskOwner task;

    public TaskRunnable(TaskOwner task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.runTask();
    }
}
