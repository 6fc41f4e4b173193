package unnamed;

/**
 * Carries the answer of one SQL request of the web layer back to it: the result or the error is
 * sent to the page under the request's callback id.
 */
public class SqlCallback {

    public final String callbackId;

    public SqlCallback(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void success(Object result) {
        InfraBridge.respondToInfra(callbackId, result != null ? result : Boolean.TRUE, null);
    }

    public void error(String message) {
        InfraBridge.respondToInfra(callbackId, null, message != null ? message : "error");
    }
}
