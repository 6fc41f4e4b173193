/*
 * Base for message bodies written through a content-transfer encoding: subclasses supply the raw
 * bytes through getInputStream, setTransferEncoding records the encoding name, and writeTo copies
 * the raw bytes to the output, base64 or quoted-printable encoding them when that name asks for
 * it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.codec.Base64OutputStream;
import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;
import org.apache.james.mime4j.util.MimeUtil;

public abstract class TransferEncodedBody implements Body
{
   public String encoding;


   public TransferEncodedBody()
   {
   }


   /**
    * @return the encoding
    */
   public String getEncoding()
   {
      return encoding;
   }


   @Override
   public abstract InputStream getInputStream() throws MessagingException;


   /*
    * (non-Javadoc)
    * @see unnamed.Body#setTransferEncoding(java.lang.String)
    */
   @Override
   public void setTransferEncoding(String transferEncoding) throws MessagingException
   {
      this.encoding = transferEncoding;
   }


   /*
    * (non-Javadoc)
    * @see unnamed.Body#writeTo(java.io.OutputStream)
    */
   @Override
   public void writeTo(OutputStream out) throws IOException, MessagingException
   {
      InputStream in = getInputStream();

      try
      {
         // Encoders wrap the caller's stream; any other encoding name copies the bytes unchanged.
         boolean usingInternalEncoder = false;
         if (MimeUtil.isBase64Encoding(encoding))
         {
            usingInternalEncoder = true;
            out = new Base64OutputStream(out);
         }
         else if (MimeUtil.isQuotedPrintableEncoded(encoding))
         {
            usingInternalEncoder = true;
            out = new QuotedPrintableOutputStream(out, false);
         }

         try
         {
            IOUtils.copy(in, out);
         }
         finally
         {
            // Closing the encoder writes out whatever it still buffers; when no encoder was used,
            // the caller's stream is left open.
            if (usingInternalEncoder)
            {
               out.close();
            }
         }
      }
      finally
      {
         // The input stream is closed even when encoding or copying throws.
         in.close();
      }
   }
}
