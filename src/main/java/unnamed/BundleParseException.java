package unnamed;

/**
 * Thrown when push or intent data (a Bundle) lacks a value or holds one that can't be read; the
 * cause says what went wrong.
 */
public class BundleParseException extends Exception {

    public BundleParseException(String message) {
        super(message);
    }

    public BundleParseException(Throwable cause) {
        super(cause);
    }

    public BundleParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
