/*
 * Gives the LineReader base a reader over the URL's stream, decoded with config's encoding. Each
 * getReader call opens a new connection stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public class UrlStreamSource extends LineReader {
    public URL url;

    public UrlStreamSource(URL url, ErrorDetails details) {
        super(details);
        this.url = url;
    }

    @Override
    public Reader getReader() throws IOException {
        return new InputStreamReader(url.openStream(), config.getEncoding());
    }
}
