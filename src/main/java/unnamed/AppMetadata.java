package unnamed;

/**
 * What the measurement service is told about the app with each call: its package and version.
 */
public class AppMetadata {
    public final String packageName;
    public final String appVersion;

    public AppMetadata(String packageName, String appVersion) {
        this.packageName = packageName;
        this.appVersion = appVersion;
    }
}
