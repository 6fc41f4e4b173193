/*
 * Holds a checked flag, a label and a position; the first constructor sets label and position, the
 * second only checked.
 */
package unnamed;

public class ParsedValue {
    public boolean checked;
    public String label;
    public int position;

    public ParsedValue(String name, String topic, String developerLabel, String englishLabel, int value) {
        label = name;
        position = value;
    }

    public ParsedValue(boolean checked) {
        this.checked = checked;
    }
}
