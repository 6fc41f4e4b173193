/*
 * Static shortcuts to the two FeatureFlags checks.
 */
package unnamed;

public class FeatureChecks {
    public static boolean isFlagOn() {
        return FeatureFlags.isEnabled();
    }

    public static boolean isAltFlagOn() {
        return FeatureFlags.isAltEnabled();
    }
}
