/*
 * Wraps a string map of request attributes; getRequestId reads one key from it, and toString
 * prints "{}" for a null map.
 */
package unnamed;

import java.util.Map;

public class RequestContext {

    public final Map<String, String> attributes;

    public RequestContext(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public String getRequestId() {
        return attributes.get("AWS_REQUEST_ID");
    }

    @Override
    public String toString() {
        if (attributes == null) {
            return "{}";
        } else {
            return attributes.toString();
        }
    }
}
