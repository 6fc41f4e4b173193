package unnamed;

/**
 * A user property that the measurement service sets once its trigger event happens. A property
 * that names its app carries that app itself; one without is sent with the app's metadata.
 */
public class ConditionalUserProperty {
    public String appId;
    public String name;
    public Object value;
    public String triggerEventName;

    public ConditionalUserProperty(String appId, String name, Object value, String triggerEventName) {
        this.appId = appId;
        this.name = name;
        this.value = value;
        this.triggerEventName = triggerEventName;
    }
}
