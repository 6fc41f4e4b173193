/*
 * Replaces every char outside the accepted XML character ranges with '?', and returns the input
 * itself when nothing needs replacing.
 */
package unnamed;

public class StringSanitizer {

    public static String sanitizeXmlChars(String value) {
        int length = value.length();
        int invalids = 0;

        // This first pass only counts invalid chars, so input that is all valid is returned
        // without copying.
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            boolean valid = (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD);
            if (!valid) {
                invalids++;
            }
        }

        if (invalids == 0) return value;

        char[] sanitized = new char[length];
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            boolean valid = (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD);
            sanitized[i] = valid ? c : '?';
        }
        return String.valueOf(sanitized);
    }
}
