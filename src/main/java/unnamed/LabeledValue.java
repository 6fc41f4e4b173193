/*
 * Holds a fixed label and value, plus a public error field that starts null for callers to set.
 */
package unnamed;

public class LabeledValue {
    public final String label, value;
    public Exception error;

    public LabeledValue(String label, String value, boolean needsCrypto) {
        this.error = null;
        this.label = label;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public Exception getError() {
        return error;
    }
}
