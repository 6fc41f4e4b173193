/*
 * Reads one numbered line from a source that getReader opens, moving forward only. A request for a
 * line before the current one closes and reopens the reader, while one at or after it keeps
 * reading. Lines count from 1, and reading past the end gives null. Without a tracker the reader
 * is closed after each call; with one it stays open and the tracker is told.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;

public abstract class LineReader implements LineSource {

    public BufferedReader reader = null;
    public String line = null;
    public int lineNumber = 0;
    public ErrorDetails config;

    public LineReader(ErrorDetails config) {
        super();
        if (config == null) {
            throw new IllegalArgumentException("Compiler configuration must not be null!");
        }
        this.config = config;
    }

    @Override
    public void cleanup() {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) { /* noop */ }
        }
        reader = null;
        line = null;
        lineNumber = 0;
    }

    @Override
    public String readLineAt(int ln, ResourceTracker tracker) {
        if (reader != null && (lineNumber > ln)) {
            cleanup();
        }
        if (reader == null) {
            try {
                reader = new BufferedReader(getReader());
            } catch (Exception e) { /* noop */ }
            lineNumber = 0;
        }
        if (reader != null) {
            while (lineNumber < ln) {
                try {
                    line = reader.readLine();
                } catch (IOException ex) {
                    cleanup();
                    break;
                }
                ++lineNumber;
            }
            if (tracker == null) {
                String ret = line;
                cleanup();
                return ret;
            } else {
                tracker.register(this);
            }
        }
        return line;
    }
}
