package unnamed;

/**
 * Something that owns a job to run; TaskRunnable runs it on any thread.
 */
public interface TaskOwner {
    void runTask();
}
