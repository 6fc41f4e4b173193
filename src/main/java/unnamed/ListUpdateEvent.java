package unnamed;

/**
 * Posted on the event bus when an item of a list view changes: what happened (created, updated,
 * deleted) and the item.
 */
public class ListUpdateEvent {
    public final ChangeType changeType;
    public final Object item;

    public ListUpdateEvent(ChangeType changeType, Object item) {
        this.changeType = changeType;
        this.item = item;
    }

    public ChangeType getChangeType() {
        return changeType;
    }

    public Object getItem() {
        return item;
    }
}
