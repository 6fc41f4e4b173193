package unnamed;

/**
 * A call of a bridge function by name with its arguments. toString gives the script that
 * InfraBridge evaluates, or queues until the bridge is ready.
 */
public class QueuedBridgeCall extends BridgeMessage {
    public final String method;
    public final Object args;

    public QueuedBridgeCall(String method, Object args) {
        this.method = method;
        this.args = args;
    }

    @Override
    public String toString() {
        return toScript(method, args);
    }
}
