package unnamed;

/**
 * Tells the type of the active network.
 */
public interface NetworkInfoProvider {
    /**
     * The ConnectivityManager type constant of the active network, or -1 when none is active.
     */
    int getActiveNetworkType();
}
