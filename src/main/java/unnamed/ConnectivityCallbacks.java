package unnamed;

/**
 * Asks the host whether any network is connected.
 */
public interface ConnectivityCallbacks {

    boolean isNetworkConnected();
}
