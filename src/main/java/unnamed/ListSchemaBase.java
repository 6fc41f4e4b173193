package unnamed;

import java.util.List;

/**
 * How a message's repeated fields, found by their offset in the message object, are made
 * immutable, merged and made modifiable.
 */
public abstract class ListSchemaBase {
    public final SchemaInfo messageInfo;

    /** messageInfo is the message kind the schema serves, or null for any message. */
    public ListSchemaBase(SchemaInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    public abstract void makeImmutableListAt(Object message, long offset);

    public abstract <L> void mergeListsAt(Object msg, Object otherMsg, long offset);

    public abstract <L> List<L> mutableListAt(Object message, long offset);
}
