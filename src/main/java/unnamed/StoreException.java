package unnamed;

/**
 * Thrown when a mail store cannot be opened or read, or a message is not found in it.
 */
public class StoreException extends Exception {

    public StoreException(String message) {
        super(message);
    }

    public StoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
