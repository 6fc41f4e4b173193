/*
 * Refreshes a RefreshableCache on one memory-trim level; configuration changes and low-memory
 * callbacks are ignored.
 */
package unnamed;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

public final class TrimMemoryListener implements ComponentCallbacks2
{
	public final RefreshableCache cache;
	
	public TrimMemoryListener(final RefreshableCache cache) {
		this.cache = cache;
	}
	
	public void onConfigurationChanged(final Configuration configuration) {
	}
	
	public void onLowMemory() {
	}
	
	public void onTrimMemory(final int n) {
		// Only level 20 triggers the refresh; all other levels do nothing.
		if (n == 20) {
			this.cache.refresh();
		}
	}
}
