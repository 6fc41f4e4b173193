package unnamed;

/**
 * A folder of an account's store.
 */
public abstract class MailFolder {
    public final AbstractAccount account;

    public MailFolder(AbstractAccount account) {
        this.account = account;
    }

    public AbstractAccount getAccount() {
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
