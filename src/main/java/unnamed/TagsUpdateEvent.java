package unnamed;

/**
 * Posted on the event bus when the tags of the open conversation were edited: the new tags as
 * the tag editor returned them.
 */
public class TagsUpdateEvent {
    public final String value;

    public TagsUpdateEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
