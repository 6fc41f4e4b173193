package unnamed;

/**
 * Thrown by a part that needs the application context before the app has handed it over.
 */
public class ContextNotSetException extends IllegalStateException {

    public ContextNotSetException(String message) {
        super(message);
    }
}
