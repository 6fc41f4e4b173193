package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A timer that keeps what is recorded on it: its name, named values and the timers started
 * under it, by key.
 */
public class SystemTimer extends Stopwatch {
    public final Long startMillis;
    public String name;
    public final Map<String, Number> stats = new LinkedHashMap<>();
    public final Map<String, List<Stopwatch>> subTimers = new LinkedHashMap<>();

    public SystemTimer(Long startMillis, long startNanos, Long stopNanos) {
        super(startMillis, startNanos, stopNanos);
        this.startMillis = startMillis;
    }

    @Override
    public synchronized void onChildAdded(String key, Stopwatch child) {
        List<Stopwatch> children = subTimers.get(key);
        if (children == null) {
            children = new ArrayList<>();
            subTimers.put(key, children);
        }
        children.add(child);
    }

    @Override
    public synchronized void recordName(String name) {
        this.name = name;
    }

    @Override
    public synchronized void recordValue(String key, long value) {
        stats.put(key, value);
    }

    @Override
    public synchronized Map<String, Number> getStats() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(stats));
    }

    @Override
    public synchronized Map<String, List<Stopwatch>> getSubTimers() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(subTimers));
    }
}
