/*
 * Static helpers that convert between strings and bytes through one shared codec. The enum has no
 * constants and serves only as a holder.
 */
package unnamed;

public enum TextEncoding {
    ;
    public static final CodecImpl codec = new CodecImpl();

    public static byte[] encode(String value) {
        // Null stays null, and empty input maps to an empty array or string without touching the
        // codec.
        if (null == value) {
            return null;
        }
        if (!value.isEmpty()) {
            byte[] valueAbsBytes = new byte[value.length()];
            int len = ByteUtils.toAsciiBytes(value, valueAbsBytes);
            return codec.decode(valueAbsBytes, len);
        } else {
            return new byte[0];
        }
    }

    public static String decode(byte... bytes) {
        if (null == bytes) {
            return null;
        }
        return bytes.length == 0 ? "" : ByteUtils.toAsciiString(codec.encode(bytes));
    }
}
