package unnamed;

import android.content.Context;

/**
 * A part of the request machinery that works over a store and reaches the system through the
 * store's context.
 */
public abstract class RequestBase {
    public final SqlInterface datastore;

    public RequestBase(SqlInterface datastore) {
        this.datastore = datastore;
    }

    /** Whether the part does set-up work of its own before use. */
    public abstract boolean performsInitialization();

    /** Throws IllegalStateException while the store gives no context to work with. */
    public void checkState() {
        if (getContext() == null) {
            throw new IllegalStateException("No context");
        }
    }

    public Context getContext() {
        return datastore.getContext();
    }
}
