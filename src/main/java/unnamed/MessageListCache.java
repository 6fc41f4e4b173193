package unnamed;

import android.database.Cursor;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.infra.models.LinkedConversation;
import com.belroria.blue.infra.models.MessageListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

/**
 * Per-account cache of the current conversation's list view, with messages looked up by message id
 * or by conversation id.
 */
public class MessageListCache
{
   /**
    * Keyed by account uuid. getOrCreate adds an entry the first time a uuid is seen.
    */
   public static final Map<String, MessageListCache> instances = new ConcurrentHashMap<>();
   public final Map<String, InfraMessage> messagesById = new HashMap<>();
   public final Map<String, InfraMessage> latestByConvId = new HashMap<>();
   public final List<ListEventListener> listeners = new ArrayList<>();
   private final List<ListEventListener> waiters = new ArrayList<>();
   public final ConcurrentHashMap<Integer, ListEventListener> listenersById = new ConcurrentHashMap<>();
   public String convId;
   public MessageListView listView;

   public static InfraMessage findMessage(String id)
   {
      // Returns the first hit in map iteration order, so for an id present in several accounts
      // the winner isn't fixed.
      for (MessageListCache cache : instances.values())
      {
         InfraMessage result = cache.findMessageById(id);
         if (result != null)
         {
            return result;
         }
      }

      return null;
   }

    public static MessageListCache getOrCreate(String accountUuid)
    {
        synchronized (instances)
        {
            if (!instances.containsKey(accountUuid))
                instances.put(accountUuid, new MessageListCache());

            return instances.get(accountUuid);
        }
    }

    /** The cache of the list view shown under the given ui context name, such as "default". */
    public static MessageListCache forName(String name)
    {
        return getOrCreate(name);
    }

    public static LocalStore.MessageRecord findLocalMessage(String id)
    {
        InfraMessage msg = findMessage(id);
        return msg == null ? null : msg.toLocalMessage();
    }

    public synchronized void addListener(ListEventListener listener)
    {
        listeners.add(listener);
    }

    public synchronized void putListener(int folderId, ListEventListener listener)
    {
        listenersById.put(folderId, listener);
        listeners.add(listener);
    }

    public synchronized void clearListeners()
    {
        listeners.clear();
        listenersById.clear();
    }

    public synchronized InfraMessage findMessageById(String id)
    {
        // A message id takes precedence over a conversation id when the same key is in both maps.
        InfraMessage fromDirect = messagesById.get(id);
        if (fromDirect != null)
            return fromDirect;

        return latestByConvId.get(id);
    }

    public synchronized LocalStore.MessageRecord findLocalMessageById(String id)
    {
        InfraMessage msg = findMessageById(id);
        return msg == null ? null : msg.toLocalMessage();
    }

    // if a view is already cached, it is returned.
    // else, blocks until a listener receives the view of the current conversation.
    public MessageListView awaitListView()
    {
        final Semaphore semaphore = new Semaphore(0);
        final MessageListView[] result = new MessageListView[1];

        // Checking and registering under the same lock as onListViewUpdated means an update can't
        // arrive between the null check and the registration and be missed.
        synchronized (this)
        {
            if (listView != null)
                return listView;

            ListEventListener waiter = new ListEventListener()
            {
                @Override
                public boolean onMessageClick(MessageListView listView)
                {
                    if (listView.convId.equals(convId))
                    {
                        result[0] = listView;
                        semaphore.release();
                        waiters.remove(this);
                        return true;
                    }

                    return false;
                }
            };
            waiters.add(waiter);
            listeners.add(waiter);
        }

        // No timeout. If interrupted, the interrupt status is restored and null is returned.
        try
        {
            semaphore.acquire(1);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }

        return result[0];
    }

    // no-op if the conversation is already the current one.
    public void switchConversation(String convId)
    {
        if (convId == null || convId.equals(this.convId))
            return;

        // State is cleared before opening, so awaitListView waits for the new conversation's view
        // rather than returning the old one.
        reset(convId);

        InfraBridge.openConversation(convId);
    }

