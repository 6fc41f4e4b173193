package unnamed;

import android.util.Log;

/**
 * The billing code's log: warnings go to the system log under the billing tag given.
 */
public final class BillingLogger {

    public BillingLogger() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
