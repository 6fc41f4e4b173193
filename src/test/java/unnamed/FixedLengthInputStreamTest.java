package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FixedLengthInputStreamTest {

    private static FixedLengthInputStream over(String body, int length) {
        return new FixedLengthInputStream(new ByteArrayInputStream(body.getBytes()), length);
    }

    @Test
    public void readsStopAtTheLimit() throws Exception {
        FixedLengthInputStream in = over("0123456789", 4);
        byte[] buffer = new byte[10];
        assertEquals(3, in.read(buffer, 0, 3));
        assertEquals(1, in.available());
        assertEquals(1, in.read(buffer));
        assertEquals('3', buffer[0]);
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(buffer, 0, 10));
    }

    @Test
    public void skipNeverPassesTheLimit() throws Exception {
        FixedLengthInputStream in = over("0123456789", 5);
        assertEquals(2, in.skip(2));
        assertEquals(3, in.skip(100));
        assertEquals(0, in.available());
        assertEquals(-1, in.read());
    }

    @Test
    public void shortSourceEndsEarlyWithoutCountingTheEnd() throws Exception {
        FixedLengthInputStream in = over("ab", 5);
        assertEquals('a', in.read());
        assertEquals('b', in.read());
        assertEquals(-1, in.read());
        assertEquals(3, in.available());
    }
}
