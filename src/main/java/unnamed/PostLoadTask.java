package unnamed;

/**
 * Loads the asset page of a {@link LoadTask} on the main thread.
 */
public class PostLoadTask implements Runnable {

    public final LoadTask task;

    public PostLoadTask(LoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // on UI thread now
        task.loader.loadAssetPageNow(task.context, task.view, task.client, task.data,
                task.assetFolder, task.assetName);
    }
}
