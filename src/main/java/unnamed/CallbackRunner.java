/*
 * Wraps a ConnectionHelper as a Runnable so it can be posted or executed; run passes the stored
 * helper to the static handleCallback.
 */
package unnamed;

public final class CallbackRunner implements Runnable {
    public final ConnectionManager.ConnectionHelper callback;

    public CallbackRunner(ConnectionManager.ConnectionHelper callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        ConnectionManager.ConnectionHelper.handleCallback(callback);
    }
}
