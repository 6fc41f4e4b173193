package unnamed;

/**
 * Posted on the event bus when the calendar of the shown account has a known state: ready, or not
 * supported for that account.
 */
public class CalendarStatusEvent {
    public boolean ready;
    public boolean unsupported;

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isUnsupported() {
        return unsupported;
    }

    public void setUnsupported(boolean unsupported) {
        this.unsupported = unsupported;
    }
}
