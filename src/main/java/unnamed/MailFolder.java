package unnamed;

/**
 * A folder of an account's store.
 */
public abstract class MailFolder {
    public final FolderBase account;

    public MailFolder(FolderBase account) {
        this.account = account;
    }

    public FolderBase getAccount() {
        return account;
    }

    public abstract String getName();

    /** The folder's numeric id, as StringIdTable assigned it; -1 when it has none. */
    public abstract long getId();

    /** The folder's name on the server. */
    public String getRemoteName() {
        return getName();
    }

    @Override
    public String toString() {
        return getName();
    }
}
