/*
 * A message body whose content-transfer-encoding may only be 7bit or 8bit. With 7bit, writeTo
 * parses the stream as a MimeMessage and normalizes its encoding before writing. Any other stored
 * encoding copies the bytes unchanged. sync does nothing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class CompositeBody2 extends AbstractBody implements Syncable {


    @Override
    public void sync() throws MessagingException { }

    @Override
    public void setContentTransferEncoding(String contentTransferEncoding) throws MessagingException {
        // The comparison ignores case. Any other value, including null, throws and leaves the
        // previous encoding in place.
        if (!"7bit".equalsIgnoreCase(contentTransferEncoding)
                && !"8bit".equalsIgnoreCase(contentTransferEncoding)) {
            throw new MessagingException("Incompatible content-transfer-encoding applied to a CompositeBody");
        }
        this.encoding = contentTransferEncoding;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        InputStream in = getInputStream();
        try {
            // A null encoding does not match "7bit", so the raw bytes are copied.
            if ("7bit".equalsIgnoreCase(encoding)) {
                MimeMessage message = new MimeMessage(in, true);
                message.normalizeEncoding();
                message.writeTo(out);
            } else {
                IOUtils.copy(in, out);
            }
        } finally {
            // The input stream is closed even when parsing or writing throws.
            in.close();
        }
    }

}
