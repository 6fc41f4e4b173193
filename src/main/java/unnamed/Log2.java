/*
 * Static front that forwards each log call and its return value to one installed Logger5.
 */
package unnamed;

/**
 * Log facility
 */
public class Log2 {

    /**
     * Shared by all callers; stays null until install runs, and every log method dereferences it.
     */
    public static Logger5 logger;

    public static int debug(String tag, String msg) {
        return logger.logDebug(tag, msg);
    }

    public static int error(String tag, String msg) {
        return logger.logError(tag, msg);
    }

    public static int info(String tag, String msg) {
        return logger.logInfo(tag, msg);
    }

    public static int warning(String tag, String msg) {
        return logger.logWarning(tag, msg);
    }

    public static int verbose(String tag, String msg) {
        return logger.logVerbose(tag, msg);
    }

    public static int errorWithCause(String tag, String msg, Throwable tr) {
        return logger.logErrorWithThrowable(tag, msg, tr);
    }

    public static int warningWithCause(String tag, String msg, Throwable tr) {
        return logger.logWarningWithThrowable(tag, msg, tr);
    }

    /**
     * Must run before any log method; a later call replaces the logger for all callers.
     */
    public static void install(Logger5 theLogger) {
        logger = theLogger;
    }

    public static boolean isInstalled() {
        return logger != null;
    }
}
