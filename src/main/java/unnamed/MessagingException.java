package unnamed;

/**
 * Thrown when reading, building or moving a message fails.
 */
public class MessagingException extends StoreException {

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
