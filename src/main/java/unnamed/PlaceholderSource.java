/*
 * Provides getValue, and every call to it throws a NullPointerException.
 */
package unnamed;

public class PlaceholderSource {

    public String getValue() {
        throw null;
    }
}
