package unnamed;

/**
 * A message for the script bridge. toString gives the script that InfraBridge evaluates (or queues
 * until the bridge is ready); subclasses build it from a bridge function name and its arguments.
 */
public class BridgeMessage {

    /** The script object that holds the bridge functions called by name. */
    public static final String BRIDGE_OBJECT = "abstractionBridge";

    public BridgeMessage() {
    }

    /**
     * The script calling the bridge function with the given arguments (a CallArgs, one value or
     * null for none).
     */
    public static String toScript(String method, Object args) {
        return BRIDGE_OBJECT + "." + method + CallArgs.of(args);
    }

    /**
     * Sends this message and blocks until the bridge answers.
     */
    public ApiResponse2 sendAndWait() {
        return InfraBridge.dispatchAndWait(this);
    }
}
