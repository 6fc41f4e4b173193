package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.codec.Base64OutputStream;
import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;
import org.apache.james.mime4j.util.MimeUtil;

/**
 * Writes a body's content to a stream in the body's transfer encoding: base64 and
 * quoted-printable are encoded on the way, any other encoding (7bit, 8bit, none) is copied as it
 * is. The caller's stream stays open.
 */
public class BodyWriter {

    public static final BodyWriter INSTANCE = new BodyWriter();

    public void writeBody(Syncable body, OutputStream out) throws IOException, MessagingException {
        String encoding = body instanceof TransferEncodedBody ? ((TransferEncodedBody) body).getEncoding() : null;
        InputStream in = body.getInputStream();
        try {
            OutputStream target = out;
            boolean encoded = true;
            if (MimeUtil.isBase64Encoding(encoding)) {
                target = new Base64OutputStream(out);
            } else if (MimeUtil.isQuotedPrintableEncoded(encoding)) {
                target = new QuotedPrintableOutputStream(out, false);
            } else {
                encoded = false;
            }
            try {
                IOUtils.copy(in, target);
            } finally {
                // Closing the encoder writes out the tail it still holds.
                if (encoded) {
                    target.close();
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
}
