package unnamed;

/**
 * A call of a bridge function by name with its arguments (a CallArgs, one value or null).
 */
public class BridgeCall extends BridgeMessage {
    public final String method;
    public final Object args;

    public BridgeCall(String method, Object args) {
        this.method = method;
        this.args = args;
    }

    @Override
    public String toString() {
        return toScript(method, args);
    }
}
