package unnamed;

import android.util.Log;

/**
 * State of the running app that deep parts of the code read without a context: the host's notice
 * (asked whether syncing may run now) and the reporter that takes errors the code recovers from
 * (a message that fails to parse is reported, not thrown).
 */
public class AppState {

    /**
     * Takes an error that was handled where it happened, so that it is still seen.
     */
    public interface Reporter {
        void report(Exception e);
    }

    /**
     * Set by the start-up code; null until then, which the readers take as "not active".
     */
    public static Notice notice;

    /**
     * Hands the error to the host's analytics hooks once they are set, and logs it either way.
     */
    public static Reporter reporter = new Reporter() {
        @Override
        public void report(Exception e) {
            Log.w("AppState2", "reported error", e);
            AnalyticsCallbacks callbacks = HostBindings.analyticsCallbacks;
            if (callbacks != null && e != null) {
                callbacks.reportException(e, null);
            }
        }
    };
}
