package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.junit.Test;

/** Bodies writing themselves in their transfer encoding. */
public class MimeBodiesTest {
    private static String write(Body body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);
        return out.toString("ISO-8859-1");
    }

    @Test
    public void textIsQuotedPrintableUnless8bit() throws Exception {
        QuotedPrintableBody body = new QuotedPrintableBody("Grüße=1\r\nok");
        assertEquals("Gr=C3=BC=C3=9Fe=3D1\r\nok", write(body));
        body.setTransferEncoding("8BIT");
        assertEquals("Grüße=1\r\nok", new String(write(body).getBytes("ISO-8859-1"), "UTF-8"));
        assertEquals("", write(new QuotedPrintableBody(null)));
        assertEquals(-1, new QuotedPrintableBody(null).getInputStream().read());
    }

    @Test
    public void storedBodyIsEncodedAsItsHeaderSays() throws Exception {
        final byte[] data = "hello=\u00ff".getBytes("ISO-8859-1");
        final boolean[] closed = {false};
        TransferEncodedBody body = new TransferEncodedBody() {
            public InputStream getInputStream() {
                return new ByteArrayInputStream(data) {
                    public void close() { closed[0] = true; }
                };
            }
        };
        body.setTransferEncoding("base64");
        assertEquals("aGVsbG89/w==", write(body).trim());
        body.setTransferEncoding("quoted-printable");
        assertEquals("hello=3D=FF", write(body));
        body.setTransferEncoding("8bit");
        assertEquals("hello=\u00ff", write(body));
        assertEquals(true, closed[0]);
    }

    @Test(expected = MessagingException.class)
    public void multipartTakesOnly7or8bit() throws Exception {
        CompositeBody multipart = new CompositeBody() {
            public InputStream getInputStream() { return null; }
            public void writeTo(java.io.OutputStream out) { }
            public void sync() { }
        };
        multipart.setTransferEncoding("7BIT");
        multipart.setTransferEncoding("base64");
    }

    @Test
    public void skippedBytesStillCountInTheDigest() throws Exception {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        MessageDigest digest = MessageDigest.getInstance("MD5");
        DigestStream in = new DigestStream(new ByteArrayInputStream(data), digest);
        assertEquals(4000, in.skip(4000));
        assertEquals(1000, in.skip(3000));
        assertEquals(-1, in.skip(10));
        assertEquals(0, in.skip(0));
        assertEquals(new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(data)),
                new java.math.BigInteger(1, digest.digest()));
    }
}
