/*
 * Immutable wrapper around a name string; getValue and toString both return it unchanged.
 */
package unnamed;

public class Label {

    public final String value;

    public Label(String name) {
        this.value = name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
