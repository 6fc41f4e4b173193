package unnamed;

import java.util.List;

/**
 * Archives one account and folder group of messages: they move to the account's archive folder.
 * The flag marks a move made from the unified view.
 */
public class ProcessWithFlagCallback implements MailController.SyncCallback {
    public final MailController controller;
    public final boolean setGlobal;
    public final MessagingListener listener;

    public ProcessWithFlagCallback(MailController controller, boolean setGlobal, MessagingListener listener) {
        this.controller = controller;
        this.setGlobal = setGlobal;
        this.listener = listener;
    }

    @Override
    public void accept(MailAccount account, MailFolder folder, List<MessageItem> messages) {
        controller.moveMessagesToFolder(account, folder.getName(), messages, account.getArchiveFolderName(),
                false, true, true, setGlobal);
        if (listener != null) {
            for (MessageItem message : messages) {
                listener.onMessageUpdated(account, folder.getName(), message);
            }
        }
    }
}
