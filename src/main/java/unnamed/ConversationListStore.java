/*
 * Keeps one conversation store per named view, created on demand in a static registry, and tracks
 * the folder, filter and latest ConversationListView for each store. fetchFolder moves off the
 * main thread and resolves a folder id. It resets the store when the folder or filter changes,
 * then asks InfraBridge to open the folder. Results come back through updateListView, which merges
 * the items into the conversation map, triggers a folder reload and wakes waiters. waitForListView
 * blocks a caller on a semaphore until a matching view arrives. Sync status, visible count and
 * last sync time are read from the current view's tocMeta.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.database.Cursor;
import android.os.Looper;

import com.belroria.blue.Blue;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.InfraAccount;
import com.belroria.blue.infra.models.InfraFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class ConversationListStore {
    /**
     * Registry keyed by view name: getView adds entries lazily and release removes them.
     */
    public static final Map<String, ConversationListStore> instances = new HashMap<>();
    /**
     * Set by requestRefresh. While it is set, fetchFolder refetches even an unchanged folder and
     * filter and falls back to the inbox when the folder has no id. Only a fetch for the "default"
     * view clears it.
     */
    public static boolean refreshRequested = false;

    public static void requestRefresh() {
        ConversationListStore.refreshRequested = true;
    }

    public static ConversationListStore getClusterView() {
        return ConversationListStore.getView("clusterView");
    }

    /**
     * Returns the registered store for the name, or creates and registers one, so every caller
     * using the same name shares the same state.
     */
    public static ConversationListStore getView(String name) {
        if (!instances.containsKey(name)) {
            instances.put(name, new ConversationListStore(name));
        }
        return instances.get(name);
    }


    public static ConversationListStore getDefaultView() {
        return ConversationListStore.getView("default");
    }

    /**
     * Searches every registered store in map iteration order and returns the first match, or null
     * when no store knows the id.
     */
    public static Conversation findConversation(String conversationId) {
        for (ConversationListStore store : instances.values()) {
            Conversation conv = store.getConversation(conversationId);
            if (conv != null) return conv;
        }
        return null;
    }

    public static ConversationListStore getKanbanView() {
        return ConversationListStore.getView("KANBAN");
    }

    public static LocalStore.MessageRecord findLocalMessage(String messageId) {
        // The message id is looked up as a conversation id, so this finds only messages whose id
        // matches a loaded conversation.
        Conversation conv = findConversation(messageId);
        return conv == null ? null : conv.toLocalMessage();
    }

    public static ConversationListStore getSearchView() {
        return ConversationListStore.getView("search");
    }

    /**
     * Latest list view, declared volatile so unsynchronized readers such as getListView see the
     * newest value. It is null before the first update and after fetchFolder switches folder or
     * filter.
     */
    public volatile ConversationListView listView;
    /**
     * Conversations by id, accumulated across updates. The map is cleared only when fetchFolder
     * switches folder or filter.
     */
    public final Map<String, Conversation> conversations = new HashMap<>();
    /**
     * Listeners offered each new list view in updateListView; a listener that returns true is
     * removed.
     */
    public final List<ListEventListener> waiters = new ArrayList<>();
    /**
     * Folder the store targets. It is set by fetchFolder, or by the first updateListView while it
     * is still null.
     */
    public String folderId;
    public InfraFilter filter;
    public final String viewName;

    /**
     * Raw send-state string that getSyncStatus maps to a status event.
     */
    public String sendState;

    public ConversationListStore(String viewName) {
        this.viewName = viewName;
    }

    public synchronized void updateListView(ConversationListView listView, boolean refresh) {
        // Adopts the first view's folder and filter when nothing has been fetched yet, so
        // getConversation and waiters have values to compare against.
        if (this.folderId == null) {
            this.folderId = listView.folderId;
            this.filter = listView.filter;
        }
        final ConversationListView oldListView = this.listView;
        this.listView = listView;
        // Each item is tagged with the view's folder id, and an item with an existing id replaces
        // the earlier entry.
        for (final Conversation c : listView.items) {
            c.folderId = listView.folderId;
            conversations.put(c.id, c);
        }
        if (oldListView != null) {
            // The very first update never reloads the folder. A new view with no items but as many
            // ids as the previous view also skips the reload.
            if (listView != oldListView && listView.items.length == 0 && oldListView.ids.length == listView.ids.length) {
                // no items and the same ids: the folder is not refreshed
            } else {
                LocalStore.FolderEntry folder;
                if ((folder = InfraUtils.getFolder(listView.folderId)) != null) {
                    // The refresh flag chooses a server reload over a cache reload.
                    if (refresh) {
                        folder.refreshFromServer();
                    } else {
                        folder.refreshFromCache();
                    }
                }
            }
        }
        // Removing through the iterator lets a satisfied waiter drop out during the walk. This
        // runs under the store's lock, which addWaiter and waitForListView also take.
        final Iterator<ListEventListener> iter = waiters.iterator();
        while (iter.hasNext()) {
            final ListEventListener l = iter.next();
            if (l.onConversationClick(listView)) iter.remove();
        }
        // Only the cluster and kanban views post an EventBus event; other views notify through
        // waiters alone.
        if (viewName.equals("clusterView")) {
            EventBus.getDefault().post(new ListUpdateEvent(ChangeType.UPDATE, new ConversationClusterItem(listView)));
        } else if (viewName.equals("KANBAN")) {
            EventBus.getDefault().post(new FinalEmptyHolder());
        }
    }

    public void setSendState(String sendState) {
        this.sendState = sendState;
    }

    public void addWaiter(ListEventListener waiter) {
        synchronized (this) {
            waiters.add(waiter);
        }
    }

    public void clearWaiters() {
        synchronized (this) {
            waiters.clear();
        }
    }

    /**
     * Releases the bridge-side view and drops this store from the registry. A later getView with
     * the same name creates a fresh, empty store.
     */
    public void release() {
        InfraBridge.releaseListView(this.viewName);
        ConversationListStore.instances.remove(this.viewName);
    }

    /**
     * Returns the current view at once if one exists. Otherwise it registers a one-shot waiter and
     * blocks until updateListView delivers a view with the store's folder and filter that has
     * items or is not syncing.
     */
    public ConversationListView waitForListView() {
        final ConversationListView[] result = new ConversationListView[1];
        final Semaphore released = new Semaphore(0);
        synchronized (this) {
            // The check and the registration share one lock, so an update cannot land between them
            // and be missed.
            if (this.listView != null) return this.listView;
            waiters.add(new ListEventListener() {
                @Override
                public boolean onConversationClick(ConversationListView listView) {
                    if (listView.folderId.equals(folderId) && filter.equals(listView.filter)
                            && (listView.items.length > 0 || !listView.isSyncing())) {
                        result[0] = listView;
                        released.release();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        // An interrupt ends the wait with result[0] still unset, so the caller receives null.
        try {
            released.acquire(1);
        } catch (InterruptedException e) {
        }
        return result[0];
    }

    public ConversationListView getListView() {
        return this.listView;
    }

    public Cursor getCursor() {
        // Blocks through waitForListView, then wraps the view in a cursor over the message list's
        // columns.
        return new ConversationListCursor(waitForListView(), MessageListFragment.messageColumns);
    }

    public synchronized Conversation getConversation(String conversationId) {
        // With no filter, or with disableConvs set, the id is used as given. Otherwise it goes
        // through InfraUtils.toLocalId before the lookup.
        if (this.filter == null || this.filter.disableConvs) {
            // no changes needed
        } else {
            conversationId = InfraUtils.toLocalId(conversationId);
        }
        return conversations.get(conversationId);
    }

    public long getLastSyncTime() {
        synchronized (this) {
            // Returns 0 while there is no view or no tocMeta.
            return (this.listView == null || this.listView.tocMeta == null)
                    ? 0 : this.listView.tocMeta.lastSuccessfulSyncAt;
        }
    }

    public MailAccount.StatusBarEvent getSyncStatus() {
        // Local-only stores, including those without a view yet, report no status.
        if (isLocalOnly()) {
            return null;
        }
        // Send state takes priority over sync state: "init", "building" or "sending" yields
        // SENDING_MAIL whatever the sync state, and "sent" yields MAIL_SENT. Unknown strings stay
        // at -1 and fall through.
        int sendStateNumber = -1;
        if (this.sendState != null) {
            switch (this.sendState) {
                case "init":
                    sendStateNumber = 0;
                    break;
                case "building":
                    sendStateNumber = 1;
                    break;
                case "sending":
                    sendStateNumber = 2;
                    break;
                case "sent":
                    sendStateNumber = 3;
                    break;
            }
        }
        switch (sendStateNumber) {
            case 0:
            case 1:
            case 2:
                return MailAccount.StatusBarEvent.SENDING_MAIL;
            case 3:
                return MailAccount.StatusBarEvent.MAIL_SENT;
        }
        int syncStateNumber = -1;
        // The volatile field is read once into a local, so every check and the switch see the same
        // view.
        final ConversationListView listView = this.listView;
        final ConversationListView.TocMeta tocMeta;
        if (listView != null && (tocMeta = listView.tocMeta) != null && tocMeta.syncState != null) {
            switch (tocMeta.syncState) {
                case "pending":
                    syncStateNumber = 0;
                    break;
                case "syncing":
                    syncStateNumber = 1;
                    break;
                case "synced":
                    syncStateNumber = 2;
                    break;
                case "no_credentials":
                    syncStateNumber = 3;
                    break;
                case "offline":
                    syncStateNumber = 4;
                    break;
                case "failed":
                    syncStateNumber = 5;
                    break;
            }
        }
        // "pending" and "syncing" both report CHECKING_MAIL. An unknown sync state, or a missing
        // one, returns null.
        switch (syncStateNumber) {
            case 0:
            case 1:
                return MailAccount.StatusBarEvent.CHECKING_MAIL;
            case 2:
                return MailAccount.StatusBarEvent.SUCCESS;
            case 3:
                return MailAccount.StatusBarEvent.NO_CONNECTION;
            case 4:
                return MailAccount.StatusBarEvent.NO_NETWORK;
            case 5:
                return MailAccount.StatusBarEvent.FAILURE;
        }
        return null;
    }
    public int getVisibleCount() {
        synchronized (this) {
            // Returns 0 while there is no view or no tocMeta.
            return (this.listView == null || this.listView.tocMeta == null)
                    ? 0 : this.listView.tocMeta.visibleCount;
        }
    }

    /**
     * Works on the default view, not on this store. If the account holds a cached view, that view
     * is applied first and the cache is cleared. A saved filter is then taken and cleared on the
     * account. Without a cached view, the fetch uses an empty filter. Exceptions are swallowed.
     */
    public void loadConversations(MailAccount mailAccount, String folderId) {
        try {
            ConversationListView conversationListView = mailAccount.getConversationListView();
            InfraFilter infraFilter = new InfraFilter();
            if (conversationListView != null) {
                ConversationListStore.getDefaultView().updateListView(conversationListView, false);
                mailAccount.setConversationListViewCache(null);
                InfraFilter savedFilter = mailAccount.getInfraFilter();
                if (savedFilter != null) {
                    infraFilter = savedFilter;
                    mailAccount.setInfraFilter(null);
                }
            }
            ConversationListStore.getDefaultView().fetch(mailAccount, folderId, infraFilter, LocalStore.defaultRefresh);
        } catch (Exception e) {
        }
    }

    public boolean isLocalOnly() {
        synchronized (this) {
            // Returns true while no view or tocMeta exists yet, which makes getSyncStatus return
            // null.
            return this.listView == null || this.listView.tocMeta == null || this.listView.tocMeta.localOnly;
        }
    }

    public void fetch(MailAccount mailAccount, String folderId, InfraFilter filter, int refresh) {
        fetchFolder(mailAccount, folderId, filter, refresh, this.viewName, false);
    }

    /**
     * Never runs its work on the main thread. The reposted call keeps the given viewName and
     * silent flag.
     */
    public void fetchFolder(final MailAccount mailAccount,
                            final String folderIdFlag,
                            InfraFilter infraFilter,
                            final int refresh, final String viewName, boolean silentRefreshRequested) {
        // When called on the main thread, the method reposts itself to the thread pool with the
        // same arguments and returns; the rest runs on the worker.
        mailAccount.saveActiveAccountAsync();
        if (Looper.getMainLooper().isCurrentThread()) {
            final InfraFilter filter = infraFilter;
            Blue.getThreadPool().execute(() -> fetchFolder(mailAccount, folderIdFlag, filter, refresh, viewName, silentRefreshRequested));
            return;
        }
        try {
            // With a saved filter in use, and no cached view on the account, the requested filter
            // is first opened separately under "saved_filtered_conversation". This view then
            // continues with an empty filter.
            if (MessageList.useSavedFilter) {
                if (mailAccount.getConversationListView() == null) {
                    saveFilteredConversation(mailAccount, folderIdFlag, infraFilter, refresh);
                }
                infraFilter = new InfraFilter();
            }
            LocalStore.FolderEntry folder = mailAccount.getRemoteStore().getFolderByKey(folderIdFlag);
            // An unknown folder key ends the fetch without changing the store.
            if (folder == null) return;
            String folderId = folder.getFolderId();
            // With a refresh pending, a folder that has no id is replaced by the inbox.
            if (refreshRequested && folderId == null) {
                folder =  mailAccount.getRemoteStore().lookupSpecialFolder("inbox");
                folderId = folder.getFolderId();
            }
            // With no folder id and no known folders, a synthetic id is built from the account id
            // plus ".0", or ".inbox" for the unified provider. For example, account "a1" that is
            // not unified gives "a1.0".
            if (folderId == null && (mailAccount.getInfraFolders() == null || mailAccount.getInfraFolders().length == 0)) {
                folderId = mailAccount.getInfraAccount() == null || mailAccount.getInfraAccount().provider != InfraAccount.Provider.unified ? mailAccount.getInfraAccountId() + ".0" : mailAccount.getInfraAccountId() + ".inbox";
            }
            // True when the current view is a cached one for the same folder and filter. Such a
            // view is kept, and the fetch still proceeds to open the folder.
            final boolean cachedListView = this.listView != null && this.listView.isCached && ((folderId == null) || folderId.equals(this.folderId)) && infraFilter.equals(this.filter);
            // Stops when no folder id was resolved. It also stops when folder and filter are
            // unchanged, the current view is not cached and no refresh is pending.
            if (folderId == null || (folderId.equals(this.folderId) && infraFilter.equals(this.filter) && !cachedListView && !refreshRequested)) {
                return;
            }
            // Switching folder or filter clears the view and the conversation map under the lock,
            // so waitForListView blocks until the new view arrives.
            if (!cachedListView) {
                synchronized (this) {
                    this.folderId = folderId;
                    this.filter = infraFilter;
                    this.listView = null;
                    this.conversations.clear();
                }
            }
            // A view the account remembers for this folder and filter is shown immediately as
            // non-cached. If the account's flagStore entry is true, that entry is reset to false
            // and the remembered view is skipped this once.
            if (mailAccount.lastConversationListView != null &&
                    mailAccount.lastConversationListView.folderId.equals(folderId) && mailAccount.lastConversationListView.filter.equals(infraFilter)) {
                if (Boolean.TRUE.equals(InfraBridge.flagStore.get(mailAccount.getInfraAccountId()))) {
                    InfraBridge.flagStore.put(mailAccount.getInfraAccountId(), false);
                } else {
                    mailAccount.lastConversationListView.isCached = false;
                    this.updateListView(mailAccount.lastConversationListView, false);
                }
            }
            final String filterJson = InfraBridge.jsonMapper.toJson(infraFilter);
            // Only the default view consumes the refresh request.
            if (refreshRequested && "default".equals(viewName)) refreshRequested = false;
            // A silent refresh updates the store's state and may show the remembered view, but it
            // does not open the folder.
            if (silentRefreshRequested) return;
            InfraBridge.openFolder(folderId, filterJson, viewName, refresh);
        } catch (Exception e) {
        }
    }

    public void fetchSilent(MailAccount mailAccount, String folderId, InfraFilter filter, int refresh, boolean silentRefreshRequested) {
        fetchFolder(mailAccount, folderId, filter, refresh, this.viewName, silentRefreshRequested);
    }

    /**
     * Resolves the folder id like fetchFolder, without the inbox fallback. It saves the filter on
     * the account, where loadConversations later picks it up, and opens the folder under the view
     * name "saved_filtered_conversation".
     */
    public final void saveFilteredConversation(MailAccount mailAccount, String folderIdFlag, InfraFilter infraFilter, int refresh) {
        try {
            LocalStore.FolderEntry folder = mailAccount.getRemoteStore().getFolderByKey(folderIdFlag);
            if (folder == null) return;
            String folderId = folder.getFolderId();
            if (folderId == null && (mailAccount.getInfraFolders() == null || mailAccount.getInfraFolders().length == 0)) {
                folderId = mailAccount.getInfraAccount() == null || mailAccount.getInfraAccount().provider != InfraAccount.Provider.unified ? mailAccount.getInfraAccountId() + ".0" : mailAccount.getInfraAccountId() + ".inbox";
            }
            mailAccount.setInfraFilter(infraFilter);
            InfraBridge.openFolder(folderId, InfraBridge.jsonMapper.toJson(infraFilter), "saved_filtered_conversation", refresh);
        } catch (Exception e) {
        }
    }
}
