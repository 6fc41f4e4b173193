package unnamed;

/**
 * The host's side of a contacts session: the object the session holder keeps once the session
 * has been set up.
 */
public interface Session {
}
