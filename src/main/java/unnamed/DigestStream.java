package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * Skipped bytes are read rather than jumped over, so they still pass through the digest.
 */
public class DigestStream extends DigestInputStream implements Checksummable {

    public DigestStream(InputStream input, MessageDigest digest) {

        super(input, digest);
    }

    @Deprecated
    @Override
    public final boolean isChecksummed() {

        // A non-Checksummable wrapped stream reports false.
        if (in instanceof Checksummable) {

            return ((Checksummable)in).isChecksummed();
        }

        return false;
    }

    @Override
    public final long skip(long n) throws IOException {

        // Non-positive n is returned unchanged, so skip(-5) yields -5.
        if (n <= 0) {

            return n;
        }

        int size = (int)Math.min(2048, n);
        byte[] skipBuffer = new byte[size];

        long remaining = n;

        while (remaining > 0) {

            int count = (int)Math.min(remaining, size);
            int nr = read(skipBuffer, 0, count);

            if (nr == -1) {

                // End of stream before any byte gives -1. Otherwise it gives the count skipped.
                // For example, n=5000 with 3000 bytes left returns 3000.
                return ((remaining == n) ? -1 : (n - remaining));
            }

            remaining -= nr;
        }

        return n;
    }
}
