package unnamed;

import com.belroria.blue.BluePreferences;

/**
 * Starts the calendar sync of an account: the bridge syncs the account's calendars off the main
 * thread. The account's sync state comes back later through CalendarWebController's
 * handleAccountStatus.
 */
public final class CalendarSync {

    public CalendarSync() {
    }

    /**
     * Asks the bridge to sync the calendars of the account with the given uuid. onDone (may be
     * null) runs on the background thread once the bridge has answered; an unknown account starts
     * nothing.
     */
    public static void start(final String accountUuid, final int userRegAccountId, final Runnable onDone) {
        AsyncTasks.runInBackground(() -> {
            MailAccount account = BluePreferences.getInstance().getAccount(accountUuid);
            if (account == null || account.isAccountRemoved()) {
                return;
            }
            Logger2.log("calendar sync start: user " + userRegAccountId);
            InfraBridge.syncCalendarAccount(account.getInfraAccountId());
            if (onDone != null) {
                onDone.run();
            }
        });
    }
}
