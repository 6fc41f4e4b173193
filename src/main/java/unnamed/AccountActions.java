package unnamed;

import android.app.Activity;

import com.belroria.blue.BluePreferences;

/**
 * What the account list does with an account. The app may put its own in implementation; by
 * default an account's calendar, contacts and tasks web data are cleared and the account is removed
 * from the app's preferences.
 */
public abstract class AccountActions {

    public static AccountActions implementation = new AccountActions() {
        @Override
        public void removeAccount(String accountId, Activity activity) {
            BluePreferences preferences = BluePreferences.getPreferences(activity != null ? activity : AppContext.getContext());
            MailAccount account = preferences.getAccount(accountId);
            if (account != null) {
                DataCleaner.getInstance().clearAll(activity != null ? activity : AppContext.getContext(), account);
                preferences.deleteAccount(account);
            }
        }
    };

    /**
     * Removes the account with the given id (its uuid). activity may be null.
     */
    public abstract void removeAccount(String accountId, Activity activity);
}
