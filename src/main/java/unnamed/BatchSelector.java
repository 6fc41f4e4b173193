package unnamed;

import java.util.List;

/**
 * Runs the list's "done" action (a swipe, the bar's done button) on a batch of messages: they are
 * archived, one by one or as their conversations. Undo moves them back (the fragment's undoItem).
 */
public class BatchSelector {
    public final MailController controller;

    public BatchSelector(MailController controller) {
        this.controller = controller;
    }

    /**
     * The messages stand for their conversations. With conversations off the batch is archived
     * message by message; otherwise each account and folder group is archived as conversations
     * (a clustered conversation moves as a whole thread) and its notifications are cancelled.
     * Threaded or not, the move goes through the messages' own accounts (no unified lookup).
     */
    public void applyToThreads(List<MessageItem> messages, boolean groupConversations, boolean conversations, boolean threaded) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        if (!conversations) {
            applyToMessages(messages);
            return;
        }
        controller.processListFlags(messages, !groupConversations, true, false);
    }

    /** Archives exactly the given messages. */
    public void applyToMessages(List<MessageItem> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        controller.processWithFlag(messages, null);
    }
}
