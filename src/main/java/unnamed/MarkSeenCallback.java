package unnamed;

import java.util.List;

/**
 * Marks one account and folder group of messages as seen, in the background.
 */
public class MarkSeenCallback implements MailController.SyncCallback {
    public final MailController controller;
    public final boolean setGlobal;
    public final boolean cancelNotifications;
    public final boolean forceUnified;

    public MarkSeenCallback(MailController controller, boolean setGlobal, boolean cancelNotifications, boolean forceUnified) {
        this.controller = controller;
        this.setGlobal = setGlobal;
        this.cancelNotifications = cancelNotifications;
        this.forceUnified = forceUnified;
    }

    @Override
    public void accept(MailAccount account, MailFolder folder, List<MessageItem> messages) {
        controller.runInBackground(() -> MailController.runMarkSeen(controller, account, messages));
    }
}
