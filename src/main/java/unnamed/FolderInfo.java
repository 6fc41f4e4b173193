package unnamed;

/**
 * A folder the message list shows: its name and whether it is one of the account's special
 * folders (inbox, sent, drafts, ...).
 */
public class FolderInfo {
    public String name;
    public boolean isSpecial;
}
