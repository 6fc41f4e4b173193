package unnamed;

/**
 * A folder of an account's store.
 */
public abstract class FetchMode {
    public final FolderBase account;

    public FetchMode(FolderBase account) {
        this.account = account;
    }

    public FolderBase getAccount() {
        return account;
    }

    public abstract String getName();

    @Override
    public String toString() {
        return getName();
    }
}
