package unnamed;

/**
 * Text checks used across the app; the joining and encoding helpers come from
 * {@link StringUtils2}.
 */
public class StringUtils extends StringUtils2 {

    /**
     * null counts as empty. A string of spaces does not.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    /**
     * null, empty and whitespace-only text count as blank.
     */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
