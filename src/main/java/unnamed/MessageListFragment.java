package unnamed;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.base.model.Tag;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.systemmsg.views.SystemMsgView;
import com.belroria.blue.view.AppSwipeRefreshLayout;
import com.belroria.blue.view.AttachmentView;
import com.views.StatusBarView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class MessageListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ConfirmationDialogFragment.ConfirmationListener,
        View.OnClickListener, StateListener {

    public static class ItemKeys {
        public String first;
        public String second;
        public String third;

        public ItemKeys() {}
    }

    /**
     * Row holder shared by conversation and message rows.
     */
    public class ConversationItemHolder extends BaseHolder {
        public boolean expanded;
        public String threadKey;
        public ThreadDetails.ThreadRecordInfo avatarInfo;
        public boolean checked;
        public ThreadRecord contactInfo;
        public ImageView flagIcon;
        public View rowView;
        public View attachmentView;
        public View attachmentView2;
        public ProgressBar loadingBar;
        public ImageView iconView;
        public ImageView accountIconView;
        public long lastTimestamp;

        public ConversationItemHolder() {
            super();
        }

        /**
         * Unregisters on the first RefreshEvent, so each registration handles at most one event.
         */
        public void onEvent(RefreshEvent event) {
            EventHub.getDefault().unregister(this);
        }
    }

    /**
     * Adds the message-specific icons and rows. Everything in ConversationItemHolder still
     * applies.
     */
    public class MessageViewHolder extends ConversationItemHolder {
        public ImageView avatarIcon;
        public ImageView checkIcon;
        public TextView snippetText;
        public View badgeArea;
        public View clusterContainer;
        public View clusterRow;
        public ImageView avatarBadge;
        public ImageView archiveIcon;
        public ImageView doneIndicatorNoContact;
        public ImageView badgeIcon;
        public ImageView statusIcon;
        public ImageView deliveryIcon;
        public ImageView snoozeIcon;
        public ImageView attachmentIcon;
        public TextView clusterCountText;
        public View badgeBottomSpace;
        public ImageView replyIcon;
        public ImageView forwardIcon;
        public View actionRow;
        public ImageView commentsIcon;
        public ImageView tagIcon;

        public MessageViewHolder() {
            super();
        }
    }
    /**
     * Static, so this is shared by every instance of the fragment, not kept per list.
     */
    public static Cursor lastClosedCursor;
    public static MessageReference lastOpenedMessage;
    /**
     * 52 names. Entries 0–46 end at "tags", and 47–51 are the five count columns. "id" appears at
     * both 0 and 27, so columns must be addressed by position, not by name.
     */
    public static final String[] messageColumns = {"id", "uid", "internal_date", "subject", "date", "sender_list", "to_list",
            "cc_list", "read", "flagged", "answered", "forwarded", "attachment_count", "folder_id", "preview", "root",
            "account_uuid", "name", "done", "snooze_date", "message_id", "inline_attachment_count", "importance",
            "contact_id_v2", "attachments_type", "bcc_list", "cluster_root", "id", "top_msg_sender_list",
            "top_msg_snooze_date", "top_msg_done", "cluster_contact_id", "flags", "group_root", "parent_group_root",
            "parent", "cluster_or_group_root", "top_msg_read", "top_msg_flagged", "gid", "schedule_send_date",
            "schedule_send_fails", "cluster_only_root", "comments", "delivery", "comments_delivery", "tags",
            "unread_count", "thread_count", "full_thread_count", "linked_convs_count", "has_undownloaded_attachments"};
    public static int MIN_COLUMN_COUNT = 48;
    public static int MAX_COLUMN_COUNT = 49;
    /**
     * 47 is the length at which messageColumns ends with "tags". Changing the order or count of
     * messageColumns shifts what this projection contains.
     */
    public static final String[] threadDisplayProjection = UiUtils.truncate(MessageListFragment.messageColumns, 47);
    public static final Map<MailAccount.SortType, Comparator<Cursor>> sortComparators;
    public static boolean debugEnabled;
    public List<FooterModel.ActionItem> folderItems;
    public boolean[] unreadFlags;
    public MessageItem pendingActionMessage;
    public FooterModel.ActionItem selectedFolderItem;
    public boolean[] expandedMessages;
    public CharacterStyle senderStyle;
    public Long[] cursorIds;
    public CharacterStyle subjectStyle;
    public Long lastSelectedId;
    public List<MessageItem> selectedMessages;
    public CharacterStyle previewStyle;
    public int selectedCount;
    public boolean hasSelection;
    public CharacterStyle unreadSenderStyle;
    public MessageList.ConversationInfo cachedMessage;
    public CharacterStyle unreadSubjectStyle;
    public String folderName;
    public MessageReference currentMessageReference;
    public CharacterStyle dateStyle;
    public String activeAccountUuid;
    public SearchOptions searchOptions;
    public CharacterStyle highlightStyle;
    public ThreadInfo threadInfo;
    public int primaryTextColor;
    public SwipeController swipeController;
    public int secondaryTextColor;
    public List<MessageItem> pendingMessages;
    public int unreadTextColor;
    public String chipFilter;
    public ListHost listHost;
    public int readTextColor;
    public boolean visibleToUser;
    public View rootView;
    public boolean resumed;
    public RelativeLayout rootLayout;
    public boolean hasMoreItems;
    public View emptyView;
    public boolean dirty;
    public ListView listView;
    public boolean headerShown;
    public AppSwipeRefreshLayout swipeRefreshLayout;
    public Parcelable savedListState;
    public long lastRefreshTime;
    public AbsListView.OnScrollListener scrollListener;
    public UndoController undoController;
    public boolean isSwipeEnabled;
    public View.OnTouchListener touchListener;
    public boolean forceRefresh;
    public AppSwipeRefreshLayout.RefreshListener refreshListener;
    public ScrollTracker scrollTracker;
    public Bundle savedState;
    public TouchHelper touchHelper;
    public String searchQuery;
    public ListDecorator listDecorator;
    public FolderOperationListener.Operation pendingOperation;
    public View footerView;
    public FolderOperationListener.Operation lastOperation;
    public View footerProgress;
    public ListStateSnapshot listSnapshot;
    public SystemMsgView systemMsgView;
    public OperationTracker operationTracker;
    public boolean headerAttached;
    public AttachmentView attachmentView;
    public boolean isDragging;
    public View headerView;
    public boolean[] checkedMessages;
    public ListOverlay listOverlay;
    public int listWidth;
    public Context appContext;
    public View emptyTasksView;
    public boolean isRefreshing;
    public boolean hasHeader;
    public BluePreferences preferences;
    public boolean hasPreview;
    public SlidingUpPanelLayout slidingPanel;
    public boolean threaded;
    public Tag[] tags;
    public View filterLayout;
    public boolean awaitingResult;
    public View tipView;
    public boolean selectionChanged;
    public boolean deferredReload;
    public FrameLayout contentFrame;
    public View.OnClickListener headerClickListener;
    public View searchContainer;
    public UnreadCounter unreadCounter;
    public LinearLayout bottomBarLayout;
    public FolderAdapter folderAdapter;
    public SelectionTracker selectionTracker;
    public View bottomBar;
    public FolderAdapter[] folderAdapters;
    public boolean autoRefreshEnabled;
    public BroadcastReceiver refreshReceiver;
    public FrameLayout container;
    public LayoutInflater inflater;
    public IntentFilter refreshFilter;
    public ViewGroup.LayoutParams layoutParams;
    public FooterModel footerModel;
    public boolean isLoading;
    public MailController messageController;
    public StatusBarView statusBar;
    public MailAccount currentFolder;
    public View topShadow;
    public String[] accountUuids;
    public View noMessagesView;
    public MailAccount[] folders;
    public ListActionMode actionMode;
    public View loadingView;
    public int[] loaderIds;
    public MenuItem searchMenuItem;
    public Set<String> expandedKeys;
    public MessageItem selectedMessage;
    public String accountUuid;
    public boolean isActionModeActive;
    public TextView statusText;
    public ListHeaderController headerController;
    public ViewGroup footerContainer;
    public boolean isSwitching;
    public boolean isFirstLoad;
    public Cursor[] cursors;
    public View listHeader;
    public boolean isFirstRun;
    public boolean[] selectedFlags;
    public Boolean cachedFlag;
    public boolean flagFilter = false;
    public int pendingPosition;
    public int scrollPosition;
    public boolean hasPendingLoad;
    public boolean isBusy;
    public Future<?> loadTask;
    public LocalSearch localSearch;
    public LocalSearch previousSearch;
    public FolderOperationListener.FolderType folderType;
    public final MessageHandler uiHandler;
    public MailAccount.SortType sortType;
    public boolean needsRefresh;
    public boolean sentFolderExists;
    public boolean isReloading;
    public int loadedCount;
    public int resultCount;
    public Set<Long> selectedIds;
    public Set<Integer> selectedPositions;
    public boolean allowAutoLoad;
    public final List<ConversationItemHolder> itemHolders;
    public int actionState;
    public int selectedPosition;
    public SectionMap<String, CachedItemViews> itemCache;
    public View.OnClickListener itemClickHandler;
    public View.OnLongClickListener itemLongClickListener;
    public final Callable<Boolean> canRefresh;
    public FontSizes fontSizes;
    public boolean confirmDelete;
    public boolean pendingReload;
    public boolean listEnabled;
    public int lastListPosition;
    public boolean isScrolling;
    public ActionModeCallback actionModeCallback;
    public long lastFetchTime;
    public long lastLoadTime;
    public long lastOpenTime;
    public long lastPageTime;
    public long lastSyncTime;
    public long lastUpdateTime;
    public final ContentChangeObserver contentObserver;
    public boolean hasPendingScroll;
    public boolean pendingLoadScheduled;
    public ConversationItemHolder expandedHolder;
    public long highlightedId;
    public HashSet<String> pendingMessageIds;
    public MailAccount.FilterType filterType;
    public final FilterSelectionListener filterSelectionListener;
    public ContactFilter.Scope contactScope;
    public final ItemClickListener itemClickListener;
    public final CursorLoaderCallbacks loaderCallbacks;
    public final SystemMsgView.ActionListener systemMsgListener;

    // Comparator for each sort order
    static {
        // EnumMap keeps entries in SortType declaration order. The unmodifiable wrapper keeps
        // sortComparators from being changed after class load. A SortType with no entry here gets
        // null from get().
        Map<MailAccount.SortType, Comparator<Cursor>> map = new EnumMap<>(MailAccount.SortType.class);
        map.put(MailAccount.SortType.SORT_ATTACHMENT, new AttachmentComparator());
        map.put(MailAccount.SortType.SORT_DATE, new DateComparator());
        map.put(MailAccount.SortType.SORT_ARRIVAL, new ArrivalComparator());
        map.put(MailAccount.SortType.SORT_FLAGGED, new FlaggedComparator());
        map.put(MailAccount.SortType.SORT_SUBJECT, new SubjectComparator());
        map.put(MailAccount.SortType.SORT_SENDER, new SenderComparator());
        map.put(MailAccount.SortType.SORT_UNREAD, new UnreadComparator());
        sortComparators = Collections.unmodifiableMap(map);
        debugEnabled = false;
    }

    /**
     * Positions start at -1, outside any list index. Most timestamps start at -1L. lastUpdateTime
     * starts at 0L instead, so checks that look for -1 treat it differently.
     */
    public MessageListFragment() {
        new HashSet<>();
        // Together with selectedPosition and lastListPosition, -1 means no position chosen yet.
        pendingPosition = -1;
        scrollPosition = 0;
        hasPendingLoad = false;
        isBusy = false;
        loadTask = null;
        new AtomicBoolean(false);
        localSearch = null;
        previousSearch = null;
        folderType = FolderOperationListener.FolderType.REGULAR;
        uiHandler = new MessageHandler(this);
        // Lists sort by arrival until a sort type is set.
        sortType = MailAccount.SortType.SORT_ARRIVAL;
        // Starts true, so the first pass treats the list as needing a refresh.
        needsRefresh = true;
        sentFolderExists = false;
        isReloading = false;
        loadedCount = 0;
        resultCount = 0;
        selectedIds = new HashSet<>();
        selectedPositions = new HashSet<>();
        // Auto-loading is on until setAllowAutoLoad turns it off.
        allowAutoLoad = true;
        itemHolders = new ArrayList<>();
        actionState = 0;
        selectedPosition = -1;
        // Cache of per-row text, keyed by string and sized 20. Only entries dropped for space
        // (evicted == true) are dismantled. Entries that are replaced or removed on purpose keep
        // their builders intact.
        itemCache = new SectionMap<String, CachedItemViews>(20) {
            @Override
            public void entryRemoved(boolean evicted, String key, CachedItemViews oldValue, CachedItemViews newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // clear() empties the SpannableStringBuilder object itself rather than dropping a
                // reference. A view still holding the same builder would therefore lose its text
                // too. That is why this runs only for evicted entries and never on replacement.
                if (evicted) {
                    // Release the cached text of evicted entries
                    SpannableStringBuilder senderText = oldValue.senderText;
                    if (senderText != null) {
                        senderText.clear();
                        oldValue.senderText = null;
                    }
                    SpannableStringBuilder subjectText = oldValue.subjectText;
                    if (subjectText != null) {
                        subjectText.clear();
                        oldValue.subjectText = null;
                    }
                    SpannableStringBuilder previewText = oldValue.previewText;
                    if (previewText != null) {
                        previewText.clear();
                        oldValue.previewText = null;
                    }
                    // The raw sender and subject data are dropped along with the builders. An
                    // evicted CachedItemViews then holds nothing to rebuild its text from.
                    oldValue.senderData = null;
                    oldValue.subjectData = null;
                }
            }
        };
        itemClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds the row from any child view. The swipe container is tried first.
                View targetView = UiUtils.findAncestorById(view, com.belroria.blue.R.id.message_list_item_swipe);
                // Falls back to the preview container root when there is no swipe ancestor or it
                // carries no tag. The search starts from the swipe view if one was found, else
                // from the clicked view.
                if (targetView == null || targetView.getTag() == null) {
                    targetView = UiUtils.findAncestorById(targetView != null ? targetView : view, com.belroria.blue.R.id.message_list_preview_container_root);
                }
                if (targetView != null) {
                    // The tag on either ancestor must be a SnoozeTarget, or this cast throws. A
                    // row without a tag is ignored.
                    SnoozeTarget holderTag = (SnoozeTarget) targetView.getTag();
                    if (holderTag != null) {
                        MessageListFragment.this.handleItemClick(targetView, holderTag.index);
                    }
                }
            }
        };
        // Uses the same ancestor search as the click handler, but toggles selection instead of
        // opening the item.
        itemLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                View targetView = UiUtils.findAncestorById(view, com.belroria.blue.R.id.message_list_item_swipe);
                if (targetView == null || targetView.getTag() == null) {
                    targetView = UiUtils.findAncestorById(targetView != null ? targetView : view, com.belroria.blue.R.id.message_list_preview_container_root);
                }
                if (targetView != null) {
                    SnoozeTarget holderTag = (SnoozeTarget) targetView.getTag();
                    if (holderTag != null) {
                        MessageListFragment.this.toggleSelection(holderTag.index);
                    }
                }
                // Always returns true, even when no row was found. The long press is consumed
                // either way, so no other long-click handling runs for it.
                return true;
            }
        };
        // Refresh is allowed only when the list is neither batch/outbox nor in selection.
        canRefresh = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !MessageListFragment.this.isBatchOrOutbox() && !MessageListFragment.this.isSelectionActive();
            }
        };
        fontSizes = Blue.getFontSizes();
        confirmDelete = false;
        pendingReload = false;
        listEnabled = true;
        lastListPosition = -1;
        isScrolling = false;
        actionModeCallback = new ActionModeCallback();
        lastFetchTime = -1L;
        lastLoadTime = -1L;
        lastOpenTime = -1L;
        lastPageTime = -1L;
        lastSyncTime = -1L;
        lastUpdateTime = 0L;
        contentObserver = new ContentChangeObserver();
        hasPendingScroll = false;
        pendingLoadScheduled = false;
        expandedHolder = null;
        highlightedId = 0L;
        pendingMessageIds = new HashSet<>();
        // Both filters start unrestricted: all messages, all contacts.
        filterType = MailAccount.FilterType.ALL;
        filterSelectionListener = new FilterSelectionListener();
        contactScope = ContactFilter.Scope.ALL;
        itemClickListener = new ItemClickListener();
        loaderCallbacks = new CursorLoaderCallbacks();
        // Listener for the system message banner. Every action runs on
        // AsyncTask.THREAD_POOL_EXECUTOR, off the UI thread. The next message is fetched and
        // posted right away, without waiting for the action to finish.
        systemMsgListener = new SystemMsgView.ActionListener() {
            @Override
            public void onPrimaryAction(SystemMessage message) {
                runAction(message, message.getPrimaryAction());
            }

            @Override
            public void onSecondaryAction(SystemMessage message) {
                runAction(message, message.getSecondaryAction());
            }

            @Override
            public void onCloseAction(SystemMessage message) {
                runAction(message, message.getCloseAction());
            }

            @Override
            public void onDismiss(SystemMessage message) {
                // Dismissing always advances to the next system message, whether or not a dismiss
                // action exists.
                Runnable runnable = message.getDismissAction();
                if (runnable != null) {
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
                }
                SystemMessage nextMessage = SystemMessageManager.getInstance().nextMessage();
                if (nextMessage != null) {
                    EventHub.getDefault().post(nextMessage);
                }
            }

            // Shared by primary, secondary and close actions. A null runnable does no work but
            // still advances the queue.
            public final void runAction(SystemMessage message, Runnable runnable) {
                if (runnable != null) {
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
                }
                // Acts as a flag: nonzero means post the next message. A null runnable fails the
                // instanceof test, so it stays 1.
                int postNext = 1;
                // Actions of type 11 do not advance to the next system message
                if (runnable instanceof SystemMessageActions.ActionRunnable) {
                    SystemMessageActions.ActionRunnable action = (SystemMessageActions.ActionRunnable) runnable;
                    if (action != null && action.getActionType() == 11) {
                        postNext = 0;
                    }
                }
                if (postNext != 0) {
                    // nextMessage() may return null when the queue is empty; nothing is posted
                    // then.
                    SystemMessage nextMessage = SystemMessageManager.getInstance().nextMessage();
                    if (nextMessage != null) {
                        EventHub.getDefault().post(nextMessage);
                    }
                }
            }
        };
    }

    /**
     * From here on, static helpers read, set or call members of a given fragment. Each setter
     * returns the value it just stored, so it can be used inside an expression.
     */
    public static boolean allowAutoLoadOf(MessageListFragment fragment) {
        return fragment.allowAutoLoad;
    }

    public static MailAccount.SortType sortTypeOf(MessageListFragment fragment) {
        return fragment.sortType;
    }

    /**
     * Returns the holder it stores. The fragment keeps only one expanded holder, and a new one
     * replaces the old.
     */
    public static ConversationItemHolder setExpandedHolder(MessageListFragment fragment, ConversationItemHolder holder) {
        fragment.expandedHolder = holder;
        return holder;
    }

    public static boolean setAllowAutoLoad(MessageListFragment fragment, boolean value) {
        fragment.allowAutoLoad = value;
        return value;
    }

    public static boolean callIsFilterActive(MessageListFragment fragment) {
        return fragment.isFilterActive();
    }

    public static BluePreferences preferencesOf(MessageListFragment fragment) {
        return fragment.preferences;
    }

    public static boolean isRefreshingOf(MessageListFragment fragment) {
        return fragment.isRefreshing;
    }

    public static boolean forceRefreshOf(MessageListFragment fragment) {
        return fragment.forceRefresh;
    }

    public static ViewGroup footerContainerOf(MessageListFragment fragment) {
        return fragment.footerContainer;
    }

    public static boolean setIsRefreshing(MessageListFragment fragment, boolean value) {
        fragment.isRefreshing = value;
        return value;
    }

    public static long lastFetchTimeOf(MessageListFragment fragment) {
        return fragment.lastFetchTime;
    }

    public static void callResetList(MessageListFragment fragment) {
        fragment.resetList();
    }

    public static boolean confirmDeleteOf(MessageListFragment fragment) {
        return fragment.confirmDelete;
    }

    public static long lastOpenTimeOf(MessageListFragment fragment) {
        return fragment.lastOpenTime;
    }

    public static boolean isLoadingOf(MessageListFragment fragment) {
        return fragment.isLoading;
    }

    public static boolean setConfirmDelete(MessageListFragment fragment, boolean value) {
        fragment.confirmDelete = value;
        return value;
    }

    public static long lastLoadTimeOf(MessageListFragment fragment) {
        return fragment.lastLoadTime;
    }

    public static boolean setLoading(MessageListFragment fragment, boolean value) {
        fragment.isLoading = value;
        return value;
    }

    public static View loadingViewOf(MessageListFragment fragment) {
        return fragment.loadingView;
    }

    public static void callShowProgress(MessageListFragment fragment, boolean show) {
        fragment.showProgress(show);
    }

    public static MessageReference callGetReferenceAt(MessageListFragment fragment, int position) {
        return fragment.getReferenceAt(position);
    }

    /**
     * Pairs with callRemoveMessages, which takes the same kind of list.
     */
    public static void callRestoreMessages(MessageListFragment fragment, List list) {
        fragment.restoreMessages(list);
    }

    public static long lastSyncTimeOf(MessageListFragment fragment) {
        return fragment.lastSyncTime;
    }

    public static boolean awaitingResultOf(MessageListFragment fragment) {
        return fragment.awaitingResult;
    }

    public static void callRemoveMessages(MessageListFragment fragment, List list) {
        fragment.removeMessages(list);
    }

    public static boolean[] selectedFlagsOf(MessageListFragment fragment) {
        return fragment.selectedFlags;
    }

    public static int selectedPositionOf(MessageListFragment fragment) {
        return fragment.selectedPosition;
    }

    public static int listWidthOf(MessageListFragment fragment) {
        return fragment.listWidth;
    }

    public static int pendingPositionOf(MessageListFragment fragment) {
        return fragment.pendingPosition;
    }

    public static boolean setAwaitingResult(MessageListFragment fragment, boolean value) {
        fragment.awaitingResult = value;
        return value;
    }

    /**
     * Set to false in the static initializer and nowhere else in this class.
     */
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static ContentChangeObserver contentObserverOf(MessageListFragment fragment) {
        return fragment.contentObserver;
    }

    public static boolean threadedOf(MessageListFragment fragment) {
        return fragment.threaded;
    }

    public static List itemHoldersOf(MessageListFragment fragment) {
        return fragment.itemHolders;
    }

    public static void callClearCache(MessageListFragment fragment) {
        fragment.clearCache();
    }

    public static OperationTracker operationTrackerOf(MessageListFragment fragment) {
        return fragment.operationTracker;
    }

    public static UnreadCounter unreadCounterOf(MessageListFragment fragment) {
        return fragment.unreadCounter;
    }

    public static boolean callIsUnifiedInbox(MessageListFragment fragment) {
        return fragment.isUnifiedInbox();
    }

    public static OperationTracker setOperationTracker(MessageListFragment fragment, OperationTracker tracker) {
        fragment.operationTracker = tracker;
        return tracker;
    }

    public static ThreadInfo callGetThreadInfo(MessageListFragment fragment, Cursor cursor) {
        return fragment.getThreadInfo(cursor);
    }

    public static View footerViewOf(MessageListFragment fragment) {
        return fragment.footerView;
    }

    public static FolderOperationListener.Operation pendingOperationOf(MessageListFragment fragment) {
        return fragment.pendingOperation;
    }

    public static String callGetAccountUuid(MessageListFragment fragment, Cursor cursor) {
        return fragment.getAccountUuid(cursor);
    }

    public static boolean setSelectionChanged(MessageListFragment fragment, boolean value) {
        fragment.selectionChanged = value;
        return value;
    }

    public static FolderOperationListener.Operation setPendingOperation(MessageListFragment fragment, FolderOperationListener.Operation operation) {
        fragment.pendingOperation = operation;
        return operation;
    }

    public static MailAccount callGetFolder(MessageListFragment fragment, Cursor cursor) {
        return fragment.getFolder(cursor);
    }

    public static void callMarkMessageDone(MessageListFragment fragment, MessageItem message) {
        fragment.markMessageDone(message);
    }

    public static void callRefreshList(MessageListFragment fragment) {
        fragment.refreshList();
    }

    public static long callGetMessageId(MessageListFragment fragment, Cursor cursor) {
        return fragment.getMessageId(cursor);
    }

    public static FooterModel footerModelOf(MessageListFragment fragment) {
        return fragment.footerModel;
    }

    public static void callCancelSelection(MessageListFragment fragment) {
        fragment.cancelSelection();
    }

    public static int callGetThreadCount(MessageListFragment fragment, Cursor cursor) {
        return fragment.getThreadCount(cursor);
    }

    public static void callDeleteMessage(MessageListFragment fragment, MessageItem message) {
        fragment.deleteMessage(message);
    }

    public static String setSearchQuery(MessageListFragment fragment, String query) {
        fragment.searchQuery = query;
        return query;
    }

    public static void callUpdateActionBar(MessageListFragment fragment, boolean value) {
        fragment.updateActionBar(value);
    }

    public static MessageItem setPendingActionMessage(MessageListFragment fragment, MessageItem message) {
        fragment.pendingActionMessage = message;
        return message;
    }

    public static boolean setDragging(MessageListFragment fragment, boolean value) {
        fragment.isDragging = value;
        return value;
    }

    public static boolean callIsThreaded(MessageListFragment fragment) {
        return fragment.isThreaded();
    }

    public static void callArchiveMessage(MessageListFragment fragment, MessageItem message) {
        fragment.archiveMessage(message);
    }

    public static ListStateSnapshot listSnapshotOf(MessageListFragment fragment) {
        return fragment.listSnapshot;
    }

    public static boolean callIsCurrentAccount(MessageListFragment fragment, String uuid) {
        return fragment.isCurrentAccount(uuid);
    }

    public static void callSnoozeMessage(MessageListFragment fragment, MessageItem message) {
        fragment.snoozeMessage(message);
    }

    public static ListStateSnapshot setListSnapshot(MessageListFragment fragment, ListStateSnapshot snapshot) {
        fragment.listSnapshot = snapshot;
        return snapshot;
    }

    public static String callGetFolderDisplayName(MessageListFragment fragment, String name) {
        return fragment.getFolderDisplayName(name);
    }

    public static void callSelectPosition(MessageListFragment fragment, int position) {
        fragment.selectPosition(position);
    }

    public static boolean[] checkedMessagesOf(MessageListFragment fragment) {
        return fragment.checkedMessages;
    }

    public static HashSet pendingMessageIdsOf(MessageListFragment fragment) {
        return fragment.pendingMessageIds;
    }

    public static void callUpdateFooter(MessageListFragment fragment) {
        fragment.updateFooter();
    }

    /**
     * Stores the array as given. No copy is made here, so later writes through the caller's
     * reference show up in the fragment.
     */
    public static boolean[] setCheckedMessages(MessageListFragment fragment, boolean[] values) {
        fragment.checkedMessages = values;
        return values;
    }

    public static String callBuildSelection(MessageListFragment fragment, String first, String second, String third) {
        return fragment.buildSelection(first, second, third);
    }

    /**
     * Shows a state icon on a row. A null view does nothing. The view is made visible first, then
     * hidden again if there is no context or state is 0.
     */
    public static void setStateIcon(int state, ImageView view, Context context) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        if (context != null) {
            // The theme color follows dark mode. Only state 128 uses it.
            int color = ColorUtils.getColor(context,
                    ThemeSettings.getInstance().darkMode ? com.belroria.blue.R.color.blue_main_color_dark : com.belroria.blue.R.color.blue_main_color);
            // States handled: 0 hides the icon. 1 shows ic_v_gray and clears any color filter. 64
            // shows ic_vv_gray. 128 shows ic_vv_blue tinted with the theme color. Any other value
            // leaves the view visible with whatever drawable and filter it already had.
            if (state != 0) {
                if (state != 1) {
                    if (state != 64) {
                        if (state == 128) {
                            view.setImageDrawable(ColorUtils.getDrawable(context, com.belroria.blue.R.drawable.ic_vv_blue));
                            view.setColorFilter(color);
                        }
                    } else {
                        // Unlike state 1, this keeps any color filter already on the view. A
                        // recycled view that last showed state 128 stays tinted.
                        view.setImageDrawable(ColorUtils.getDrawable(context, com.belroria.blue.R.drawable.ic_vv_gray));
                    }
                } else {
                    view.setImageDrawable(ColorUtils.getDrawable(context, com.belroria.blue.R.drawable.ic_v_gray));
                    // Removes a tint left by state 128 on a recycled view.
                    view.clearColorFilter();
                }
            } else {
                view.setVisibility(View.GONE);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static void callOpenPosition(MessageListFragment fragment, int position) {
        fragment.openPosition(position);
    }

    public static String accountUuidOf(MessageListFragment fragment) {
        return fragment.accountUuid;
    }

    public static boolean callIsFlagged(MessageListFragment fragment, Cursor cursor) {
        return fragment.isFlagged(cursor);
    }

    public static void callApplyAccountFolder(MessageListFragment fragment, String first, String second) {
        fragment.applyAccountFolder(first, second);
    }

    public static String setAccountUuid(MessageListFragment fragment, String uuid) {
        fragment.accountUuid = uuid;
        return uuid;
    }

    public static boolean callIsUnread(MessageListFragment fragment, Cursor cursor) {
        return fragment.isUnread(cursor);
    }

    public static void callShowFolder(MessageListFragment fragment, String first, String second) {
        fragment.showFolder(first, second);
    }

    public static boolean flagFilterOf(MessageListFragment fragment) {
        return fragment.flagFilter;
    }

    public static Tag[] callGetTags(MessageListFragment fragment, Cursor cursor) {
        return fragment.getTags(cursor);
    }

    public static void callUpdateRefreshState(MessageListFragment fragment, boolean value) {
        fragment.updateRefreshState(value);
    }

    public static boolean setFlagFilter(MessageListFragment fragment, boolean value) {
        fragment.flagFilter = value;
        return value;
    }

    public static long lastUpdateTimeOf(MessageListFragment fragment) {
        return fragment.lastUpdateTime;
    }

    public static boolean callIsSearchMode(MessageListFragment fragment) {
        return fragment.isSearchMode();
    }

    public static boolean[] expandedMessagesOf(MessageListFragment fragment) {
        return fragment.expandedMessages;
    }

    public static Set expandedKeysOf(MessageListFragment fragment) {
        return fragment.expandedKeys;
    }

    public static long lastRefreshTimeOf(MessageListFragment fragment) {
        return fragment.lastRefreshTime;
    }

    public static boolean setActionModeActive(MessageListFragment fragment, boolean value) {
        fragment.isActionModeActive = value;
        return value;
    }

    public static long setLastRefreshTime(MessageListFragment fragment, long time) {
        fragment.lastRefreshTime = time;
        return time;
    }

    public static void markItemDone(String accountUuid, MessageItem message, ContentResolver resolver, Context context, String label) {
        Blue app = Blue.app;
        if (app != null) {
            AppTracker appTracker = app.getAppTracker();
            if (appTracker != null) {
                TrackerEventBuilder builder = new TrackerEventBuilder();
                builder.setCategory("Item");
                builder.setAction("Item_Done");
                builder.setLabel(label);
                appTracker.send(builder.build());
                throw null;
            }
        }
        // Marks the one message seen in two steps: first the SEEN flag through setFlag, then
        // markListSeen with a single-item list. The analytics report comes last.
        MailController controller = MailController.getInstance(AppContext.get());
        controller.setFlag(accountUuid, message.getUid(), MessageFlag.SEEN, true);
        controller.markListSeen(Collections.singletonList(message));
        AnalyticsLogger.reportItemDone(label);
    }

    public static Long[] cursorIdsOf(MessageListFragment fragment) {
        return fragment.cursorIds;
    }

    public static void callOpenAccount(MessageListFragment fragment, String uuid) {
        fragment.openAccount(uuid);
    }

    /**
     * Stores the array as given, the same as setCheckedMessages.
     */
    public static Long[] setCursorIds(MessageListFragment fragment, Long[] ids) {
        fragment.cursorIds = ids;
        return ids;
    }

    public static Long lastSelectedIdOf(MessageListFragment fragment) {
        return fragment.lastSelectedId;
    }
}
