package unnamed;

/**
 * A network requester bound to the data store it reads requests from and writes results to.
 * Subclasses say whether they run an initialization step of their own before the first request.
 */
public abstract class RequestBase {
    public final SqlInterface datastore;

    public RequestBase(SqlInterface datastore) {
        this.datastore = datastore;
    }

    public SqlInterface getDatastore() {
        return datastore;
    }

    public abstract boolean performsInitialization();
}
