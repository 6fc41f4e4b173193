package unnamed;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Who is typing a reply, per account: for a conversation key, the address of the contact typing
 * and since when (milliseconds). An entry goes when the contact stops typing.
 */
public class TypingTracker {

    public static final Map<String, TypingTracker> instances = new HashMap<String, TypingTracker>();

    public final String accountUuid;
    public final Map<String, Map.Entry<String, Long>> entries = new HashMap<String, Map.Entry<String, Long>>();

    public TypingTracker(String accountUuid) {
        this.accountUuid = accountUuid;
    }

    public static synchronized TypingTracker getInstance(String accountUuid) {
        TypingTracker tracker = instances.get(accountUuid);
        if (tracker == null) {
            tracker = new TypingTracker(accountUuid);
            instances.put(accountUuid, tracker);
        }
        return tracker;
    }

    /**
     * The typing contact's address (key) and start time (value), or null when nobody types.
     */
    public synchronized Map.Entry<String, Long> getEntry(String key) {
        return entries.get(key);
    }

    public synchronized void setTyping(String key, String email) {
        entries.put(key, new AbstractMap.SimpleImmutableEntry<String, Long>(email, System.currentTimeMillis()));
    }

    public synchronized void clearTyping(String key) {
        entries.remove(key);
    }
}
