package unnamed;

/**
 * Writes app events (going to the foreground or background, ...) with their details to the
 * "events" log file, when log files are on.
 */
public class EventLogger {
    public static final String MODULE = "events";
    public static EventLogger instance;

    public static synchronized EventLogger getInstance() {
        if (instance == null) {
            instance = new EventLogger();
        }
        return instance;
    }

    public void log(String event, String details) {
        FileLogger.getInstance().log(MODULE, event, details == null || details.isEmpty() ? event : event + ": " + details);
    }
}
