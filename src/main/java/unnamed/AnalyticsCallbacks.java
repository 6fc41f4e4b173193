package unnamed;

import java.util.Map;

/**
 * Hooks that analytics events use to reach the host: reporting an exception and cleaning
 * account-specific text out of messages before they are sent.
 */
public interface AnalyticsCallbacks {

    void reportException(Exception ex, Map<String, String> params);

    String stripPatterns(String message);
}
