package unnamed;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One tag container, known by its id. It keeps the values evaluated from its data (the preview
 * data when a preview is set) and tells its listeners of each data layer event it receives.
 */
public class Container {

    /**
     * Told of each event that reaches the container.
     */
    public interface Listener {
        void onEvent(Container container, String eventName);
    }

    public final String containerId;
    public String previewValue;
    public final Map<String, Object> values = new ConcurrentHashMap<>();
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public Container(String containerId) {
        this.containerId = containerId;
    }

    public String getContainerId() {
        return containerId;
    }

    public String getPreviewValue() {
        return previewValue;
    }

    public void setPreviewValue(String previewValue) {
        this.previewValue = previewValue;
    }

    /**
     * Drops the evaluated values, so they are built again from the current data (or preview).
     */
    public void reset() {
        values.clear();
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(String eventName) {
        for (Listener listener : listeners) {
            listener.onEvent(this, eventName);
        }
    }
}
