package unnamed;

/**
 * A stream that can tell whether the data read through it is accounted for: wrappers ask the
 * stream they wrap, and a stream that cannot tell cheaply answers false.
 */
public interface Checksummable {

    /**
     * @deprecated kept for the streams that still ask it; false when unknown.
     */
    @Deprecated
    boolean isChecksummed();
}
