/*
 * True only for a null or zero-length string.
 */
package unnamed;

public class TextUtils3 {
    public static boolean isEmpty(String stringValue) {
        return stringValue == null || stringValue.length() == 0;
    }
}
