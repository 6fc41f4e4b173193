package unnamed;

/**
 * One condition of a local search filter: a kind of message property and the value it must have
 * (empty for kinds that need none, such as unread).
 */
public class FilterCondition {
    public enum Kind {
        UNREAD,
        FLAGGED
    }

    public Kind kind;
    public String value;

    public void setCriteria(Kind kind, String value) {
        this.kind = kind;
        this.value = value;
    }
}
