package unnamed;

/**
 * Which server certificates a request accepts: those the system trusts, or, for a server the
 * user accepted by hand, also that server's own certificate.
 */
public enum TrustLevel {
    SYSTEM,
    USER_ACCEPTED
}
