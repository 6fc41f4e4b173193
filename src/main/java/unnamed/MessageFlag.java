package unnamed;

/**
 * Flags a message can carry. The X_ ones are local states, never sent to a server.
 */
public enum MessageFlag {
    DELETED,
    SEEN,
    ANSWERED,
    FLAGGED,
    FORWARDED,
    X_DOWNLOADED_FULL,
    X_DOWNLOADED_PARTIAL
}
