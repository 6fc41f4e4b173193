package unnamed;

/** Holder for the default {@link Logger} instance. */
public final class DefaultLoggerHolder {

    public static volatile Logger defaultLogger = new NoopLogger(null);

    /**
     * Returns the default {@link Logger} instance.
     */
    public static Logger getDefaultLogger() {
        return defaultLogger;
    }
}
