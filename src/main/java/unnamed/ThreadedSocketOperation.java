/*
 * Runs a JSON request off the caller's thread and reports its outcome to InfraBridge under the
 * request's op_id. The constructor parses the request and submits a task that calls the subclass's
 * processRequest with the content object. A returned value goes to respondToInfra, and a thrown
 * exception goes to handleError. Socket requests share a single-thread executor per socketId, so
 * they run one at a time in submit order; others use Blue's pool.
 */
package unnamed;

import com.belroria.blue.Blue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class ThreadedSocketOperation {

    public static Map<String, ExecutorService> executors = new HashMap<>();

    /**
     * Example: two requests with socketId s1 get the same executor and run in the order they were
     * submitted. A new id creates a new executor.
     */
    public static ExecutorService getExecutor(String socketId) {
        if (!executors.containsKey(socketId)) {
            executors.put(socketId, Executors.newSingleThreadScheduledExecutor());
        }
        return executors.get(socketId);
    }

    /**
     * This only drops the map entry, so the next request for the id gets a fresh executor.
     */
    public static void removeExecutor(String socketId) {
        executors.remove(socketId);
    }

    public ThreadedSocketOperation(String jsonRequest) {
        this(jsonRequest, false);
    }

    public abstract Object processRequest(JSONObject content, String opId) throws Exception;

    public void handleError(Exception e, String opId) {
        // Sends a null result with the exception's class, message and debug info as the error
        // text.
        InfraBridge.respondToInfra(opId, null, e.getClass().getSimpleName() + ": " + e.getMessage() + " " + UiUtils.getDebugInfo());
    }

    public ThreadedSocketOperation(String jsonRequest, boolean forSocket) {
        String opId = null;
        try {
            JSONObject request = new JSONObject(jsonRequest);
            opId = request.optString("op_id");
            final JSONObject content = request.getJSONObject("content");

            ExecutorService executor = forSocket ? getExecutor(content.getString("socketId")) : Blue.getThreadPool();
            final String finalOpId = opId;
            executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Object result = processRequest(content, finalOpId);
                            InfraBridge.respondToInfra(finalOpId, result, null);
                        } catch (Exception e) {
                            handleError(e, finalOpId);
                        }
                    }
                }
            );
        } catch (Exception e) {
            // If parsing fails before op_id is read, opId is still null and no response is sent.
            if (opId != null) {
                handleError(e, opId);
            }
        }
    }
}
