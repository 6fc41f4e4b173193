package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * A body kept in a temporary file: filled through getOutputStream, read back through
 * getInputStream, and written out as it is stored. The file is deleted when the VM exits.
 */
public abstract class AbstractBody implements Body {

    public static File tempDirectory;

    public File file;
    public String encoding;

    public static void setTempDirectory(File directory) {
        tempDirectory = directory;
    }

    public OutputStream getOutputStream() throws IOException {
        file = File.createTempFile("body", null, tempDirectory);
        file.deleteOnExit();
        return new FileOutputStream(file);
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        if (file == null) {
            throw new MessagingException("Body has no content");
        }
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new MessagingException("Unable to open body", e);
        }
    }

    public String getEncoding() {
        return encoding;
    }

    public void setContentTransferEncoding(String contentTransferEncoding) throws MessagingException {
        this.encoding = contentTransferEncoding;
    }

    @Override
    public void setTransferEncoding(String transferEncoding) throws MessagingException {
        setContentTransferEncoding(transferEncoding);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        InputStream in = getInputStream();
        try {
            IOUtils.copy(in, out);
        } finally {
            in.close();
        }
    }
}
