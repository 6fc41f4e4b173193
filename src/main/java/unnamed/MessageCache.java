package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.belroria.blue.activity.MessageReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remembers, per account number, the messages that its new-mail notification shows, so that the
 * notification can be rebuilt and cleared. persist writes the references to preferences, and a
 * new instance reads them back.
 */
public class MessageCache {
    public static final String PREFERENCES_NAME = "notification_messages";
    public static MessageCache instance;

    public final SharedPreferences preferences;
    public final Map<Integer, MessageCollection> collections = new HashMap<>();

    public MessageCache(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        load();
    }

    public static synchronized MessageCache getInstance(Context context) {
        if (instance == null) {
            instance = new MessageCache(context.getApplicationContext());
        }
        return instance;
    }

    /** The account's collection, made when missing; a given unread count replaces the stored one. */
    public synchronized MessageCollection getMessages(MailAccount account, Integer unreadCount) {
        MessageCollection collection = collections.get(account.getAccountNumber());
        if (collection == null) {
            collection = new MessageCollection(account.getUuid(), unreadCount);
            collections.put(account.getAccountNumber(), collection);
        } else if (unreadCount != null) {
            collection.unreadBeforeNotification = unreadCount;
        }
        return collection;
    }

    /** The account's collection, or null when it has none. */
    public synchronized MessageCollection getCollection(int accountNumber, Integer unreadCount) {
        MessageCollection collection = collections.get(accountNumber);
        if (collection != null && unreadCount != null) {
            collection.unreadBeforeNotification = unreadCount;
        }
        return collection;
    }

    public synchronized boolean containsMessage(MailAccount account, MessageItem message) {
        MessageCollection collection = collections.get(account.getAccountNumber());
        return collection != null && collection.contains(message.getUid());
    }

    public synchronized void addMessage(MailAccount account, MessageItem message) {
        getMessages(account, null).add(message);
    }

    public synchronized void removeMessage(MailAccount account, MessageReference reference) {
        MessageCollection collection = collections.get(account.getAccountNumber());
        if (collection != null) {
            collection.remove(reference.uid);
        }
    }

    /** Forgets the account's messages, in memory and in storage. */
    public synchronized void clear(int accountNumber) {
        collections.remove(accountNumber);
        preferences.edit().remove(key(accountNumber)).apply();
    }

    /** Writes every collection as lines of "accountUuid TAB folder TAB uid". */
    public synchronized void persist() {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<Integer, MessageCollection> entry : collections.entrySet()) {
            StringBuilder value = new StringBuilder();
            List<MessageReference> references = entry.getValue().getMessageReferences();
            for (MessageReference reference : references) {
                value.append(reference.accountUuid).append('\t')
                        .append(reference.folderName == null ? "" : reference.folderName).append('\t')
                        .append(reference.uid).append('\n');
            }
            editor.putString(key(entry.getKey()), value.toString());
        }
        editor.apply();
    }

    public final void load() {
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (!entry.getKey().startsWith("account_") || !(entry.getValue() instanceof String)) {
                continue;
            }
            int accountNumber;
            try {
                accountNumber = Integer.parseInt(entry.getKey().substring("account_".length()));
            } catch (NumberFormatException e) {
                continue;
            }
            MessageCollection collection = null;
            for (String line : ((String) entry.getValue()).split("\n")) {
                String[] fields = line.split("\t", -1);
                if (fields.length != 3) {
                    continue;
                }
                if (collection == null) {
                    collection = new MessageCollection(fields[0], null);
                    collections.put(accountNumber, collection);
                }
                collection.references.add(new MessageReference(fields[0], fields[1].isEmpty() ? null : fields[1], fields[2]));
            }
        }
    }

    public static String key(int accountNumber) {
        return "account_" + accountNumber;
    }
}
