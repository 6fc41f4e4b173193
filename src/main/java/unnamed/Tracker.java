package unnamed;

/**
 * Carries the application's name and version into the events it tracks.
 */
public class Tracker {
    public String appName;
    public String appVersion;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
