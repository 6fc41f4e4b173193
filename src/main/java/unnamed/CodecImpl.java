package unnamed;

/**
 * Hex text as ASCII bytes: decode turns pairs of hex digits into bytes, encode writes each byte
 * as two lower-case hex digits.
 */
public class CodecImpl {
    public static final byte[] DIGITS = "0123456789abcdef".getBytes();

    /**
     * Decodes the first len bytes of ascii; an odd length or a byte that is not a hex digit
     * throws IllegalArgumentException.
     */
    public byte[] decode(byte[] ascii, int len) {
        if (len % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + len);
        }
        byte[] out = new byte[len / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (digit(ascii[2 * i]) << 4 | digit(ascii[2 * i + 1]));
        }
        return out;
    }

    public byte[] encode(byte[] bytes) {
        byte[] out = new byte[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = DIGITS[bytes[i] & 0xf];
        }
        return out;
    }

    public static int digit(byte b) {
        int d = Character.digit((char) b, 16);
        if (d < 0) {
            throw new IllegalArgumentException("Not a hex digit: " + (char) b);
        }
        return d;
    }
}
