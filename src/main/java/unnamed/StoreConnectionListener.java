package unnamed;

/**
 * Told when the connection to the store is set up (with the store's answer) or lost.
 */
public interface StoreConnectionListener {

    void onSetupFinished(ApiResponse response);

    void onDisconnected();
}
