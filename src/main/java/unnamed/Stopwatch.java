/*
 * Measures elapsed time with System.nanoTime: a start reading taken at creation, and a stop
 * reading that stop() sets. The duration exists only once the watch is stopped; before then
 * getDurationMillis and toString give -1. The hooks for child timers, names, values and stats do
 * nothing here and report empty maps. Some factories create SystemTimer or ExternalTimer instances
 * instead.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Stopwatch {
    public final long startNanos;
    public Long stopNanos;

    public Stopwatch(Long startMillis, long startNanos, Long stopNanos) {
        this.startNanos = startNanos;
        this.stopNanos = stopNanos;
    }

    public static Stopwatch start() {
        return new Stopwatch(System.currentTimeMillis(), System.nanoTime(), null);
    }

    public static Stopwatch startWallClock() {
        return new SystemTimer(System.currentTimeMillis(), System.nanoTime(), null);
    }

    /**
     * Starts at the given nanosecond reading and is not yet stopped.
     */
    public static Stopwatch fromNanos(long nanos) {
        return new SystemTimer(null, nanos, null);
    }

    /**
     * A null stopNanos gives a timer that is still running.
     */
    public static Stopwatch fromRange(long startNanos, Long stopNanos) {
        return new ExternalTimer(null, startNanos, stopNanos);
    }

    /**
     * Truncates to whole microseconds before dividing; for example 1,234,567 ns gives 1234 µs,
     * which gives 1.234 ms.
     */
    public static double elapsedMillis(long start, long stop) {
        return TimeUnit.NANOSECONDS.toMicros(stop - start) / 1000.0;
    }

    public void onChildAdded(String key, Stopwatch child) {}

    public void recordName(String name) {}

    public void recordValue(String key, long value) {}

    public Stopwatch stop() {
        // Calling stop again overwrites the earlier stop reading.
        stopNanos = System.nanoTime();
        return this;
    }

    public Map<String, Number> getStats() {
        return Collections.emptyMap();
    }

    public final long getStopTime() {
        // -1 means not stopped yet.
        return stopNanos == null ? -1 : stopNanos;
    }

    public final long getStartTime() {
        return startNanos;
    }

    public Map<String, List<Stopwatch>> getSubTimers() {
        return Collections.emptyMap();
    }

    @Deprecated
    public final double getDurationMillis() {
        final Double val = getDuration();
        return val == null ? -1 : val;
    }

    public final Double getDuration() {
        if (!isStopped()) return null;

        return elapsedMillis(startNanos, stopNanos);
    }

    public final boolean isStopped() {
        return stopNanos != null;
    }

    @Override
    public final String toString() {
        return String.valueOf(getDurationMillis());
    }
}
