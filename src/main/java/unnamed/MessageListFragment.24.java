package unnamed;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.base.model.Tag;
import com.belroria.blue.infra.models.InfraFilter;
import com.belroria.blue.provider.EmailProvider;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.systemmsg.views.SystemMsgView;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ConfirmationDialogFragment.ConfirmationListener, View.OnClickListener, StateListener {
    /**
     * Static, so it is shared by every instance and read only when the posted open runs.
     */
    public static MessageReference activeMessage;
    public List<MessageItem> messageItems;
    public String folderName;
    public int selectedIndex;
    public List<MessageItem> selectedList;
    public MessageListFragmentListener listener;
    public boolean batchMode;
    public boolean mIsRefreshingAll;
    public ListView listView;
    public Parcelable listState2;
    public EqualityContract syncFilter;
    public FolderStore.AccountRef accountRef;
    public View headerView;
    public SystemMsgView systemMsgView;
    public Context appContext;
    public boolean viewCreated;
    public Tag[] tags;
    public boolean firstLoad;
    public View.OnClickListener clickListener;
    public View footerView;
    public LinearLayout rootLayout;
    public MessageListHelper messageListHelper;
    public FrameLayout contentFrame;
    public LayoutInflater inflater;
    public ListScrollHelper scrollHelper;
    public MessagingController messagingController;
    public MailAccount currentFolder;
    public String[] accountUuids;
    public MailAccount[] accounts;
    public int[] accountColors;
    public Set<String> selectedUids;
    public String title;
    public boolean singleAccount;
    public boolean[] selectedFlags;
    public Boolean threadedView;
    public int firstVisibleItem;
    public int visibleItemCount;
    public LocalSearch localSearch;
    public final MessageHandler uiHandler;
    public boolean loaderStarted;
    public final Callable<Boolean> refreshCondition;
    public DataManager dataManager;
    public long lastRefreshTime;
    public boolean refreshPending;
    public HashSet<String> expandedUids;
    public MailAccount.FilterType filterType;
    public ContactSuggestionAdapter.SearchMode searchMode;
    public final CursorLoaderCallbacks loaderCallbacks;

    /**
     * Optional search keys. Only the first non-null one, in the order first, third, second, picks
     * the query.
     */
    public static class ItemKeys {
        public String first;
        public String second;
        public String third;

        public ItemKeys() {}
    }

    public static class ConversationLoader extends ContentLoader {
        public boolean loaded;
        public String folderTitle;
        public FolderStore.AccountRef accountRef;
        public AbstractThread recipients;
        public boolean[] flags;
        public ConversationItems conversations;
        /**
         * Wall-clock time at which the last query began. It stays 0 until a load passes the
         * account check.
         */
        public long loadTime = 0L;
        public final String accountUuid;
        public final String folderName;
        public final LocalSearch keySearch;
        public final LocalSearch filterSearch;
        public final boolean conversationsEnabled;
        public final MailAccount.FilterType filterType;
        public final ContactSuggestionAdapter.SearchMode searchMode;
        public Long cachedId;
        public final long threadId;
        public final long personId;

        public ConversationLoader(final Context context, final String accountUuid, final boolean isRefreshing, final FolderStore.FolderOperationListener folderOperationListener, final String folderName, final LocalSearch localSearch,
                                  final boolean blueMail, MailAccount.SortType sortType, final LocalSearch filterSearch, boolean conversationsEnabled, MailAccount.FilterType filterType, ContactSuggestionAdapter.SearchMode searchMode, Long cachedId, long threadId, long messageId, final long personId, String mailAccounts, boolean includeCanceled, boolean activateFirst, boolean fundLoaded) {
            super(context);
            this.accountUuid = accountUuid;
            this.folderName = folderName;
            this.keySearch = localSearch;
            this.filterSearch = filterSearch;
            this.conversationsEnabled = conversationsEnabled;
            this.filterType = filterType;
            this.searchMode = searchMode;
            this.cachedId = cachedId;
            this.threadId = threadId;
            this.personId = personId;
        }

        @Override
        public Cursor loadInBackground() {
            // A missing or removed account returns a null cursor and leaves loaded and loadTime
            // unchanged.
            MailAccount account = BluePreferences.getPreferences(getContext()).getAccount(accountUuid);
            Cursor cursor = null;
            if (account != null && !account.isAccountRemoved()) {
                // Folder title and related threads are resolved only for a positive threadId. A
                // MessagingException clears both accountRef and folderTitle but the query below
                // still runs.
                if (threadId > 0L) {
                    try {
                        FolderStore.AccountRef ref = (FolderStore.AccountRef) account.getFolderStore().getById(threadId);
                        accountRef = ref;
                        if (ref != null) {
                            String name = ref.getName();
                            // The raw name is stored first, so a null name leaves folderTitle null
                            // instead of formatting it.
                            folderTitle = name;
                            if (name != null) {
                                folderTitle = UiUtils.formatFolderName(name);
                            }
                        }
                        // recipients is assigned inside the condition. With personId of 0 or less
                        // it keeps any value from an earlier load by this instance.
                        if (personId > 0L && (recipients = ThreadStore.getThread(getContext(), personId)) != null) {
                            List<AbstractThread> threads = ThreadStore.getRelatedThreads(getContext(), recipients);
                            if (threads != null) {
                                recipients.setThreads(threads);
                            }
                        }
                    } catch (MessagingException e) {
                        accountRef = null;
                        folderTitle = null;
                    }
                }
                // Key priority is first, then third, then second. When all are null the plain
                // folder query runs.
                ItemKeys keys = MessageListFragment.getSearchKeys(keySearch);
                loadTime = System.currentTimeMillis();

                if (keys.first != null) {
                    String fkey = "default";
                    String folderFilter = StringIdTable.instance.lookup(keys.first);
                    cursor = EmailProvider.queryThread(fkey, accountUuid, folderFilter);
                    // A non-numeric first key throws NumberFormatException here, and the cursor
                    // opened above stays registered nowhere.
                    conversations = new ConversationItems(cursor, getContext(), Long.parseLong(keys.first));
                } else {
                    InfraFilter filter = new InfraFilter();
                    // Conversations are disabled in the filter exactly when they are disabled for
                    // this loader.
                    filter.disableConvs = !conversationsEnabled;

                    if (keys.third != null) {
                        filter.search = filterSearch.getSearchQuery();
                        cursor = EmailProvider.queryFiltered("search", accountUuid, folderName, filter, Folder2.PROJECTION);
                    } else {
                        if (keys.second != null) {
                            // A non-numeric second key throws NumberFormatException before any
                            // cursor is opened.
                            filter.clusterId = Integer.parseInt(keys.second);
                            filter.setViewableMessages(filterType);
                            cursor = EmailProvider.queryFiltered("clusterView", accountUuid, folderName, filter, Folder2.PROJECTION);

                        } else {
                            filter.setViewableMessages(filterType);
                            final boolean peopleTabSelected = "PeopleFragment".equals(Blue.getSelectedTab());

                            // Cluster mode applies when cluster conversations are on or the people
                            // tab is showing. Services are added only when neither cluster-people
                            // nor the people tab applies.
                            if (Blue.isClusterConversations() || peopleTabSelected) {
                                filter.setClusterMode("all");
                                if (!Blue.isClusterPeople() && !peopleTabSelected) {
                                    filter.setServices(true);
                                }
                            }
                            String view = "default";
                            // The later-board tab forces the KANBAN view over all folders and
                            // leaves peopleView at its default.
                            if ("LaterBoardFragment".equals(Blue.getSelectedTab())) {
                                filter.specialFolder = "all";
                                view = "KANBAN";
                            } else {
                                filter.peopleView = searchMode == ContactSuggestionAdapter.SearchMode.PEOPLE;
                            }

                            // loaded is false on this instance's first pass and true on every
                            // later one.
                            cursor = EmailProvider.queryFolder(view, accountUuid, folderName, filter, Folder2.PROJECTION, loaded);
                        }
                    }
                }
                if (cursor != null) {
                    // Registered only on a non-null cursor, so changes reported through the cursor
                    // reach this loader's observer.
                    cursor.registerContentObserver(getContentObserver());
                }
                // Set only after an account was found, so a missing account keeps the next load
                // marked as first.
                loaded = true;
            }
            return cursor;
        }
    }

    public class MessageControllerListener extends BaseLoader2 {
        public boolean suppressAutoOpen;
        public final Set<String> loadedAccounts = new HashSet<>();
        public final Map<String, Integer> countsByUuid = new HashMap<>();
        public final Map<String, Boolean> loadedFlags = new HashMap<>();

        @Override
        public void onOpenActive() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // activeMessage is read when the runnable runs, not when it is posted.
                    if (listener != null) {
                        listener.onMessageOpened(activeMessage);
                    }
                }
            });
        }

        @Override
        public void onPageRequested(int pageDirection, boolean forceAll, MailAccount.FilterType filterType) {
            uiHandler.postPageRequest(pageDirection, forceAll, filterType, true);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Slot 0 of the selected flags tracks whether a sync is loading.
            getSelectedFlags(MessageListFragment.this)[0] = isLoading;
        }

        @Override
        public void onSyncFinished(final MailAccount account, final String folder, String eventLabel, MessagingController.SyncOptions syncOptions) {
            if (syncOptions != null) {
                MailAccount.FilterType filterType = syncOptions.getFilterType();
                EqualityContract qOperator = syncOptions.filter;
            }

            if (matchesAccountAndFolder(account, folder)) {

                uiHandler.postLoading(false);
                uiHandler.postTitleUpdate(folder, false);
                uiHandler.postFolderName(folder);

                // Reset the timestamp of the synchronized account and reload
                if (!batchMode) {
                    // Only the first matching account is reset. The bounds check skips accounts
                    // with no timestamp slot, and then no reload is posted.
                    for (int i = 0; i < accountUuids.length; i++) {
                        if (accountUuids[i] != null && accountUuids[i].equals(account.getUuid())) {
                            if (getTimestamps(MessageListFragment.this) != null && getTimestamps(MessageListFragment.this).length > i) {
                                // The timestamp is reset and the loader ids updated synchronously,
                                // before the posted loader start runs on the handler.
                                getTimestamps(MessageListFragment.this)[i] = 0L;
                                updateLoaderIds(MessageListFragment.this);
                                uiHandler.postStartLoader();
                            }
                            break;
                        }
                    }
                }
            }

            // The base class is notified whether or not the account and folder match this list.
            super.onSyncFinished(account, folder, eventLabel, syncOptions);
        }

        @Override
        public void onSyncProgress(final MailAccount account, final String folder, final int completed, final int total, boolean progress, MessagingController.SyncOptions syncOptions) {
            MailAccount.FilterType filterType = null;
            EqualityContract qOperator = null;
            if (syncOptions != null) {
                filterType = syncOptions.getFilterType();
                qOperator = syncOptions.filter;
            }

            boolean myFolder = matchesFilter(account, folder, filterType, qOperator);
            if (myFolder) {
                uiHandler.postTitleUpdate(folder, false);
                boolean redraw = !(account.getStatusBarEvent() == MailAccount.StatusBarEvent.MAIL_SENT && account.getStatusBarEvent() == MailAccount.StatusBarEvent.IMAIL_SENT || account.getStatusBarEvent() == MailAccount.StatusBarEvent.SENDING_MAIL);
                if (account.getStatusBarEvent() != MailAccount.StatusBarEvent.SUCCESS) {
                    account.setStatusBarEvent(MailAccount.StatusBarEvent.SUCCESS);
                    account.save(BluePreferences.getPreferences(appContext));
                    if (redraw) {
                        uiHandler.postInvalidateStatusBar();
                    }
                }
            }

            // Paging and refresh run here only for a non-local search that is not dirty and shows
            // ALL or INCOMING.
            if (!isLocalSearch() && !isDirty() && (MessageListFragment.this.filterType == MailAccount.FilterType.ALL || MessageListFragment.this.filterType == MailAccount.FilterType.INCOMING)) {
                final boolean isMarkReadOnOpen = isAutoMarkRead(MessageListFragment.this);

                if (mIsRefreshingAll) {
                    if (myFolder) {
                        uiHandler.postLoading(false);
                        uiHandler.requestPage(1, true, null);
                        if (isMarkReadOnOpen) {
                            uiHandler.postRefresh(true);
                        }
                    } else if (batchMode) {
                        uiHandler.postLoading(false);
                    }
                } else if (myFolder) {
                    // A set, so repeated reports from one account count once. Loading ends only
                    // when every listed account has reported.
                    loadedAccounts.add(account.getUuid());
                    boolean refreshMessages = false;
                    // All accounts of the list have reported
                    if (loadedAccounts.size() == accountUuids.length) {
                        loadedAccounts.clear();
                        uiHandler.postLoading(false);
                        refreshMessages = true;
                    }

                    if (refreshMessages && isMarkReadOnOpen) {
                        uiHandler.postRefresh(true);
                    }
                }
                // Returns right after notifying the base class, so the call below is not made
                // twice.
                super.onSyncProgress(account, folder, completed, total, progress, syncOptions);
                return;
            } else if (mIsRefreshingAll) {
                if (folderName != null && folderName.equals(folder)) {
                    if (currentFolder != null && currentFolder.equals(account)) {
                        uiHandler.postLoading(false);
                    }
                }
                if (myFolder && listener != null && (listener.isLoadingMore() || listener.isFiltered())) {
                    if (progress) {
                        uiHandler.requestPage(4, true, null);
                    } else if (total == 0 && !suppressAutoOpen) {
                        uiHandler.postRefresh(true);
                    }
                }
            } else {
                // Only inbox progress counts toward the all-accounts-reported check in this path.
                if (accountUuids != null && Arrays.asList(accountUuids).contains(account.getUuid()) && account.getInboxFolderName().equals(folder)) {
                    loadedAccounts.add(account.getUuid());
                    boolean refreshMessages = false;
                    if (loadedAccounts.size() == accountUuids.length) {
                        loadedAccounts.clear();
                        refreshMessages = true;
                    }

                    if (refreshMessages) {
                        uiHandler.postLoading(false);
                    }
                }
            }

            super.onSyncProgress(account, folder, completed, total, progress, syncOptions);
        }

        @Override
        public void onSyncError(final MailAccount account, final String folder, String errorMessage, MessagingController.SyncOptions syncOptions) {
            if (syncOptions != null) {
                MailAccount.FilterType filterType = syncOptions.getFilterType();
                EqualityContract qOperator = syncOptions.filter;
            }

            if (matchesAccountAndFolder(account, folder)) {
                uiHandler.postSelectionFlag(false);
            }

            super.onSyncError(account, folder, errorMessage, syncOptions);
        }

        @Override
        public void onSyncBegin(final MailAccount account, final String folder, boolean refreshAll, MessagingController.SyncOptions syncOptions) {
            MailAccount.FilterType filterType = null;
            EqualityContract qOperator = null;
            if (syncOptions != null) {
                filterType = syncOptions.getFilterType();
                qOperator = syncOptions.filter;
            }

            if (matchesFilter(account, folder, filterType, qOperator)) {
                uiHandler.postLoading(true);
                uiHandler.postTitleUpdate(folder, true);
                // The account must report again before the all-accounts check can complete.
                if (!mIsRefreshingAll && accountUuids != null && Arrays.asList(accountUuids).contains(account.getUuid()) && account.getInboxFolderName().equals(folder) && !refreshAll) {
                    loadedAccounts.remove(account.getUuid());
                }

                // The adapter count at the start of a full refresh is kept per account.
                if (refreshAll) {
                    countsByUuid.put(account.getUuid(), getListAdapter().getCount());
                    loadedFlags.put(account.getUuid(), false);
                }

                // The status bar shows checking only for a search limited to folders or for the
                // inbox, and never during a full refresh.
                if (!refreshAll && (localSearch.getFolderNames().size() > 0 || folder.equals(account.getInboxFolderName()))) {
                    boolean redraw = !(account.getStatusBarEvent() == MailAccount.StatusBarEvent.MAIL_SENT && account.getStatusBarEvent() == MailAccount.StatusBarEvent.IMAIL_SENT || account.getStatusBarEvent() == MailAccount.StatusBarEvent.SENDING_MAIL);
                    account.setStatusBarEvent(MailAccount.StatusBarEvent.CHECKING_MAIL);
                    account.save(BluePreferences.getPreferences(appContext));
                    if (redraw) {
                        uiHandler.postInvalidateStatusBar();
                    }
                }

                // Each full-refresh start requests a page and allows auto-open again.
                if (refreshAll && mIsRefreshingAll) {
                    uiHandler.requestPage(0, true, null);
                    suppressAutoOpen = false;
                }
            }

            super.onSyncBegin(account, folder, refreshAll, syncOptions);
        }

        @Override
        public void onFolderReady() {
            uiHandler.postRefreshHeader();
        }

        /**
         * Loading is stopped and any pending load cancelled before the new messages are stored and
         * a page is requested.
         */
        public void onMessagesLoaded(MailAccount account, String category, int numMessages, List<MessageItem> messages) {
            uiHandler.postLoading(false);
            uiHandler.postCancel();
            selectedList = messages;
            if (listener != null)
                listener.setListPosition(10000);
            uiHandler.requestPage(8, true, null);
        }

        /**
         * A search with no folder names matches every folder of a listed account.
         */
        public final boolean matchesAccountAndFolder(MailAccount account, String folder) {
            if (account == null || folder == null || accountUuids == null || !ArrayUtils2.contains(accountUuids, account.getUuid())) {
                return false;
            }

            List<String> folders = localSearch.getFolderNames();
            return (folders.size() == 0 || folders.contains(folder));
        }

        /**
         * The filter type must match only outside a local search. Sync filters match when both are
         * null or when the fragment's filter equals the operator. An operator with no fragment
         * filter never matches.
         */
        public final boolean matchesFilter(MailAccount account, String folder, MailAccount.FilterType filterType, EqualityContract qOperator) {
            boolean myFolder = matchesAccountAndFolder(account, folder);
            if (myFolder && filterType != null) {
                if (!isLocalSearch()) {
                    myFolder = filterType == MessageListFragment.this.filterType;
                }
            }

            if (myFolder) {
                if (getSyncFilter(MessageListFragment.this) == null && qOperator == null) {
                    myFolder = true;
                } else if (getSyncFilter(MessageListFragment.this) != null) {
                    myFolder = getSyncFilter(MessageListFragment.this).equals(qOperator);
                } else {
                    myFolder = false;
                }
            }
            return myFolder;
        }

        public void recordCount(MailAccount account) {
            countsByUuid.put(account.getUuid(), getListAdapter().getCount());
        }

        @Override
        public void onPositionChanged(MailAccount account, String folderId, int position) {
            // Scroll position is applied only while flagged with a refresh pending for this list's
            // account and folder.
            if (isFlagged() && isPendingRefresh() && currentFolder.equals(account) && folderName.equals(folderId)) {
                setScrollPosition(MessageListFragment.this, position);
            }
            super.onPositionChanged(account, folderId, position);
        }

        @Override
        public void onMessageUpdated(MailAccount account, MessageItem m) {

            // The pending message is matched by identity here, while the fetch callbacks match by
            // uid. The runnable reads the pending message again when it runs.
            if (getPendingArchiveMessage(MessageListFragment.this) != null && getPendingArchiveMessage(MessageListFragment.this) == m && !isDirty2(MessageListFragment.this)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActionDialog(MessageListFragment.this) != null && getActionDialog(MessageListFragment.this).getCurrentDialog() != null && getActionDialog(MessageListFragment.this).getCurrentDialog().isShowing())
                            getActionDialog(MessageListFragment.this).dismissDialog();

                        if (listener != null)
                            listener.setMessageRead(getPendingArchiveMessage(MessageListFragment.this), true);
                        setPendingArchiveMessage(MessageListFragment.this, null);
                    }
                });
            } else {
                // Any message that does not settle the pending archive clears the dirty flag.
                setDirty2(MessageListFragment.this, false);
            }
        }

        @Override
        public void onFetchError(MailAccount account, String folder, String uid, Throwable e) {
            // Matched by uid because only the uid is known on a fetch error.
            if (getPendingArchiveMessage(MessageListFragment.this) != null && TextUtils.equals(getPendingArchiveMessage(MessageListFragment.this).getUid(), uid) && !isDirty2(MessageListFragment.this)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActionDialog(MessageListFragment.this) != null && getActionDialog(MessageListFragment.this).getCurrentDialog() != null && getActionDialog(MessageListFragment.this).getCurrentDialog().isShowing())
                            getActionDialog(MessageListFragment.this).dismissDialog();
                        UiUtils.makeSnackbar(MessageListFragment.this.getActivity(), StringResolver.getInstance().getString("status_missing_message_error", com.belroria.blue.R.string.status_missing_message_error), true).show();
                        setPendingArchiveMessage(MessageListFragment.this, null);
                    }
                });
            } else {
                setDirty2(MessageListFragment.this, false);
            }
        }

        @Override
        public void onMessageFetched(MailAccount account, String folder, String uid, MessageItem message) {
            // A null fetched message never settles the pending archive and falls through to
            // clearing the dirty flag.
            if (getPendingArchiveMessage(MessageListFragment.this) != null && message != null && TextUtils.equals(getPendingArchiveMessage(MessageListFragment.this).getUid(), message.getUid()) && !isDirty2(MessageListFragment.this)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActionDialog(MessageListFragment.this) != null && getActionDialog(MessageListFragment.this).getCurrentDialog() != null && getActionDialog(MessageListFragment.this).getCurrentDialog().isShowing())
                            getActionDialog(MessageListFragment.this).dismissDialog();

                        if (listener != null)
                            listener.setMessageRead(message, true);
                        setPendingArchiveMessage(MessageListFragment.this, null);
                    }
                });
            } else {
                setDirty2(MessageListFragment.this, false);
            }
        }

        @Override
        public void onConnectionChanged(boolean connected, boolean inSync) {

        }
    }

    /**
     * Moves sync callbacks onto the looper of the thread that builds this handler. It holds the
     * fragment weakly so queued or delayed messages do not keep a destroyed fragment alive.
     */
    public static class MessageHandler extends Handler {
        public final WeakReference<MessageListFragment> weakFragment;

        public MessageHandler(MessageListFragment listFragment) {
            super();
            this.weakFragment = new WeakReference<>(listFragment);
        }

        public void postTitleUpdate(String folderName, boolean refresh) {
            // The boolean travels as arg1, 1 or 0, and case 1 turns it back with arg1 == 1.
            sendMessage(Message.obtain(this, 1, refresh ? 1 : 0, 0, folderName));
        }

        public void postFolderName(String name) {
            sendMessage(Message.obtain(this, 10, name));
        }

        public void postListRefresh() {
            sendMessage(Message.obtain(this, 5));
        }

        public void postSelectionFlag(boolean hasSelection) {
            sendMessage(Message.obtain(this, 11, Boolean.valueOf(hasSelection)));
        }

        public void postOpenMessage(MessageReference messageReference) {
            sendMessage(Message.obtain(this, 7, messageReference));
        }

        public void postLoading(boolean isLoading) {
            sendMessage(Message.obtain(this, 3, isLoading ? 1 : 0, 0));
        }

        public void postInvalidateStatusBar() {
            sendMessage(Message.obtain(this, 12));
        }

        @Override
        public void handleMessage(Message msg) {
            final MessageListFragment fragment = weakFragment.get();
            if (fragment == null) return;
            // Cancelling does not need an attached activity
            if (msg.what == 4) {
                MessageListFragment.cancelPendingLoad(fragment);
                return;
            }
            final Activity activity = fragment.getActivity();
            if (activity == null) return;
            switch (msg.what) {
                case 1:
                    MessageListFragment.updateTitle(fragment, (String) msg.obj, msg.arg1 == 1);
                    break;
                case 2:
                    fragment.refreshHeader();
                    break;
                case 3:
                    MessageListFragment.setListLoading(fragment, msg.arg1 == 1);
                    break;
                case 5:
                    // Requires listener to be set whenever this message is delivered.
                    fragment.listener.refreshList();
                    break;
                case 6:
                    // Restore the list's position
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageListFragment.setDirty(fragment, true);
                            // If the handler already runs on the UI thread, runOnUiThread runs
                            // this immediately rather than queueing it.
                            fragment.listView.onRestoreInstanceState((Parcelable) msg.obj);
                        }
                    });
                    break;
                case 7: {
                    MessageReference messageReference = (MessageReference) msg.obj;
                    // Requires listener to be set whenever this message is delivered.
                    fragment.listener.openMessage(messageReference);
                    break;
                }
                case 8:
                    fragment.startLoader();
                    break;
                case 9:
                    fragment.refreshAll();
                    break;
                case 10:
                    MessageListFragment.setFolderName(fragment, (String) msg.obj);
                    break;
                case 11:
                    fragment.clearSelectedFlags((Boolean) msg.obj);
                    break;
                case 12:
                    fragment.invalidateStatusBar();
                    break;
                case 13: {
                    if (MessageListFragment.getStatusBarView(fragment) != null) {
                        MessageListFragment.getStatusBarView(fragment).refresh();
                    }
                    break;
                }
                case 14: {
                    // Unboxed without a null check. This relies on postRefresh always sending a
                    // non-null Boolean.
                    Boolean isPending = (Boolean) msg.obj;
                    // A true value marks refreshing at once, then after 200 ms sets the pending
                    // refresh flag only if a load is still pending. A false value clears the
                    // pending flag directly. The delayed runnable holds the fragment strongly for
                    // those 200 ms.
                    if (isPending) {
                        MessageListFragment.setRefreshing(fragment, true);

                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (MessageListFragment.isLoadPending(fragment)) {
                                    MessageListFragment.setPendingRefresh(fragment, true);
                                }
                            }
                        }, 200L);
                        break;
                    }
                    MessageListFragment.setPendingRefresh(fragment, isPending);
                    break;
                }
                default:
                    break;
            }
        }

        public void postRefreshHeader() {
            sendMessage(Message.obtain(this, 2));
        }

        public void postCancel() {
            sendMessage(Message.obtain(this, 4));
        }

        public void postStartLoader() {
            sendMessage(Message.obtain(this, 8));
        }

        public void restoreListPosition() {
            final MessageListFragment fragment = weakFragment.get();
            if (fragment != null) {
                // The saved state is copied into the message before the field is cleared, so each
                // saved state is restored at most once. A second call before a new save sends
                // null.
                Message msg = Message.obtain(this, 6, fragment.listState2);

                // Clear the saved state
                fragment.listState2 = null;

                sendMessage(msg);
            }
        }

        public void requestPage(int directionId, boolean showProgress, MailAccount.FilterType filterType) {
            postPageRequest(directionId, showProgress, filterType, false);
        }

        public void postPageRequest(int directionId, boolean showProgress, MailAccount.FilterType filterType, boolean paging) {
            // Page requests are posted as runnables rather than numbered messages. The paging flag
            // is false here and true only when it comes from onPageRequested.
            post(new PageRequestRunnable(this, paging, directionId, showProgress, filterType));
        }

        public void postRefresh(boolean refresh) {
            sendMessage(Message.obtain(this, 14, Boolean.valueOf(refresh)));
        }
    }
}
