package unnamed;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * A local database whose file the subclass places itself: open() asks prepareStorage for the
 * file (the subclass makes its folder and registers the name), then opens it as DatabaseHelper
 * does. Names never registered keep DatabaseHelper's place.
 */
public abstract class StorageBase extends DatabaseHelper {

    /**
     * Creates the schema of a new database and names its version.
     */
    public interface Callback {
        void onCreate(SQLiteDatabase db);

        int getVersion();
    }

    /**
     * One storage root of LocalStorageProviders (internal, or the app's external folder).
     */
    public static class Storage {
        public final File root;

        public Storage(File root) {
            this.root = root;
        }

        /**
         * The database file of name in the folder dir under this root.
         */
        public File getFile(String dir, String name) {
            return new File(new File(root, dir), name + ".db");
        }
    }

    public final Set<String> registeredNames = new HashSet<String>();
    public File preparedFile;

    public StorageBase(Application application, String name, Callback listener) {
        super(application, name, toSchemaCallback(listener));
    }

    public static SchemaCallback toSchemaCallback(final Callback listener) {
        if (listener instanceof SchemaCallback) {
            return (SchemaCallback) listener;
        }
        return new SchemaCallback() {
            @Override
            public void onCreate(SQLiteDatabase db) {
                listener.onCreate(db);
            }

            @Override
            public int getVersion() {
                return listener.getVersion();
            }
        };
    }

    /**
     * The database file of name, its folder made ready; the subclass registers the name.
     */
    public abstract File prepareStorage(String name) throws HeaderException;

    /**
     * The root of the storage provider this database is set to (internal when unknown or gone).
     */
    public Storage getStorage() {
        LocalStorageProviders providers = LocalStorageProviders.getInstance(context);
        String id = storageProviderId != null ? storageProviderId : providers.getDefaultProviderId();
        File root;
        synchronized (providers) {
            root = providers.roots.get(id);
            if (root == null) {
                root = providers.roots.get(LocalStorageProviders.INTERNAL);
            }
        }
        return new Storage(root);
    }

    /**
     * From now on the database of name lives where prepareStorage put it.
     */
    public synchronized void registerStorage(String name) {
        registeredNames.add(name);
    }

    @Override
    public synchronized void open() throws MessagingException {
        if (db != null && db.isOpen()) {
            return;
        }
        preparedFile = prepareStorage(uuid);
        super.open();
    }

    @Override
    public synchronized File getDatabaseFile() {
        if (preparedFile != null && registeredNames.contains(uuid)) {
            return preparedFile;
        }
        return super.getDatabaseFile();
    }
}
