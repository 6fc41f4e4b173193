package unnamed;

/**
 * A call made through a service client: it knows the handle of the connection it was made on.
 */
public abstract class BaseClient {
    public ClientHandle handle;

    public ClientHandle getHandle() {
        return handle;
    }

    public void setHandle(ClientHandle handle) {
        this.handle = handle;
    }

    /**
     * The client the call belongs to.
     */
    public abstract ClientHandle getClient();
}
