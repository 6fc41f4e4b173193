package unnamed;

/**
 * Posted on the event bus when the app left the foreground.
 */
public class AppLeftForegroundEvent {
    public final long time;

    public AppLeftForegroundEvent() {
        this.time = System.currentTimeMillis();
    }

    public long getTime() {
        return time;
    }
}
