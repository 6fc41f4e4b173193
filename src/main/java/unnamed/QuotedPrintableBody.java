/*
 * A message body backed by a string that is encoded with charsetName, UTF-8 by default.
 * getInputStream yields the encoded bytes unchanged. writeTo writes them raw when the transfer
 * encoding is 8bit in any case, and otherwise passes them through a quoted-printable encoder.
 * sizeLimit and lineLength are only stored and returned here.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.output.CloseShieldOutputStream;
import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;

/**
 * Text body written as quoted-printable unless the transfer encoding is 8bit.
 */
public class QuotedPrintableBody implements Body {
	public String charsetName = "UTF-8";
	public String text;
	public String transferEncoding;
	public Integer sizeLimit;
	public Integer lineLength;
	
	public static final byte[] EMPTY_BYTES = {};

	public QuotedPrintableBody(String text) {
		this.text = text;
	}

	public Integer getSizeLimit() {
		return sizeLimit;
	}

	public Integer getLineLength() {
		return lineLength;
	}

	@Override
	public InputStream getInputStream() throws MessagingException {
		try {
			// Null text yields an empty stream rather than an error.
			byte[] bytes = text != null ? text.getBytes(charsetName) : EMPTY_BYTES;
			return new ByteArrayInputStream(bytes);
		} catch (UnsupportedEncodingException uee) {
			return null;
		}
	}

	public String getText() {
		return text;
	}

	@Override
	public void setTransferEncoding(String transferEncoding) {
		this.transferEncoding = transferEncoding;
	}

	public void setSizeLimit(Integer sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	public void setLineLength(Integer lineLength) {
		this.lineLength = lineLength;
	}

	public final void writeQuotedPrintable(OutputStream out, byte[] bytes) throws IOException {
		// The shield lets the encoder be closed to finish its output without closing the caller's
		// stream, so more data can follow on out.
		CloseShieldOutputStream wrappingOutputStream = new CloseShieldOutputStream(out);
		try {
			QuotedPrintableOutputStream quotedPrintableOutputStream = new QuotedPrintableOutputStream(
					wrappingOutputStream, false);
			try {
				quotedPrintableOutputStream.write(bytes);
			} finally {
				quotedPrintableOutputStream.close();
			}
		} finally {
			wrappingOutputStream.close();
		}
	}

	@Override
	public void writeTo(OutputStream out) throws IOException, MessagingException {
		String text = this.text;
		// Null text writes nothing; any transfer encoding other than 8bit, including null, takes
		// the quoted-printable path.
		if (text != null) {
			byte[] bytes = text.getBytes(charsetName);
			if ("8bit".equalsIgnoreCase(transferEncoding)) {
				out.write(bytes);
			} else {
				writeQuotedPrintable(out, bytes);
			}
		}
	}
}
