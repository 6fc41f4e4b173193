package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * One account's local database, in the storage that setStorageProvider names. Work runs in
 * perform, optionally inside a transaction.
 */
public class DatabaseHelper {

    /**
     * Work done with the open database.
     */
    public interface DatabaseOperation<T> {
        T execute(SQLiteDatabase db) throws DatabaseException, MessagingException;
    }

    /**
     * Creates the schema of a new database and names its version (also usable where a
     * StorageBase.Callback is asked for).
     */
    public interface SchemaCallback extends StorageBase.Callback {
        void onCreate(SQLiteDatabase db);

        int getVersion();
    }

    /**
     * Carries a failure out of a DatabaseOperation.
     */
    public static class DatabaseException extends RuntimeException {
        public static final long serialVersionUID = 1L;

        public DatabaseException(Throwable cause) {
            super(cause);
        }
    }

    public final Context context;
    public final String uuid;
    public final SchemaCallback schema;
    public String storageProviderId;
    public SQLiteDatabase db;

    public DatabaseHelper(Context context, String uuid, SchemaCallback schema) {
        this.context = context;
        this.uuid = uuid;
        this.schema = schema;
    }

    public void setStorageProvider(String providerId) {
        this.storageProviderId = providerId;
    }

    public File getDatabaseFile() {
        String provider = storageProviderId != null ? storageProviderId
                : LocalStorageProviders.getInstance(context).getDefaultProviderId();
        return LocalStorageProviders.getInstance(context).getDatabase(provider, uuid);
    }

    /**
     * Opens the database, creating it when missing; a new database gets the schema and version of
     * the SchemaCallback.
     */
    public synchronized void open() throws MessagingException {
        if (db != null && db.isOpen()) {
            return;
        }
        File file = getDatabaseFile();
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
        } catch (RuntimeException e) {
            throw new MessagingException("Unable to open database " + file, e);
        }
        if (db.getVersion() == 0) {
            schema.onCreate(db);
            db.setVersion(schema.getVersion());
        }
    }

    public synchronized void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Runs operation on the open database, inside a transaction when transactional; a failure of
     * the operation comes out as a HeaderException.
     */
    public <T> T perform(boolean transactional, DatabaseOperation<T> operation) throws HeaderException {
        SQLiteDatabase database;
        try {
            open();
        } catch (MessagingException e) {
            throw new HeaderException(e.getMessage(), e);
        }
        synchronized (this) {
            database = db;
        }
        if (transactional) {
            database.beginTransaction();
        }
        try {
            T result = operation.execute(database);
            if (transactional) {
                database.setTransactionSuccessful();
            }
            return result;
        } catch (DatabaseException e) {
            Throwable cause = e.getCause();
            if (cause instanceof HeaderException) {
                throw (HeaderException) cause;
            }
            throw new HeaderException(String.valueOf(cause != null ? cause.getMessage() : e.getMessage()), e);
        } catch (HeaderException e) {
            throw e;
        } catch (MessagingException e) {
            throw new HeaderException(e.getMessage(), e);
        } finally {
            if (transactional) {
                database.endTransaction();
            }
        }
    }

    /**
     * The attachments of a message: id, size, name, MIME type, store data, content URI, content
     * id, disposition, message id and encoding, in that order.
     */
    public Cursor queryAttachments(long messageId) {
        return db.rawQuery("SELECT a.id, a.size, a.name, a.mime_type, a.store_data, a.content_uri, a.content_id,"
                + " a.content_disposition, a.message_id, a.encoding FROM attachments a WHERE a.message_id = ?",
                new String[]{Long.toString(messageId)});
    }
}
