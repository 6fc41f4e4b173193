package unnamed;

import com.belroria.blue.Blue;

/**
 * Counts what the user does in the app (a swipe action on the message list, ...) on the app's
 * usage tracker; nothing is sent while the app object is not there yet.
 */
public final class UsageTracker {

    public static void logAction(String action) {
        if (action == null || Blue.app == null) {
            return;
        }
        AppTracker tracker = Blue.app.getAppTracker();
        if (tracker != null) {
            tracker.trackEvent(action);
        }
    }
}
