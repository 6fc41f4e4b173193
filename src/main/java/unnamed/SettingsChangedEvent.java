package unnamed;

/**
 * Posted on the event bus after the user changed settings that open screens show, so they can
 * reload them.
 */
public class SettingsChangedEvent {

    public final long time = System.currentTimeMillis();

    public long getTime() {
        return time;
    }
}
