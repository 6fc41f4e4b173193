package unnamed;

/**
 * The host's hooks, set once at start-up, where the parts of the app that call back into the host
 * find them.
 */
public class HostBindings {
    public static AccountCallbacks appCallbacks;
    public static BlueHostCallbacks uiCallbacks;
    public static ConnectivityCallbacks networkCallbacks;
    public static AnalyticsCallbacks analyticsCallbacks;
    public static BlueHostCallbacks storageCallbacks;
    public static BlueHostCallbacks settingsCallbacks;
    public static BlueHostCallbacks themeCallbacks;
    public static MarkerInterface2 defaultProvider;
}
