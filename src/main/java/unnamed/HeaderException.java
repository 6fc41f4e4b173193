package unnamed;

/**
 * Thrown when a message header or the storage behind a message cannot be read or written.
 */
public class HeaderException extends MessagingException {

    public HeaderException(String message) {
        super(message);
    }

    public HeaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
