/*
 * Owns one Tracker. When the component initializes, it registers the tracker with the registry's
 * logger and copies the configured app name and version into it when they are set; getTracker
 * calls ensureInitialized before returning it.
 */
package unnamed;

public final class TrackerInitializer extends AnalyticsComponent {

    public final Tracker tracker;

    public TrackerInitializer(AnalyticsContext context) {
        super(context);
        tracker = new Tracker();
    }

    @Override
    public final void onInitialize() {
        getRegistry().getLogger().register(tracker);
        AnalyticsConfig config = getConfig();

        String appName = config.getAppName();
        if (appName != null) {
            tracker.setAppName(appName);
        }

        String appVersion = config.getAppVersion();
        if (appVersion != null) {
            tracker.setAppVersion(appVersion);
        }
    }

    public final Tracker getTracker() {
        ensureInitialized();
        return tracker;
    }
}
