package unnamed;

public class SessionHolder {

    /**
     * The host's session: the host callbacks that the start-up binds (HostBindings), taken on
     * first use; null before the program has started.
     */
    public static Session instance;

    public static boolean isInitialized() {
        return getInstance() != null;
    }

    public static Session getInstance() {
        if (instance == null) {
            instance = HostBindings.uiCallbacks;
        }
        return instance;
    }
}
