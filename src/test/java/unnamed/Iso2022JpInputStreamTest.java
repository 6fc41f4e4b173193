package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.MalformedInputException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Iso2022JpInputStreamTest {

    private static byte[] convert(byte[] in) throws IOException {
        Iso2022JpInputStream stream = new Iso2022JpInputStream(new ByteArrayInputStream(in));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b = stream.read(); b != -1; b = stream.read()) {
            out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void kanjiKanaAndAsciiComeOutAsShiftJis() throws Exception {
        // Odd and even rows, second bytes below and above 0x60, and a row above 0x5E.
        String text = "Re: \u4e9c\u3042\u3000\u5b57\u7199 ok";
        byte[] sjis = convert(text.getBytes("ISO-2022-JP"));
        assertEquals(text, new String(sjis, "Shift_JIS"));
    }

    @Test
    public void halfWidthKatakanaMovesToTheHighRange() throws Exception {
        byte[] in = {0x1b, 0x28, 0x49, 0x31, 0x1b, 0x28, 0x4a, 0x31};
        assertArrayEquals(new byte[] {(byte) 0xb1, 0x31}, convert(in));
    }

    @Test
    public void lineBreakReturnsToAscii() throws Exception {
        byte[] in = {0x1b, 0x24, 0x42, 0x30, 0x21, 0x0a, 0x41, 0x42};
        assertArrayEquals(new byte[] {(byte) 0x88, (byte) 0x9f, 0x0a, 0x41, 0x42}, convert(in));
    }

    @Test
    public void unknownEscapesAndBrokenPairsAreRejected() throws Exception {
        byte[][] bad = {
            {0x1b, 0x28, 0x5a, 0x41},
            {0x1b, 0x24, 0x41, 0x41},
            {0x1b, 0x2e, 0x41},
            {0x1b, 0x24, 0x42, 0x30, 0x0a},
        };
        for (byte[] in : bad) {
            try {
                convert(in);
                fail("accepted " + java.util.Arrays.toString(in));
            } catch (MalformedInputException expected) {
            }
        }
    }
}
