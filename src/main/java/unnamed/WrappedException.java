/*
 * Error carrying another Throwable, whose message and toString text it takes; cause must be
 * non-null.
 */
package unnamed;

public class WrappedException extends ErrorBase {
    public Throwable cause;
    public WrappedException(Throwable cause) {
        super(cause.getMessage());
        this.cause = cause;
    }

    @Override
    public String toString() {
        return cause.toString();
    }
}
