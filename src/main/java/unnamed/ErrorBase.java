package unnamed;

/**
 * Base of the errors raised while running scripts; it carries a message only.
 */
public class ErrorBase extends RuntimeException {
    public static final long serialVersionUID = 1L;

    public ErrorBase(String message) {
        super(message);
    }
}
