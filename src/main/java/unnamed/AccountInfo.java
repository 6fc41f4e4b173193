package unnamed;

import java.io.Serializable;

/**
 * An account as a contacts screen offers it for choice: its id and the name shown for it.
 */
public class AccountInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    public final String accountId;
    public final String accountName;

    public AccountInfo(String accountId, String accountName) {
        this.accountId = accountId;
        this.accountName = accountName;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    @Override
    public String toString() {
        return accountName;
    }
}
