package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between strings and ASCII bytes.
 */
public final class ByteUtils {
    /**
     * Writes each char of value into dest as one byte and returns how many were written; a char
     * past ASCII is written as '?'.
     */
    public static int toAsciiBytes(String value, byte[] dest) {
        int len = Math.min(value.length(), dest.length);
        for (int i = 0; i < len; i++) {
            char c = value.charAt(i);
            dest[i] = (byte) (c < 0x80 ? c : '?');
        }
        return len;
    }

    public static String toAsciiString(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }
}
