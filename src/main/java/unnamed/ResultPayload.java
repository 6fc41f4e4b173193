/*
 * Mutable result holder; handleResult reads only payload and statusCode.
 */
package unnamed;

import org.json.JSONObject;

public class ResultPayload{
    public JSONObject payload = null;
    public int statusCode;
    public boolean succeeded = false;
    public int retryCount;
}
