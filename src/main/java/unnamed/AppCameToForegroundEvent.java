package unnamed;

/**
 * Posted on the event bus when the app came to the foreground.
 */
public class AppCameToForegroundEvent {
    public final long time;

    public AppCameToForegroundEvent() {
        this.time = System.currentTimeMillis();
    }

    public long getTime() {
        return time;
    }
}
