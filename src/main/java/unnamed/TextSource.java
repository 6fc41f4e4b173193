/*
 * getText never returns; every call throws NullPointerException.
 */
package unnamed;

public class TextSource {
    public String getText() {
        throw new NullPointerException();
    }
}
