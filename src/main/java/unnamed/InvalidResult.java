/*
 * Result with an empty value that always reports itself as invalid.
 */
package unnamed;

public class InvalidResult extends Result {
    public static final long serialVersionUID = 1L;

    public InvalidResult() {
        super("");
    }

    @Override
    public boolean isValid() {
        return false;
    }
}
