/*
 * Reader contract with lookahead: peek returns the next JsonToken, and other methods read tokens
 * or lines, skip, reset or close.
 */
package unnamed;

import java.io.IOException;

public interface PeekableReader {
    boolean hasNext() throws IOException;

    boolean isAtEnd() throws IOException;

    void advance() throws IOException;

    JsonToken peek() throws IOException;

    String readToken() throws IOException;

    String readLine() throws IOException;

    void close() throws IOException;

    void skipLine() throws IOException;

    void reset() throws IOException;
}
