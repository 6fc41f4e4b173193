package unnamed;

import android.content.Context;

import com.google.common.base.Preconditions;

public final class CrashReporter {

    /** The environment the crash reports are filed under ("production", or "N/A"). */
    public static String environment;
    public static boolean debug;

    /**
     * Sets crash reporting up at start-up: keeps the environment and whether this is a debug
     * run, and installs the app's handler for uncaught exceptions.
     */
    public static void init(Context context, String environment, boolean debug) {
        CrashReporter.environment = environment;
        CrashReporter.debug = debug;
        CrashReporting.init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /**
     * Checks the arguments using the default flags.
     *
     * @param context     The current context.
     * @param throwable   The error.
     * @return            Always false.
     */
    public static boolean reportError(Context context, Throwable throwable) {
        return reportErrorWithFlags(context, throwable, 536870912);
    }

    /**
     * Checks that neither the context nor the error is null.
     *
     * @param context     The current context.
     * @param throwable   The error.
     * @param flags       Flags (unused).
     * @return            Always false.
     */
    public static boolean reportErrorWithFlags(Context context, Throwable throwable,
                                               int flags) {
        try {
            // Ensure the arguments are valid.
            Preconditions.checkNotNull(context);
            Preconditions.checkNotNull(throwable);
        } catch (Exception e) {
        }

        return false;
    }
}
