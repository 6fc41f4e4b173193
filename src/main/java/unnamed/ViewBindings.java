package unnamed;

/**
 * The host callbacks that the view layer reaches (set once at startup, like HostBindings).
 */
public class ViewBindings {
    public static BlueHostCallbacks callbacks;
}