    // opens the conversation that holds the message with the given infra id.
    public void requestMessage(String infraId)
    {
        switchConversation(InfraUtils.toConversationId(infraId));
    }

    // the stored form of a message of the requested conversation; waits for its list view first.
    public LocalStore.MessageRecord getLocalMessage(String uid)
    {
        awaitListView();
        return findLocalMessageById(InfraUtils.toInfraId(uid));
    }

    public synchronized void reset(String convId)
    {
        this.convId = convId;
        listView = null;
        messagesById.clear();
        latestByConvId.clear();
        listeners.retainAll(waiters);
        listenersById.clear();
    }

    public synchronized void onListViewUpdated(MessageListView listView)
    {
        // The first update adopts the view's conversation id when none is set.
        if (convId == null)
            convId = listView.convId;

        // This is read before this.listView is replaced, so it checks the previous view's ids; a
        // fresh or reset cache has none.
        boolean doFullRefresh = listView.items.length > 0 || (this.listView != null && this.listView.ids.length > 0);

        this.listView = listView;

        // map message id to its message
        for (InfraMessage message : listView.items)
            messagesById.put(message.id, message);

        // For example, with 3 items, items[2] is mapped as the latest for its convId. A view with
        // no items maps none.
        if (listView.items.length > 0)
        {
            InfraMessage item = listView.items[listView.items.length - 1];

            // map conv id to its last message
            latestByConvId.put(item.convId, item);
        }


        // map the tidbits of linked conversations as well
        for (LinkedConversation linked : listView.linkedConversations)
        {
            for (LinkedConversation.Tidbit message : linked.tidbits)
                messagesById.put(message.id, message);

            // Each linked conversation must have at least one tidbit. The first is taken as its
            // latest.
            latestByConvId.put(linked.tidbits[0].convId, linked.tidbits[0]);
        }

        if (doFullRefresh)
        {
            // refresh the store of the last used account, or else of the view's account
            LocalStore store = null;
            for (MailAccount account : BluePreferences.getInstance(AppContext.getContext()).getAccounts())
            {
                // The last used account's remote store is preferred. If it throws, the store of
                // the view's account is used.
                if (account.getUuid().equals(Blue.getLastAccountUuid()))
                {
                    try
                    {
                        store = account.getRemoteStore();
                        break;
                    }
                    catch (MessagingException e)
                    {
                    }
                }
            }

            if (store == null)
            {
                store = InfraUtils.getStore(InfraUtils.findAccount(listView.accountId));
            }

            if (store != null)
            {
                store.refresh();
            }
        }

        MailController.getInstance(AppContext.getContext()).logUi("default", "MESSAGE_LIST_VIEW_EVENT cache updated-invoke listeners convId: %s", listView.convId);


        // Listeners returning true are removed. This runs under the lock, so awaitListView can't
        // add one during iteration.
        Iterator<ListEventListener> iterator = listeners.iterator();
        while (iterator.hasNext())
        {
            Blue.log("MESSAGE_LIST_VIEW_EVENT listener invoked %s", iterator);
            ListEventListener listener = iterator.next();
            if (listener.onMessageClick(listView))
                iterator.remove();
        }

        // A list shown under another name (the reader's "default") that waits for this
        // conversation gets the view too, on another thread so that no two lists lock each other.
        for (final MessageListCache other : new ArrayList<>(instances.values()))
        {
            if (other != this && listView.convId != null && listView.convId.equals(other.convId) && other.listView != listView)
                Blue.getThreadPool().execute(() -> other.onListViewUpdated(listView));
        }
    }

   public Cursor createCursor()
   {
      final ConversationListCursor cursor = new ConversationListCursor(awaitListView(), LocalStore.PROJECTION);

      return cursor;
   }
}
