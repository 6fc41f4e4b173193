package unnamed;

import java.util.HashMap;

/**
 * Sends one analytics document and reports the outcome to the callback under its id.
 */
public abstract class BaseSender {

    public abstract void send(String docId, HashMap<String, Object> data, ResultCallback2 callback);
}
