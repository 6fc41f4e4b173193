/*
 * Text label with a selected flag that starts false.
 */
package unnamed;

public class NamedValue {
    public String text;
    public boolean selected;
    
    public NamedValue(String text) {
        this.text = text;
    }
    
    public String getText() {
        return text;
    }
}
