/*
 * Implements Part carrying only a MIME type and string data. Header, body, content type and
 * message getters return null or an empty array, and setters and writeTo do nothing, so the data
 * can be reached only through getData or the field.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class StubResponse implements Part {

    public String mimeType;

    public String data;

    public StubResponse(String mimeType, String data) {
        this.mimeType = mimeType;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public String getMimeType() throws MessagingException {
        return mimeType;
    }

    @Override
    public void addHeader(String name, String value) throws MessagingException {
    }

    @Override
    public String getBodyText() throws MessagingException {
        return null;
    }

    @Override
    public void setBody(Body body) throws MessagingException {
    }

    @Override
    public String getMessage() throws MessagingException {
        return null;
    }

    @Override
    public String[] getHeaders(String name) throws MessagingException {
        // Returns an empty array rather than null, so callers can loop over it without a null
        // check.
        return new String[0];
    }

    @Override
    public Body getBody() {
        return null;
    }

    @Override
    public String getContentType() throws MessagingException {
        return null;
    }

    @Override
    public void setHeader(String name, String value) throws MessagingException {
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {

    }
}
