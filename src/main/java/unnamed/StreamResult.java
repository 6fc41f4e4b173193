/*
 * Holds an input stream with its data source, content type and charset, all stored once in final
 * fields and read back through getters.
 */
package unnamed;

import java.io.InputStream;

public class StreamResult {
    public final DataSource source;
    public final String contentType;
    public final String charset;
    /**
     * The stream is stored as given; nothing here reads or closes it.
     */
    public final InputStream stream;

    public StreamResult(DataSource source, InputStream stream, String contentType, String charset) {
        this.source = source;
        this.stream = stream;
        this.contentType = contentType;
        this.charset = charset;
    }

    public InputStream getStream() {
        return stream;
    }

    public DataSource getSource() {
        return source;
    }

    public String getCharset() {
        return charset;
    }

    public String getContentType() {
        return contentType;
    }
}
