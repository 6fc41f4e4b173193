package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A MIME body part: its own headers and a body, put into a multipart.
 */
public class MessagePart extends CallbackTask {
    public final HeaderList headers = new HeaderList();
    public Body body;
    public String fileName;

    public MessagePart() throws MessagingException {
        this(null);
    }

    public MessagePart(Body body) {
        this(body, null);
    }

    /**
     * A multipart body gives the Content-Type its boundary; a null mimeType leaves the header
     * unset.
     */
    public MessagePart(Body body, String mimeType) {
        if (mimeType != null) {
            headers.set("Content-Type", mimeType);
        }
        applyBody(body);
    }

    public final void applyBody(Body newBody) {
        this.body = newBody;
        if (newBody instanceof ItemList) {
            ItemList multipart = (ItemList) newBody;
            multipart.setParent(this);
            headers.set("Content-Type", multipart.getContentType());
        }
    }

    @Override
    public void addHeader(String name, String value) throws MessagingException {
        headers.add(name, value);
    }

    @Override
    public void setHeader(String name, String value) throws MessagingException {
        headers.set(name, value);
    }

    @Override
    public String[] getHeaders(String name) throws MessagingException {
        return headers.getValues(name);
    }

    /** The name of the stored file that holds the part, as the local store keeps it. */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** Same as getHeaders: every value of the named header. */
    public String[] getHeaderValues(String name) throws MessagingException {
        return getHeaders(name);
    }

    /** The Content-Disposition value, or null. */
    public String getDisposition() throws MessagingException {
        return headers.getFirst("Content-Disposition");
    }

    /** The Content-ID without its angle brackets, or null. */
    public String getContentId() throws MessagingException {
        String contentId = headers.getFirst("Content-ID");
        if (contentId == null) {
            return null;
        }
        contentId = contentId.trim();
        if (contentId.startsWith("<") && contentId.endsWith(">")) {
            contentId = contentId.substring(1, contentId.length() - 1);
        }
        return contentId;
    }

    @Override
    public String getContentType() throws MessagingException {
        String contentType = headers.getFirst("Content-Type");
        return contentType == null ? "text/plain" : contentType;
    }

    /** The content type without its parameters, lower case. */
    @Override
    public String getMimeType() throws MessagingException {
        String contentType = getContentType();
        int semicolon = contentType.indexOf(';');
        return (semicolon < 0 ? contentType : contentType.substring(0, semicolon)).trim().toLowerCase(java.util.Locale.US);
    }

    /** The whole part as it is written out. */
    @Override
    public String getMessage() throws MessagingException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            throw new MessagingException("Unable to write part", e);
        }
        return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The decoded body text, or null for a part without a body. */
    @Override
    public String getBodyText() throws MessagingException {
        if (body == null) {
            return null;
        }
        try (java.io.InputStream in = body.getInputStream()) {
            return org.apache.commons.io.IOUtils.toString(in, java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new MessagingException("Unable to read body", e);
        }
    }

    @Override
    public Body getBody() {
        return body;
    }

    @Override
    public void setBody(Body newBody) throws MessagingException {
        applyBody(newBody);
    }

    /** Makes the body fit a 7bit transport where it can be re-encoded. */
    @Override
    public void execute() throws MessagingException {
        if (body instanceof Syncable) {
            ((Syncable) body).sync();
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        headers.writeTo(out);
        out.write("\r\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        out.flush();
        if (body != null) {
            body.writeTo(out);
        }
    }
}
