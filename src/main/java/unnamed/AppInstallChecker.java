package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether an app is installed on the device, by its package name.
 */
public class AppInstallChecker {

    public static AppInstallChecker instance;

    public final Context context;

    public AppInstallChecker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AppInstallChecker getInstance(Context context) {
        if (instance == null) {
            instance = new AppInstallChecker(context);
        }
        return instance;
    }

    public boolean isInstalled(String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
