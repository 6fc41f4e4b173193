package unnamed;

/**
 * An error raised while the script runtime looks up or runs something: a property that cannot be
 * read, a module factory that cannot be loaded.
 */
public class ScriptRuntimeException extends RuntimeException {

    public ScriptRuntimeException(String message) {
        super(message);
    }

    public ScriptRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
