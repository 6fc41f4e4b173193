package unnamed;

/**
 * NameProvider represents a mechanism to present a name for its implementors.
 */
public interface NameProvider {
    /**
     * Returns the name represented by this object.
     */
    public String getName();
}
