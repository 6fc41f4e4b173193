package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Names of the analytics events that are not sent. Filled from configuration; empty by default.
 */
public class EventFilterConfig {
    public static final Set<String> EXCLUDED_EVENTS = Collections.synchronizedSet(new HashSet<String>());
}
