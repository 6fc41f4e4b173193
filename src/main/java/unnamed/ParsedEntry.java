package unnamed;

/**
 * One entry of a recipient text as EntryParser splits it: the display name, the address and the
 * comment in parentheses (name and comment may be null).
 */
public class ParsedEntry {
    public final String name;
    public final String address;
    public final String comment;

    public ParsedEntry(String name, String address, String comment) {
        this.name = name;
        this.address = address;
        this.comment = comment;
    }
}
