package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtils2Test {

    @Test
    public void joinSkipsNullsWithoutDoubleSeparators() {
        assertEquals("a,b,3", StringUtils2.join(new Object[] {null, "a", null, "b", 3}, ','));
        assertEquals("", StringUtils2.join(new Object[] {null}, ','));
        assertEquals("", StringUtils2.join(new Object[0], ','));
        assertNull(StringUtils2.join(null, ','));
    }

    @Test
    public void base64RoundTrip() {
        assertEquals("dXNlckBleGFtcGxlLmNvbQ==", StringUtils2.encodeString("user@example.com"));
        assertEquals("user@example.com", StringUtils2.decodeString("dXNlckBleGFtcGxlLmNvbQ=="));
        assertNull(StringUtils2.encodeString(null));
        assertNull(StringUtils2.decodeString(null));
    }

    @Test
    public void containsIgnoresNullElements() {
        assertTrue(StringUtils2.contains(new Object[] {null, "imap"}, "imap"));
        assertFalse(StringUtils2.contains(new Object[] {null, "imap"}, null));
    }
}
