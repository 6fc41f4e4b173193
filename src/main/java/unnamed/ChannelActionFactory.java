package unnamed;

import com.belroria.blue.BluePreferences;

/**
 * Makes the jobs that give an account a new notification channel after its new-mail settings
 * changed (a channel can't be changed once made).
 */
public class ChannelActionFactory {

    /**
     * Deletes the account's channel, moves the account to the next channel number, makes that
     * channel from the current settings and saves the account.
     */
    public class ChannelAction implements Runnable {
        public final MailAccount account;

        public ChannelAction(MailAccount account) {
            this.account = account;
        }

        @Override
        public void run() {
            AccountCacheManager.deleteChannel(AccountCacheManager.getChannelId(account));
            account.setEmailNotificationChannelId(account.getEmailNotificationChannelId() + 1);
            AccountCacheManager.getManager().createChannel(account);
            if (AppContext.getContext() != null) {
                account.save(BluePreferences.getPreferences(AppContext.getContext()));
            }
        }
    }
}
