package unnamed;

/**
 * Says whether the app's host is in a state to act on notices now (for example, a network is
 * connected); the message list asks before it shows one.
 */
public interface Notice {
    boolean isActive();
}
