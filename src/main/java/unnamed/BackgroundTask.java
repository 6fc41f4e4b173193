package unnamed;

/**
 * One job for a background runner (the SQL task runner of the web bridge runs them one after the
 * other). A task made from an action runs that action once when it is run.
 */
public class BackgroundTask implements Runnable {

    public final Runnable action;

    public BackgroundTask(Runnable action) {
        this.action = action;
    }

    public static BackgroundTask fromAction(Runnable action) {
        return new BackgroundTask(action);
    }

    @Override
    public void run() {
        if (action != null) {
            action.run();
        }
    }
}
