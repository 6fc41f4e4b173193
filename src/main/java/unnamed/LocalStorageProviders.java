package unnamed;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The places where an account's local database can live, by id: the app's internal storage, and
 * the app's folder on external storage when there is one.
 */
public class LocalStorageProviders {
    public static final String INTERNAL = "InternalStorage";
    public static final String EXTERNAL = "ExternalStorage";
    public static LocalStorageProviders instance;

    public final Context context;
    public final Map<String, File> roots = new LinkedHashMap<>();

    public LocalStorageProviders(Context context) {
        this.context = context;
        roots.put(INTERNAL, context.getDatabasePath("x").getParentFile());
        File external = context.getExternalFilesDir(null);
        if (external != null) {
            roots.put(EXTERNAL, external);
        }
    }

    public static synchronized LocalStorageProviders getInstance(Context context) {
        if (instance == null) {
            instance = new LocalStorageProviders(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public String getDefaultProviderId() {
        return INTERNAL;
    }

    /**
     * The database file named name under the provider; an unknown provider means internal storage.
     */
    public File getDatabase(String providerId, String name) {
        File root = roots.get(providerId);
        if (root == null) {
            root = roots.get(INTERNAL);
        }
        return new File(root, name + ".db");
    }
}
