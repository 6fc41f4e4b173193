package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The body of a message or a part: read as a stream, or written out in its transfer encoding.
 */
public interface Body {
    InputStream getInputStream() throws MessagingException;

    void setTransferEncoding(String transferEncoding) throws MessagingException;

    void writeTo(OutputStream out) throws IOException, MessagingException;
}
