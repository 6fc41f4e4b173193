/*
 * Returns the handle inherited from BaseClient, via getHandle, as this class's client.
 */
package unnamed;

public class BaseClientCall extends BaseClient {
    @Override
    public ClientHandle getClient() {
        return getHandle();
    }
}
