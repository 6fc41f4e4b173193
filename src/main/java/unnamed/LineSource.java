package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * A source whose text can be opened as a reader and read line by line.
 */
public interface LineSource {
    Reader getReader() throws IOException;

    String readLineAt(int lineNumber, ResourceTracker tracker);

    void cleanup();
}
