package unnamed;

import android.app.Activity;

import java.util.List;

/**
 * Account jobs that shared code asks the host to carry out.
 */
public interface AccountCallbacks {

    void syncAccounts();

    List<AccountEntry> getAccountList();

    void removeAccount(String accountId);

    void checkAccountStatus(String accountId, Activity activity);

    void restoreAccount(String accountId);

    void openMessageList(String accountId, Activity activity);
}
