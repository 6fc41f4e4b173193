package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds one event hit for the app tracker: its category, action and label.
 */
public class TrackingEvent {
    public final Map<String, String> fields = new HashMap<>();

    public TrackingEvent setCategory(String category) {
        fields.put("&ec", category);
        return this;
    }

    public TrackingEvent setAction(String action) {
        fields.put("&ea", action);
        return this;
    }

    public TrackingEvent setLabel(String label) {
        fields.put("&el", label);
        return this;
    }

    public Map<String, String> build() {
        Map<String, String> hit = new HashMap<>(fields);
        hit.put("&t", "event");
        return hit;
    }
}
