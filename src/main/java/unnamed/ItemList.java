package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A multipart body: its parts written one after another between boundary lines, after an optional
 * preamble. getItem and size give the parts that are written, so a subclass can supply them.
 */
public class ItemList extends CompositeBody {
    public static final Pattern BOUNDARY = Pattern.compile("boundary\\s*=\\s*(\"([^\"]*)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE);

    public String preamble;
    public String contentType;
    public final String boundary;

    public ItemList() throws MessagingException {
        boundary = "----" + UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
        setSubType("mixed");
    }

    /**
     * Takes the boundary from the content type, which must name one.
     */
    public ItemList(String contentType) throws MessagingException {
        this.contentType = contentType;
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!m.find()) {
            throw new MessagingException("MultiPart does not contain boundary: " + contentType);
        }
        boundary = m.group(2) != null ? m.group(2) : m.group(3);
    }

    /**
     * For example "alternative" gives multipart/alternative with this list's boundary.
     */
    public void setSubType(String subType) {
        contentType = "multipart/" + subType + "; boundary=\"" + boundary + "\"";
    }

    public String getContentType() {
        return contentType;
    }

    public String getPreamble() {
        return preamble;
    }

    public void setPreamble(String preamble) {
        this.preamble = preamble;
    }

    public CallbackTask getItem(int index) {
        return getBodyPart(index);
    }

    public int size() {
        return getBodyPartCount();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        if (preamble != null) {
            write(out, preamble + "\r\n");
        }
        int count = size();
        if (count == 0) {
            write(out, "\r\n");
        }
        for (int i = 0; i < count; i++) {
            write(out, "--" + boundary + "\r\n");
            CallbackTask part = getItem(i);
            if (part != null) {
                part.writeTo(out);
            }
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            throw new MessagingException("Unable to write multipart", e);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * Makes every part whose body can be re-encoded fit a 7bit transport.
     */
    @Override
    public void sync() throws MessagingException {
        for (int i = 0; i < size(); i++) {
            CallbackTask part = getItem(i);
            Body body = part == null ? null : part.getBody();
            if (body instanceof Syncable) {
                ((Syncable) body).sync();
            }
        }
    }

    public static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.US_ASCII));
    }
}
