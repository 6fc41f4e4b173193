package unnamed;

/**
 * Switches for parts of the app, read where each part starts. Most are fixed for a build;
 * isChinaRegion is set at start-up from the country code.
 */
public class FeatureFlags {
    public static boolean analyticsDisabled = false;
    public static boolean debugMode = false;
    public static boolean disablePushRetries = false;
    public static boolean gemMenuEnabled = true;
    public static boolean isChinaRegion = false;
    public static boolean sharingDisabled = false;
    public static boolean unsubscribeButtonEnabled = true;
    public static boolean useSlidingLayout = false;
    public static boolean FEATURE_ENABLED = true;
    public static boolean enabled = true;
    public static boolean altEnabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isAltEnabled() {
        return altEnabled;
    }
}
