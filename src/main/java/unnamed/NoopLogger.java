package unnamed;

/**
 * The logger used when none is set: it drops every line. The name it is made with is kept for
 * callers that show which logger they hold.
 */
public class NoopLogger implements Logger {
    public final String name;

    public NoopLogger(String name) {
        this.name = name;
    }
}
