package unnamed;

/**
 * The host's part in setting up a new account.
 */
public interface SetupCallbacks {
    void startAccountSetup(String email, String autodiscovery, String provider, String partner);
}
