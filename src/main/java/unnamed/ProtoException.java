package unnamed;

/**
 * A failure while reading or writing a protocol message.
 */
public class ProtoException extends RuntimeException {
    public ProtoException(String message) {
        super(message);
    }

    public ProtoException(String message, Throwable cause) {
        super(message, cause);
    }
}
