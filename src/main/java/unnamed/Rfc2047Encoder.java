/*
 * Encodes a header value as RFC 2047 encoded words. When no charset is given, encodeWord picks the
 * narrowest one that fits, then chooses B (base64) or Q encoding by how many bytes would need
 * escaping. The two word builders halve the text recursively until each word, including its
 * "=?charset?X?" prefix and "?=" suffix, fits in 75 characters. Split words are joined by single
 * spaces.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;

import org.apache.james.mime4j.codec.EncoderUtil;
import org.apache.james.mime4j.util.CharsetUtil;

public class Rfc2047Encoder
{
    /**
     * Holds printable ASCII 33 to 126 minus the listed punctuation, which are the bytes that may
     * appear literally in a Q word; space is not included.
     */
    public static final BitSet SPECIAL_CHARS = buildSafeCharSet("=_?\"#$%&'(),.:;<>@[\\]^`{|}~");

    
    public enum Encoding {
        BASE64, QUOTED_PRINTABLE
    }

    public static int base64Length(byte[] bytes) {
        // Padded base64 size; for example, 5 bytes give 4 * (7 / 3) = 8 characters.
        return 4 * ((bytes.length + 2) / 3);
    }

    public static Charset pickCharset(String value) {

        boolean canUseUSASCII = true;
        // Any char above 255 returns UTF-8 at once. Otherwise any char above 127 gives ISO-8859-1,
        // and everything else, including an empty string, gives US-ASCII.
        for (int i = 0, n = value.length(); i < n; i++) {
            char c = value.charAt(i);
            if (c > 255) {
                return StandardCharsets.UTF_8;
            } else if (c > 127) {
                canUseUSASCII = false;
            }
        }
        return canUseUSASCII ? StandardCharsets.US_ASCII : StandardCharsets.ISO_8859_1;
    }

    public static Encoding chooseEncoding(byte[] bytes) {
        // Returning early avoids dividing by zero below.
        if (bytes.length == 0) {
            return Encoding.QUOTED_PRINTABLE;
        }
        int safe = 0;
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            // Counts bytes that Q encoding would escape, meaning neither space nor in
            // SPECIAL_CHARS. For example, 4 of 10 is 40% and gives BASE64, while 3 of 10, exactly
            // 30%, keeps Q.
            if (b != 0x20 && !SPECIAL_CHARS.get(b)) {
                safe++;
            }
        }
        int percent = safe * 100 / bytes.length;
        return percent > 30 ? Encoding.BASE64 : Encoding.QUOTED_PRINTABLE;
    }

    public static byte[] toBytes(String text, Charset charset) {
        ByteBuffer buf = charset.encode(text);
        byte[] bytes = new byte[buf.limit()];
        buf.get(bytes);
        return bytes;
    }

    public static String encodeBase64Words(String prefix, String rest, Charset charset, byte[] bytes) {
        // The extra 2 counts the closing "?=". Splitting works on the characters of rest, not on
        // bytes, and each half is encoded again from scratch, so bytes must be the encoding of
        // rest.
        int len = prefix.length() + base64Length(bytes) + 2;
        if (len <= 75) {
            return prefix + EncoderUtil.encodeB(bytes) + "?=";
        } else {

            int mid = rest.length() / 2;
            String restL = rest.substring(0, mid);
            String result = encodeBase64Words(prefix, restL, charset, toBytes(restL, charset));
            String restR = rest.substring(mid);
            result += " " + encodeBase64Words(prefix, restR, charset, toBytes(restR, charset));
            return result;
        }
    }

    public static String encodeWord(String value, Charset charset) {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        if (charset == null) {
            charset = pickCharset(value);
        }
        String mimeCharset = MimeUtility.toMimeName(charset.name());
        byte[] bytes = toBytes(value, charset);
        Encoding encoding = chooseEncoding(bytes);
        if (encoding == Encoding.BASE64) {
            String prefix = "=?" + mimeCharset + "?B?";
            return encodeBase64Words(prefix, value, charset, bytes);
        } else {
            String prefix = "=?" + mimeCharset + "?Q?";
            return encodeQWords(prefix, value, charset, bytes);
        }
    }

    public static BitSet buildSafeCharSet(String unsafeChars) {
        BitSet bs = new BitSet(128);
        for (char c = 33; c < 127; c ++) {
            if (unsafeChars.indexOf(c) == -1) {
                bs.set(c);
            }
        }
        return bs;
    }

    public static int qEncodedLength(byte[] b) {
        int q = 0;
        for (int i = 0; i < b.length; i++) {
            int u = b[i] & 0xff;
            // Space costs one character because Q writes it as "_"; every other unsafe byte
            // becomes "=XX", three characters.
            if (u == 0x20 || SPECIAL_CHARS.get(u)) {
                q += 1;
            } else {
                q += 3;
            }
        }
        return q;
    }

    public static String encodeQWords(String prefix, String rest, Charset charset, byte[] bytes) {
        int len = prefix.length() + qEncodedLength(bytes) + 2;
        if (len <= 75) {
            return prefix
                    + EncoderUtil.encodeQ(bytes, EncoderUtil.Usage.WORD_ENTITY) + "?=";
        } else {
            // Uses the same halving as encodeBase64Words; for example, a word that would be 90
            // characters long becomes two words, each covering about half the text.
            int mid = rest.length() / 2;
            String restL = rest.substring(0, mid);
            String result = encodeQWords(prefix, restL, charset, toBytes(restL, charset));
            String restR = rest.substring(mid);
            result += " " + encodeQWords(prefix, restR, charset, toBytes(restR, charset));
            return result;
        }
    }
}
