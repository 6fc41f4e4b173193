package unnamed;

/**
 * The logger the mail code writes to; the app installs one at startup (AndroidLogger writes to the
 * system log). Until then nothing is logged.
 */
public class MailLog {

    public static volatile Logger5 logger;

    public static void install(Logger5 newLogger) {
        logger = newLogger;
    }

    public static Logger5 get() {
        return logger;
    }

    public static void d(String tag, String message) {
        Logger5 current = logger;
        if (current != null) {
            current.logDebug(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        Logger5 current = logger;
        if (current != null) {
            current.logErrorWithThrowable(tag, message, throwable);
        }
    }
}
