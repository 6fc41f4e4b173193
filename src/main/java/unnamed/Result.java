package unnamed;

/**
 * An unchecked error met while reading from or talking to a remote service. isValid tells whether
 * the operation may still be tried again; InvalidResult, thrown for an aborted read, says it may not.
 */
public class Result extends RuntimeException {
    public static final long serialVersionUID = 1L;

    public Result(String message) {
        super(message);
    }

    public boolean isValid() {
        return true;
    }
}
