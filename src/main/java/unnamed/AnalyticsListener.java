/*
 * Receives analytics events with parameter bundles, and user-property updates.
 */
package unnamed;

import android.os.Bundle;

public interface AnalyticsListener
{
	void onEvent(String p0, String p1, Bundle p2);
	
	void onUserProperty(String p0, String p1, Object p2);
}
