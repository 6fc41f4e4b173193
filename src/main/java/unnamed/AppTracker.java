package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's usage tracker. Hits are kept in order in memory; nothing leaves the device.
 */
public class AppTracker {

    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public void send(Map<String, String> hit) {
        if (hit != null) {
            hits.add(new HashMap<>(hit));
        }
    }

    public void trackEvent(String eventName) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "event");
        hit.put("&ea", eventName);
        hits.add(hit);
    }

    public List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
