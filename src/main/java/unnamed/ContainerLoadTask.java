/*
 * Delivers a finished task's result to the loader's current callback, if one is set. It is meant
 * to run as a Runnable on whatever thread executes it.
 */
package unnamed;

public final class ContainerLoadTask implements Runnable {
    public final ContainerLoader containerLoader;
    public final Task task;

    public ContainerLoadTask(ContainerLoader loader, Task task) {
        this.containerLoader = loader;
        this.task = task;
    }

    @Override
    public final void run() {
        // The null check and the call both happen under the loader's lock, so code that clears the
        // callback under the same lock cannot do so between them.
        synchronized(ContainerLoader.getLock(this.containerLoader)) {
            if(ContainerLoader.getCallback(this.containerLoader) != null) {
                ContainerLoader.getCallback(this.containerLoader).onResult(this.task.getResult());
            }
        }
    }
}
