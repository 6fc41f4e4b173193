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
    public synchronized File getDatabase(String providerId, String name) {
        File root = roots.get(providerId);
        if (root == null) {
            root = roots.get(INTERNAL);
        }
        return new File(root, name + ".db");
    }

    /**
     * Storage at path was mounted: the app's external folder comes (back) when it lies under that
     * path, unless the medium is read-only.
     */
    public synchronized void onStorageMounted(String path, boolean readOnly) {
        if (readOnly || path == null) {
            return;
        }
        File external = context.getExternalFilesDir(null);
        if (external != null && isUnder(external, path)) {
            roots.put(EXTERNAL, external);
        }
    }

    /**
     * Storage at path is going away: drop the roots under it, so getDatabase falls back to internal.
     */
    public synchronized void onStorageEjected(String path) {
        dropRootsUnder(path);
    }

    public synchronized void onStorageUnmounted(String path) {
        dropRootsUnder(path);
    }

    public void dropRootsUnder(String path) {
        if (path == null) {
            return;
        }
        java.util.Iterator<Map.Entry<String, File>> it = roots.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, File> entry = it.next();
            if (!INTERNAL.equals(entry.getKey()) && isUnder(entry.getValue(), path)) {
                it.remove();
            }
        }
    }

    public static boolean isUnder(File file, String path) {
        String root = new File(path).getAbsolutePath();
        String abs = file.getAbsolutePath();
        return abs.equals(root) || abs.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
    }
}
