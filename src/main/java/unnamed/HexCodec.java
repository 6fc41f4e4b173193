/*
 * Converts between strings and bytes through TextEncoding, and between byte arrays and lowercase
 * two-digit hex text.
 */
package unnamed;

import java.util.Locale;

public class HexCodec {

    public static byte[] decode(String message) {
        return message == null ? null : TextEncoding.encode(message);
    }

    public static byte[] hexToBytes(String aHex) {
        byte[] bytes = new byte[(aHex.length() + 1) / 2];
        for (int i = 0, id = 0; i < aHex.length(); i += 2) {
            String si = aHex.substring(i, i + 2);
            bytes[id++] = (byte) Integer.parseInt(si, 16);
        }
        return bytes;
    }

    public static String encode(byte[] message) {
        return TextEncoding.decode(message);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // toHexString sign-extends negative bytes, so (byte)0xAB gives "ffffffab", and
            // substring(6) keeps "ab". A value such as 5 gives "5" and gets a leading zero.
            String hi = Integer.toHexString(bytes[i]);
            if (hi.length() == 1) {
                sb.append("0");
            } else if (hi.length() == 8) {
                hi = hi.substring(6);
            }
            sb.append(hi);
        }
        return sb.toString().toLowerCase(Locale.getDefault());
    }



}
