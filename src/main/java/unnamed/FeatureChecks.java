package unnamed;

public class FeatureChecks {
    /**
     * Thin static passthroughs to FeatureFlags2's two flag checks.
     */
    public static boolean isFlagOn() {
        return FeatureFlags2.isEnabled();
    }

    public static boolean isAltFlagOn() {
        return FeatureFlags2.isAltEnabled();
    }
}
