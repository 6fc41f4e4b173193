/*
 * Wraps one string, which can be read through getValue or the public field.
 */
package unnamed;

public class ValueHolder {

    public String value;

    public ValueHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
