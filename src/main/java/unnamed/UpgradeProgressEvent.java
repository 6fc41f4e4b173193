package unnamed;

/**
 * Posted (sticky) on the event bus while the local database is upgraded: the percent done and
 * whether the upgrade has finished.
 */
public class UpgradeProgressEvent {

    public final int progress;
    public final boolean done;

    public UpgradeProgressEvent(int progress, boolean done) {
        this.progress = progress;
        this.done = done;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isDone() {
        return done;
    }
}
