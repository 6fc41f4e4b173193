package unnamed;

import java.io.IOException;

/**
 * IOException subtype that carries a message only.
 */
public final class IOFailureException extends IOException {
    public static final long serialVersionUID = 1L;

    /**
     * Constructs an instance with the given message
     *
     * @param message message
     */
    public IOFailureException(final String message) {
        super(message);
    }

}
