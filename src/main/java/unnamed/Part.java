/*
 * Declares what a message part offers: reading and changing headers, reading its MIME type,
 * content type, message and body text, getting and replacing its Body, and writing itself to an
 * output stream. Every method except getBody may throw MessagingException, and writeTo may also
 * throw IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public interface Part {
    public void addHeader(String headerName, String value) throws MessagingException;

    String getMimeType() throws MessagingException;

    public String[] getHeaders(String name) throws MessagingException;

    public String getMessage() throws MessagingException;

    public String getBodyText() throws MessagingException;

    public Body getBody() ;

    public String getContentType() throws MessagingException;

    public void setHeader(String name, String value) throws MessagingException;

    public void setBody(Body newBody) throws MessagingException;

    public void writeTo(OutputStream out) throws IOException, MessagingException;
}
