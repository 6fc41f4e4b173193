package unnamed;

/**
 * What a screen showing an encrypted or signed message implements to hear about PGP work.
 */
public final class PgpSupport {

    public PgpSupport() {
    }

    public interface Callback {
        /**
         * Decryption or signature checking is done; the data holds its result.
         */
        void onPgpDataLoaded(PgpData pgpData);
    }
}
