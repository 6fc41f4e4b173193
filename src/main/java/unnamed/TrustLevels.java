package unnamed;

/**
 * The trust levels requests start with.
 */
public final class TrustLevels {

    public static final TrustLevel DEFAULT = TrustLevel.SYSTEM;
}
