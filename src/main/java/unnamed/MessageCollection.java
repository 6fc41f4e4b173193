package unnamed;

import com.belroria.blue.activity.MessageReference;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The messages an account's new-mail notification stands for: the newest ones in full, and
 * references to the older ones that were dropped from memory (or restored from storage).
 */
public class MessageCollection {
    /** How many full messages are kept before the oldest becomes a reference. */
    public static final int MAX_MESSAGES = 5;

    public final String accountUuid;
    public Integer unreadBeforeNotification;
    /** Unread messages counted before the notification that this collection does not hold. */
    public int additionalCount;
    public final LinkedList<MessageItem> messages = new LinkedList<>();
    public final LinkedList<MessageReference> references = new LinkedList<>();

    public MessageCollection(String accountUuid, Integer unreadBeforeNotification) {
        this.accountUuid = accountUuid;
        this.unreadBeforeNotification = unreadBeforeNotification;
        this.additionalCount = unreadBeforeNotification != null ? unreadBeforeNotification : 0;
    }

    /** The full messages, newest first. */
    public LinkedList<MessageItem> getMessages() {
        return messages;
    }

    /** The dropped messages, newest first. */
    public LinkedList<MessageReference> getReferences() {
        return references;
    }

    /** References to all messages, the full ones first. */
    public List<MessageReference> getMessageReferences() {
        List<MessageReference> all = new ArrayList<>(messages.size() + references.size());
        for (MessageItem message : messages) {
            all.add(toReference(message));
        }
        all.addAll(references);
        return all;
    }

    public ArrayList<MessageReference> getAllReferences() {
        return new ArrayList<>(getMessageReferences());
    }

    /** How many messages the collection holds, full ones and references. */
    public int getMessageCount() {
        return messages.size() + references.size();
    }

    /** The reference also carries the message's id, by which an action restores the message. */
    public MessageReference toReference(MessageItem message) {
        MessageReference reference = new MessageReference(accountUuid, null, message.getUid());
        reference.messageId = StringIdTable.instance.getOrAssignId(message.getUid());
        return reference;
    }

    /** Adds the message as the newest; past MAX_MESSAGES the oldest full one becomes a reference. */
    public void add(MessageItem message) {
        messages.addFirst(message);
        while (messages.size() > MAX_MESSAGES) {
            references.addFirst(toReference(messages.removeLast()));
        }
    }

    public boolean contains(String uid) {
        for (MessageItem message : messages) {
            if (uid != null && uid.equals(message.getUid())) {
                return true;
            }
        }
        for (MessageReference reference : references) {
            if (uid != null && uid.equals(reference.uid)) {
                return true;
            }
        }
        return false;
    }

    /** Removes every entry with this uid; true when one was found. */
    public boolean remove(String uid) {
        boolean removed = false;
        for (java.util.Iterator<MessageItem> it = messages.iterator(); it.hasNext(); ) {
            if (uid != null && uid.equals(it.next().getUid())) {
                it.remove();
                removed = true;
            }
        }
        for (java.util.Iterator<MessageReference> it = references.iterator(); it.hasNext(); ) {
            if (uid != null && uid.equals(it.next().uid)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}
