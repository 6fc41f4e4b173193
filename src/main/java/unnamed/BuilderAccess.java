package unnamed;

/**
 * Passed to builders whose constructor is meant for their factory method only; it carries nothing.
 */
public final class BuilderAccess {
    private BuilderAccess() {
    }
}
