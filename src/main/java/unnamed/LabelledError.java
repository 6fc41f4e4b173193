/*
 * An error that carries an optional label next to its message.
 */
package unnamed;

public class LabelledError extends ErrorBase implements Labelled {
    public static final long serialVersionUID = -1639564429914951720L;
    public String label;

    @Override
    public String getLabel() {
        return this.label;
    }

    /**
     * With this constructor the label stays null.
     */
    public LabelledError(String message) {
        super(message);
    }

    public LabelledError(String message, String label) {
        super(message);
        this.label = label;
    }
}
