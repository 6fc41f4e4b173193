package unnamed;

/**
 * The order of message rows: the base cursor order, with the choice of putting flagged messages
 * first (FlaggedCursorComparator acts on it).
 */
public class MessageCursorComparator extends BaseCursorComparator {
    public boolean flaggedFirst;

    public void setFlaggedFirst(boolean flaggedFirst) {
        this.flaggedFirst = flaggedFirst;
    }
}
