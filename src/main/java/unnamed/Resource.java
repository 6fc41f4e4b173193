package unnamed;

/**
 * A loaded resource that a transformation works on, such as a decoded bitmap. Whoever replaces it
 * with another recycles it so that its memory can be used again.
 *
 * @param <Z> The type of the resource.
 */
public interface Resource<Z> {
    /** The resource itself. */
    Z get();

    /** Its size in bytes. */
    int getSize();

    /** Frees the resource or hands it back to a pool; it must not be used afterwards. */
    void recycle();
}
