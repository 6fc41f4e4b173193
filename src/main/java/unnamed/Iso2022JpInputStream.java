/*
 * Decodes an ISO-2022-JP byte stream into Shift_JIS bytes, handing out one byte per read call.
 * Escape sequences switch the current mode, which persists across calls, and a line feed or
 * carriage return resets it to ASCII. In JIS X 0208 mode each two-byte character becomes a
 * Shift_JIS pair whose second byte is kept in pendingByte and returned by the following read.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.MalformedInputException;

/**
 * Converts an ISO-2022-JP byte stream to Shift_JIS bytes.
 */
public class Iso2022JpInputStream extends InputStream
{
    public enum CharsetMode
    {
        ASCII, JISX0201, JISX0208
    }


    public InputStream source;
    public CharsetMode mode = CharsetMode.ASCII;
    /**
     * Set when the second byte of a pair is waiting; read returns it before touching the source.
     */
    public boolean hasPendingByte = false;
    public int pendingByte;


    public Iso2022JpInputStream(InputStream source)
    {
        this.source = source;
    }


    @Override
    public void close() throws IOException
    {
        source.close();
    }


    @Override
    public int read() throws IOException
    {
        if (hasPendingByte)
        {
            hasPendingByte = false;
            return pendingByte;
        }

        // Several escape sequences in a row are all consumed; an unknown or cut-off sequence,
        // including one ended by end of stream, throws MalformedInputException.
        int b1 = source.read();

        // Catch ESC + X control code.
        while (b1 == 0x1b)
        {
            // ESC
            int b2 = source.read();
            if (b2 == 0x28)
            {
                // (
                int b3 = source.read();
                if (b3 == 0x42 /* B */ || b3 == 0x4a /* J */)
                {
                    mode = CharsetMode.ASCII;
                }
                else if (b3 == 0x49 /* I */)
                {
                    mode = CharsetMode.JISX0201;
                }
                else
                {
                    throw new MalformedInputException(0);
                }
            }
            else if (b2 == 0x24)
            {
                // $
                int b3 = source.read();
                if (b3 == 0x40 /* @ */ || b3 == 0x42 /* B */)
                {
                    mode = CharsetMode.JISX0208;
                }
                else
                {
                    throw new MalformedInputException(0);
                }
            }
            else
            {
                throw new MalformedInputException(0);
            }

            b1 = source.read();
        }

        if (b1 == 0x0a || b1 == 0x0d)
        {
            mode = CharsetMode.ASCII;
        }

        // Only printable bytes are remapped; other bytes, including -1 at end of stream, pass
        // through unchanged.
        if (b1 >= 0x21 && b1 < 0x7f)
        {
            switch (mode)
            {
                case ASCII:
                    break;
                case JISX0201:
                    // Bytes 0x21 to 0x7E move up to 0xA1 to 0xFE.
                    b1 += 0x80;
                    break;
                case JISX0208:
                    int b2 = source.read();
                    if (b2 < 0x21 || b2 >= 0x7f)
                    {
                        throw new MalformedInputException(0);
                    }
                    int JISX0208_1_BASE = 0x70;
                    int JISX0208_2_BASE = 0xb0;
                    // Traces: 0x30 0x21 gives 0x31/2 + 0x70 = 0x88 and, b1 even, 0x21 + 0x7E =
                    // 0x9F; 0x21 0x21 gives 0x81 and, b1 odd with b2 below 0x60, 0x21 + 0x1F =
                    // 0x40.
                    int mappeds1 = ((b1 + 1) / 2) + (b1 < 0x5f ? JISX0208_1_BASE : JISX0208_2_BASE);
                    int mappeds2 = b2 + ((b1 % 2) == 0 ? 0x7e : (b2 < 0x60 ? 0x1f : 0x20));
                    b1 = mappeds1;
                    pendingByte = mappeds2;
                    hasPendingByte = true;
                    break;
                default:
                    throw new RuntimeException();
            }
        }

        return b1;
    }
}
