package unnamed;

/**
 * Counts of an account or unified entry as they stand now, handed to the listeners when they
 * change.
 */
public class PendingChange {
    /** Unread messages; never negative. */
    public int unreadCount;
}
