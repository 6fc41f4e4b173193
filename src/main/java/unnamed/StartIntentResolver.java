/*
 * Chooses the Intent that opens the app at launch and starts the add-account or upgrade screens
 * when needed. resolveStartIntent tries candidates in order: a one-shot static pending intent, the
 * unified inbox or the last-used account, the only account, the unified inbox when there are
 * several, and finally the add-account screen. buildIntent turns each candidate account into an
 * inbox message-list intent. launchStartup separately decides between account setup, upgrade and
 * marking initialization complete.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.UpgradeActivity;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.webview.AddAccountComponent;

public class StartIntentResolver {

    /**
     * Static, so it is shared by every instance; setPendingIntent stores it and resolveStartIntent
     * consumes it once.
     */
    public static Intent pendingIntent = null;

    public final Context context;
    public boolean upgradePending = false;

    public StartIntentResolver(Context context) {
        this.context = context;
    }

    /**
     * Returns null for a null account, which lets resolveStartIntent move on to its next
     * candidate.
     */
    public final Intent buildIntent(BaseAccount aAccount) {

        Intent intent = null;

        if (aAccount != null) {

            // Any non-null account passed here, including the unified inbox account, must be a
            // MailAccount at runtime or this cast throws ClassCastException.
            MailAccount mailAccount = (MailAccount) aAccount;
            LocalSearch search = new LocalSearch(mailAccount.getUuid());
            search.addAccountUuid(mailAccount.getUuid());
            search.setAccountEmail(mailAccount.getEmail());
            // Limits the search to the account's inbox folder.
            search.addAllowedFolder(InfraUtils.getInboxFolderId(mailAccount));
            intent = MessageList.createSearchIntent(context, search, false, false, false, false);
        }

        return intent;
    }


    public Intent resolveStartIntent() {

        if (pendingIntent != null) {

            Intent intent = pendingIntent;
            // Cleared before returning, so a later call falls through to the account-based choice.
            pendingIntent = null;

            return intent;
        }

        Context appContext = context.getApplicationContext();

        BluePreferences preferences = BluePreferences.getPreferences(appContext);

        MailAccount[] accounts = preferences.getAccountArray();
        String lastId = Blue.getLastAccountUuid();

        String accountUuid = null;

        // With the unified-inbox option on and two accounts, this picks the sentinel
        // "unified_inbox"; with one account it uses the last-used uuid instead.
        if (Blue.isOpenUnifiedInbox() && accounts.length > 1) {
            accountUuid = "unified_inbox";
        }
        else if (!StringUtils.isEmpty(lastId)) {
            accountUuid = lastId;
        }

        BaseAccount account = null;

        if (!StringUtils.isEmpty(accountUuid)) {

            // The sentinel maps to the unified account; any other uuid is looked up, and a null
            // lookup makes buildIntent return null so the next fallback runs.
            account = "unified_inbox".equals(accountUuid) ?
                    InfraUtils.getUnifiedInboxAccount() : preferences.getAccount(accountUuid);

            Intent intent = buildIntent(account);

            if (intent != null) {

                return intent;
            }
        }

        // A single configured account is opened directly when the preferred choice yielded no
        // intent.
        if (accounts.length == 1) {

            account = accounts[0];

            Intent intent = buildIntent(account);

            if (intent != null) {

                return intent;
            }
        }

        if (accounts.length > 1) {

            account = InfraUtils.getUnifiedInboxAccount();

            Intent intent = buildIntent(account);

            if (intent != null) {

                return intent;
            }
        }

        // Fall back to the add-account screen
        return AddAccountComponent.createIntent(context);
    }

    public void launchStartup() {

        Context appContext = this.context.getApplicationContext();
        BluePreferences preferences = BluePreferences.getPreferences(appContext);

        MailAccount[] accounts = preferences.getAccountArray();

        // Check if we have any accounts
        if (accounts.length < 1 || preferences.getAvailableAccounts().size() == 0) {

            this.context.startActivity(new Intent(this.context, AddAccountComponent.class));

            if (upgradePending == true) {
                UpgradeActivity.startUpgrade(this.context);
            }
        } else {
            // Accounts exist, so an upgrade runs if databases are stale or the what's-new dialog
            // is required; otherwise initialization is marked complete.
            if (Blue.areDatabasesUpToDate() == false || Blue.getRequiresWhatsNewDialog()) {
                UpgradeActivity.startUpgrade(this.context);
            } else {
                Blue.setInitializationState(Blue.InitializationState.COMPLETE);
            }
        }
    }

    public void setUpgradePending(boolean aPending) {
        upgradePending = aPending;
    }

    public void setPendingIntent(Intent aIntent) {
        pendingIntent = aIntent;
    }
}
