package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the line sources that stay open across several reads, and cleans them all up at once when
 * the work that used them is done.
 */
public class ResourceTracker {
    public final Set<LineSource> pending = new LinkedHashSet<>();

    public void register(LineSource source) {
        if (source != null) {
            pending.add(source);
        }
    }

    /**
     * Cleans up every registered source, each once; one that fails does not stop the others.
     */
    public void release() {
        for (LineSource source : pending) {
            try {
                source.cleanup();
            } catch (RuntimeException ignored) {
            }
        }
        pending.clear();
    }
}
