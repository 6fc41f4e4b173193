package unnamed;

import java.util.List;

/**
 * Archives one account and folder group of a list: the messages move to the account's archive
 * folder. Notifications of the messages are cancelled when asked.
 */
public class ProcessListFlagsCallback implements MailController.SyncCallback {
    public final MailController controller;
    public final boolean ignoreTop;
    public final boolean cancelNotifications;
    public final boolean setGlobal;

    public ProcessListFlagsCallback(MailController controller, boolean ignoreTop, boolean cancelNotifications, boolean setGlobal) {
        this.controller = controller;
        this.ignoreTop = ignoreTop;
        this.cancelNotifications = cancelNotifications;
        this.setGlobal = setGlobal;
    }

    @Override
    public void accept(MailAccount account, MailFolder folder, List<MessageItem> messages) {
        controller.moveMessagesToFolder(account, folder.getName(), messages, account.getArchiveFolderName(),
                ignoreTop, true, cancelNotifications, setGlobal);
    }
}
