package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.codec.Base64InputStream;
import org.apache.james.mime4j.codec.Base64OutputStream;
import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;
import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;
import org.apache.james.mime4j.util.CharsetUtil;
import org.apache.james.mime4j.util.MimeUtil;

/**
 * Helpers for MIME headers and parts: unfolding and decoding header text, header parameters,
 * decoded bodies, and finding and reading the text parts of a message.
 */
public class MimeUtility {

    /** Joins the lines of a folded header value. */
    public static String unfold(String s) {
        if (s == null) {
            return null;
        }
        return s.replaceAll("\r|\n", "");
    }

    /** Decodes the encoded words (=?charset?B/Q?...?=) of a header value. */
    public static String decode(String s) {
        if (s == null) {
            return null;
        }
        return DecoderUtil.decodeEncodedWords(s, DecodeMonitor.SILENT);
    }

    public static String unfoldAndDecode(String s) {
        return decode(unfold(s));
    }

    /** The message is where the header came from; the decoding does not depend on it. */
    public static String unfoldAndDecode(String s, MessageItem message) {
        return unfoldAndDecode(s);
    }

    /**
     * A parameter of a header value such as Content-Type. A null name gives the value before the
     * first ';' (for Content-Type, the MIME type). Quotes around the value are removed; a missing
     * parameter gives null.
     */
    public static String getHeaderParameter(String header, String name) {
        if (header == null) {
            return null;
        }
        String[] parts = unfold(header).split(";");
        if (name == null) {
            return parts[0].trim();
        }
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i].trim();
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String value = part.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    /** A header value must not hold a bare line break that would start a new header. */
    public static void checkValue(String value) {
        if (value == null) {
            return;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c == '\r' || c == '\n') && (i + 1 >= value.length()
                    || (value.charAt(i + 1) != ' ' && value.charAt(i + 1) != '\t' && value.charAt(i + 1) != '\n'))) {
                throw new IllegalArgumentException("Header value contains an unfolded line break");
            }
        }
    }

    /** The MIME name of a Java charset name, e.g. "ISO-8859-1" for "ISO8859_1". */
    public static String toMimeName(String charsetName) {
        Charset charset = charsetName == null ? null : CharsetUtil.lookup(charsetName);
        return charset == null ? charsetName : charset.name();
    }

    public static boolean isTextType(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.US).startsWith("text/");
    }

    public static boolean isMultipart(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.US).startsWith("multipart/");
    }

    /** A file name for a part that has none, from its MIME type: "noname.pdf" for application/pdf. */
    public static String guessFileName(String mimeType) {
        String ext = mimeType == null ? null : android.webkit.MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(mimeType.toLowerCase(Locale.US));
        if (ext == null && mimeType != null) {
            int slash = mimeType.indexOf('/');
            ext = slash >= 0 ? mimeType.substring(slash + 1).replaceAll("[^A-Za-z0-9]", "") : null;
        }
        return ext == null || ext.isEmpty() ? "noname" : "noname." + ext;
    }

    /**
     * Reads a body from the stream, decoding its transfer encoding; the body keeps that encoding
     * for writing it out again.
     */
    public static Body createBody(InputStream in, String transferEncoding, String mimeType) throws IOException {
        InputStream decoded = in;
        if (MimeUtil.isBase64Encoding(transferEncoding)) {
            decoded = new Base64InputStream(in, DecodeMonitor.SILENT);
        } else if (MimeUtil.isQuotedPrintableEncoded(transferEncoding)) {
            decoded = new QuotedPrintableInputStream(in, DecodeMonitor.SILENT);
        }
        DecodedBody body = new DecodedBody(IOUtils.toByteArray(decoded));
        body.transferEncoding = transferEncoding;
        return body;
    }

    /**
     * The part itself when it has the MIME type, else the first such part found depth first in
     * its multipart or message body; null when there is none.
     */
    public static Part findFirstPartByMimeType(Part part, String mimeType) throws MessagingException {
        if (part == null) {
            return null;
        }
        String type = part.getMimeType();
        if (type != null && type.equalsIgnoreCase(mimeType)) {
            return part;
        }
        Body body = part.getBody();
        if (body instanceof ItemList) {
            ItemList multipart = (ItemList) body;
            for (int i = 0; i < multipart.size(); i++) {
                Part found = findFirstPartByMimeType(multipart.getItem(i), mimeType);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        if (body instanceof Part) {
            return findFirstPartByMimeType((Part) body, mimeType);
        }
        return null;
    }

    /** The text of a part in the charset its Content-Type names (UTF-8 by default); null if none. */
    public static String getTextFromPart(Part part) {
        try {
            if (part == null || part.getBody() == null) {
                return null;
            }
            String charset = getHeaderParameter(part.getContentType(), "charset");
            Charset cs = Charset.forName("UTF-8");
            if (charset != null && CharsetUtil.lookup(charset) != null) {
                cs = CharsetUtil.lookup(charset);
            }
            try (InputStream in = part.getBody().getInputStream()) {
                return in == null ? null : new String(IOUtils.toByteArray(in), cs);
            }
        } catch (IOException | MessagingException | RuntimeException e) {
            return null;
        }
    }

    /** The part's text as plain text: HTML parts lose their tags. */
    public static String extractText(Part part) {
        String text = getTextFromPart(part);
        try {
            if (text != null && "text/html".equalsIgnoreCase(part.getMimeType())) {
                return org.jsoup.Jsoup.parse(text).text();
            }
        } catch (MessagingException e) {
            return text;
        }
        return text;
    }

    /** The first part of the given type inside the message, or null. */
    public static Part convertToMimeType(Part part, String mimeType) throws MessagingException {
        return findFirstPartByMimeType(part, mimeType);
    }

    /** A body held in memory, decoded; written out in its transfer encoding. */
    public static class DecodedBody implements Body {
        public final byte[] data;
        public String transferEncoding;

        public DecodedBody(byte[] data) {
            this.data = data;
        }

        @Override
        public InputStream getInputStream() {
            return new ByteArrayInputStream(data);
        }

        @Override
        public void setTransferEncoding(String transferEncoding) {
            this.transferEncoding = transferEncoding;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            if (MimeUtil.isBase64Encoding(transferEncoding)) {
                OutputStream enc = new Base64OutputStream(new NonClosing(out));
                enc.write(data);
                enc.close();
            } else if (MimeUtil.isQuotedPrintableEncoded(transferEncoding)) {
                OutputStream enc = new QuotedPrintableOutputStream(new NonClosing(out), false);
                enc.write(data);
                enc.close();
            } else {
                out.write(data);
            }
        }
    }

    /** Lets an encoder flush its end without closing the caller's stream. */
    static class NonClosing extends java.io.FilterOutputStream {
        NonClosing(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
        }

        @Override
        public void close() throws IOException {
            flush();
        }
    }
}
