package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.Reader;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LineReaderTest {

    static class TextLines extends LineReader {
        int opened;

        TextLines() {
            super(new ErrorDetails());
        }

        @Override
        public Reader getReader() {
            opened++;
            return new StringReader("one\ntwo\nthree\n");
        }
    }

    @Test
    public void readsForwardAndReopensForEarlierLines() {
        TextLines source = new TextLines();
        ResourceTracker tracker = new ResourceTracker();
        assertEquals("two", source.readLineAt(2, tracker));
        assertEquals("three", source.readLineAt(3, tracker));
        assertEquals(1, source.opened);
        assertEquals("one", source.readLineAt(1, tracker));
        assertEquals(2, source.opened);
        assertNull(source.readLineAt(5, tracker));
        assertTrue(tracker.pending.contains(source));
        tracker.release();
        assertNull(source.reader);
    }

    @Test
    public void withoutATrackerEachReadStartsOver() {
        TextLines source = new TextLines();
        assertEquals("three", source.readLineAt(3, null));
        assertEquals("three", source.readLineAt(3, null));
        assertEquals(2, source.opened);
        assertNull(source.reader);
    }

    @Test(expected = IllegalArgumentException.class)
    public void needsAConfiguration() {
        new LineReader(null) {
            @Override
            public Reader getReader() {
                return null;
            }
        };
    }
}
