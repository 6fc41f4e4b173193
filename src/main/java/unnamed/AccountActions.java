package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.belroria.blue.BluePreferences;

/**
 * What the account list does with an account. The app may put its own in implementation; by
 * default an account's calendar, contacts and tasks web data are cleared and the account is removed
 * from the engine, and with it from the app's preferences.
 */
public abstract class AccountActions {

    public static AccountActions implementation = new AccountActions() {
        @Override
        public void removeAccount(String accountId, Activity activity) {
            BluePreferences preferences = BluePreferences.getPreferences(activity != null ? activity : AppContext.getContext());
            MailAccount account = preferences.getAccount(accountId);
            if (account != null) {
                DataCleaner.getInstance().clearAll(activity != null ? activity : AppContext.getContext(), account);
                // The engine answers and then lists the accounts without it, which removes it from
                // the preferences (JsBridge2.ACCOUNT_UPDATE_LIST_EVENT).
                String infraAccountId = account.getInfraAccountId();
                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> InfraBridge.deleteAccount(infraAccountId));
            }
        }
    };

    /**
     * Removes the account with the given id (its uuid). activity may be null.
     */
    public abstract void removeAccount(String accountId, Activity activity);
}
