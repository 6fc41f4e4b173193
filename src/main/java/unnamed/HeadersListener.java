/*
 * Reacts to a listed batch of messages by scanning each item for the one whose uid equals
 * messageUid. When it is found, analytics are logged and the message goes to every listener the
 * owner returns for the registered listener, and the click is reported as handled. When
 * persistMessages is set, each scanned item is passed to markSeenIfNeeded before its uid is
 * checked.
 */
package unnamed;

import com.belroria.blue.infra.models.MessageListView;

/**
 * Looks for the message with the given uid among the listed items and passes it to the registered listeners
 */
public class HeadersListener extends ListEventListener {
    public final MailController owner;
    public final boolean persistMessages;
    public final MailAccount account;
    public final String messageUid;
    public final String sourceName;
    public final MessagingListener listener;
    public final String folderName;

    public HeadersListener(MailController owner, boolean persistMessages, MailAccount account, String messageUid, String sourceName, MessagingListener listener, String folderName) {
        this.owner = owner;
        this.persistMessages = persistMessages;
        this.account = account;
        this.messageUid = messageUid;
        this.sourceName = sourceName;
        this.listener = listener;
        this.folderName = folderName;
    }

    @Override
    public boolean onMessageClick(MessageListView message) {
        owner.logDefault("Headers Listener called");
        for (int i = 0; i < message.getInfraItemsLength(); i++) {
            // toLocalMessage may give null; the null check below keeps such items out of the uid
            // match, though markSeenIfNeeded still receives them.
            MessageItem msg = message.getInfraItem(i).toLocalMessage();

            if (persistMessages) {
                try {
                    owner.markSeenIfNeeded(account, msg);
                } catch (MessagingException me) {
                    //ignore
                }
            }

            if (msg != null && msg.getUid().equals(messageUid)) {
                AnalyticsLogger.logMessageLoadHeadersAdded(account, sourceName, messageUid);
                AnalyticsLogger.logMessageLoadDispatch(account, "HeadersListener", "headers", sourceName, messageUid);

                owner.logDefault("Headers Listener populate UI");

                for (MessagingListener l : owner.getListenersFor(listener)) {
                    l.onMessageMarkedUnread(account, folderName, messageUid, msg);
                }

                // Stops at the first match, so items after it are neither marked seen nor scanned.
                return true;
            }
        }
        return false;
    }
}
