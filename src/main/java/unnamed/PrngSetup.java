package unnamed;

import java.security.SecureRandom;

/**
 * Readies the platform's secure random generator before the first connection needs it: creating
 * and seeding it the first time is slow, so startup does it on a pool thread.
 */
public class PrngSetup {

    public static volatile boolean initialized;

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        SecureRandom random = new SecureRandom();
        random.nextBytes(new byte[32]);
        initialized = true;
    }
}
