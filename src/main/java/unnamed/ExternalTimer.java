package unnamed;

/**
 * A timer over a range measured elsewhere: its start (and stop, when known) come from the caller.
 * stop() keeps a stop time that was given and only sets one while the range is still open.
 */
public class ExternalTimer extends SystemTimer {

    public ExternalTimer(Long startMillis, long startNanos, Long stopNanos) {
        super(startMillis, startNanos, stopNanos);
    }

    @Override
    public Stopwatch stop() {
        if (stopNanos == null) {
            stopNanos = System.nanoTime();
        }
        return this;
    }
}
