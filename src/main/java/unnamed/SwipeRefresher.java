package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Ends the pull-to-refresh of a list: finish() stops the layout's refresh indicator.
 */
public class SwipeRefresher {
    public final SwipeRefreshLayout layout;

    public SwipeRefresher(SwipeRefreshLayout layout) {
        this.layout = layout;
    }

    public void finish() {
        if (layout != null) {
            layout.setRefreshing(false);
        }
    }
}
