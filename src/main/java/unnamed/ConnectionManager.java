package unnamed;

/**
 * Runs the callbacks of a connection on the thread it hands them to.
 */
public class ConnectionManager {
    /**
     * A callback of the connection; handleCallback runs it.
     */
    public abstract static class ConnectionHelper {
        public abstract void onCallback();

        public static void handleCallback(ConnectionHelper helper) {
            helper.onCallback();
        }
    }
}
