package unnamed;

/**
 * Posted on the event bus when an account was added, removed or re-authenticated, so that screens listing accounts refresh.
 */
public class AccountChangedEvent {
    public final long time;

    public AccountChangedEvent() {
        this.time = System.currentTimeMillis();
    }

    public long getTime() {
        return time;
    }
}
