package unnamed;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alexandrius.accordionswipelayout.library.CustomViewSwipeLayout;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.ChooseFolder;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.search.SearchSpecification;
import com.belroria.blue.view.AppSwipeRefreshLayout;
import com.views.swipebtn.SwipeBaseActionView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ConfirmationDialogFragment.ConfirmationListener, View.OnClickListener, StateListener {

    /**
     * This is shared across all instances. restoreCursor only uses it when the adapter currently
     * has no cursor, so an existing cursor is never replaced.
     */
    public static Cursor lastClosedCursor;
    public static MessageReference activeMessage;
    /**
     * Cursors must have more than this many columns before column 48 is read in
     * applyFlagToSelected.
     */
    public static int MIN_COLUMN_COUNT = 48;
    public boolean[] checkedMessages;
    public Long[] cursorIds;
    public List<MessageItem> selectedMessages;
    public int idColumnIndex;
    public boolean headerShown;
    public String folderName;
    public String activeAccountUuid;
    public DisplayModeProvider listener;
    public boolean conversationMode;
    public boolean batchMode;
    public RelativeLayout rootLayout;
    public boolean singleAccountMode;
    public View emptyView;
    public ListView listView;
    public boolean isListLoaded;
    public AppSwipeRefreshLayout swipeRefreshLayout;
    public Parcelable listState2;
    public EqualityContract loader;
    public boolean calledFromParentThread;
    public boolean hasMoreMessages;
    public ItemBinder binder;
    public Bundle contactBundle;
    public MessageCursorAdapter cursorAdapter;
    public ConversationAdapter accountLoader;
    public FolderOperations.AccountRef accountRef;
    public View emptyView2;
    public View footerView2;
    public ItemSelector itemSelector;
    public BluePreferences preferences;
    public boolean isLoading;
    public View footerView3;
    public View.OnClickListener clickListener;
    public View emptyView3;
    public FolderAdapter folderAdapter;
    public FolderAdapter[] adapters;
    public FrameLayout contentFrame;
    public LayoutInflater inflater;
    public boolean isRefreshing2;
    public MailController messageController;
    public MailAccount currentFolder;
    public String[] accountUuids;
    public MailAccount[] folders;
    public View footerView4;
    public View footerView5;
    public boolean hasSelection;
    public TextView statusText;
    public Cursor[] cursors;
    public LocalSearch localSearch;
    public int selectedCount;
    public int actionState;
    public Set<Long> selectedIds;
    public Set<Integer> selectedPositions;
    public final List<ConversationItemHolder> itemHolders;
    public InterceptorListener messageMarker;
    public boolean ignoreExecutionSettings;
    public long currentMessageId;
    public long lastFetchTime;
    public long lastOpenTime;
    public long lastPageTime;
    public long lastLoadTime;
    public long lastUpdateTime;
    public final DataFetcher actionHandler;
    public boolean isDirty;
    public MailAccount.FilterType filterType;
    public ConversationFilter.SearchMode searchMode;

    public enum BulkAction {
        MOVE,
        ARCHIVE
    }

    public class MessageViewHolder extends ConversationItemHolder {
        public ImageView badgeIcon;
        public ImageView errorIndicator;
        public TextView clusterCountText;
        public View clusterRow;
        public View actionRow;
        public View badgeArea;
        public ImageView doneIndicatorNoContact;
        public ImageView avatarIcon;
        public ImageView badgeBottomSpace;
        public ImageView archiveIcon;
        public ImageView starIcon;
        public ImageView replyIcon;
        public ImageView avatarBadge;
        public ImageView encryptedIcon;
        public TextView snippetText;
        public View clusterContainer;
        public ImageView attachmentIcon;
        public ImageView answeredIcon;
        public View dividerView;
        public ImageView flagIcon;
        public ImageView checkIcon;
    }

    public class SwipeItemHolder extends SnoozeTarget implements View.OnClickListener {
        public CustomViewSwipeLayout swipeLayout;
        public View actionsContainer;
        public CheckBox checkBox;
        public List<SwipeBaseActionView> actionViews;

        public SwipeItemHolder() {
            this.actionViews = new ArrayList<>();
        }

        @Override
        public void onClick(View view) {
            // Only the checkbox reacts, and only once the holder has a position.
            if (index > -1 && view.getId() == com.belroria.blue.R.id.selected_checkbox) {
                int listPosition = index;
                if (binder != null) {
                    binder.mapPosition(listPosition);
                }
                onCheckboxToggled(listPosition);
            }
        }
    }

    /**
     * Any one of the first four conditions allows a refresh, but batch mode or an outbox/remote
     * folder always blocks it.
     */
    public boolean isRefreshable() {
        return (isListLoaded || !isFlagged() || !isPendingRefresh() || isCurrentFolderLoadable())
                && !batchMode && !isOutboxOrRemote();
    }

    /**
     * Returns false without loading when single-account mode has no current folder, when
     * multi-account mode has no adapters, or when not every item is selected.
     */
    public boolean loadMessages(boolean forceLoad) {
        String actualFolder = folderName;
        if (singleAccountMode) {
            if (currentFolder == null) {
                return false;
            }
            // An empty folder name falls back to the account's default folder. The field itself
            // keeps its value.
            if (StringUtils.isEmpty(actualFolder)) {
                actualFolder = currentFolder.getDefaultFolderName();
            }
        } else if (adapters == null) {
            return false;
        }

        if (!areAllSelected())
            return false;

        if (!areAllFlagsSet()) {
            if (listener != null && listener.isLoadingMore()) {
                setLoadingState(true);
            } else {
                updateFooter(0, true, filterType, true);
            }
        }

        // Every checked-message slot is reset to true before the load starts.
        if (checkedMessages != null) {
            for (int i = 0; i < checkedMessages.length; i++) {
                checkedMessages[i] = true;
            }
        }

        // Without a local search, only single-account mode issues a load, with no filter group and
        // no local-only or force flags.
        if (!isLocalSearch()) {
            if (singleAccountMode) {
                actionHandler.prepare(currentFolder);
                messageController.loadFilteredFolder(currentFolder, actualFolder, actionHandler, conversationMode, filterType, null,
                        false, false);
                currentFolder.advanceLoadMoreDate(actualFolder, filterType);
            }
        } else {
            EqualityContract search = localSearch.getFilterGroup();
            loader = search;
            // The unread or flagged leaf is added to the group object held by the search, so each
            // call adds one more leaf to that same group.
            if (search != null && search instanceof FilterGroup) {
                FilterGroup searchConditions = (FilterGroup) search;
                if (filterType == MailAccount.FilterType.UNREAD) {
                    FilterCondition tmpCondition = new FilterCondition();
                    tmpCondition.setCriteria(FilterCondition.Kind.UNREAD, "");
                    searchConditions.addLeaf(tmpCondition);
                } else if (filterType == MailAccount.FilterType.FLAGGED) {
                    FilterCondition tmpCondition = new FilterCondition();
                    tmpCondition.setCriteria(FilterCondition.Kind.FLAGGED, "");
                    searchConditions.addLeaf(tmpCondition);
                }
            }

            if (singleAccountMode) {
                // listener is dereferenced here without the null check used above. The search
                // stays local while the list is filtered or loading more.
                final boolean searchLocalOnly = listener.isFiltered() || listener.isLoadingMore();
                messageController.loadFilteredFolder(currentFolder, actualFolder, actionHandler, conversationMode, filterType, loader,
                        searchLocalOnly, forceLoad);
                // The load-more date advances right after the load is issued, in both branches.
                currentFolder.advanceLoadMoreDate(actualFolder, filterType);
            }
        }
        return true;
    }

    public final void processMessages(List<MessageItem> messages) {
        processBulkByAccount(messages, 0);
    }

    public final void applyFlagAt(int targetPosition, MessageFlag flag, boolean markDone) {
        applyFlagAtPosition(targetPosition, flag, markDone, conversationMode);
    }


    public void refreshIfDirty() {
        if (!isDirty) {
            return;
        }
        updateTitle();
        if (!isLocalSearch()) {
            updateProgress();
        }
    }

    public void tintActionBar(int color) {
        Activity activity = getActivity();

        // The platform's own close button is looked up by name first, then the app's id. If
        // neither exists the call does nothing. The parent view is the one tinted.
        View view = activity.findViewById(Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android"));
        if (view == null) {
            view = activity.findViewById(com.belroria.blue.R.id.action_mode_close_button);
        }
        if (view == null) {
            return;
        }

        ((View) view.getParent()).setBackgroundColor(color);
    }

    public MessageReference getReferenceForPosition(final int position) {
        return getReferenceAt(position);
    }

    public boolean hasClusterBulkAction() {
        // Returns true at the first selected row that qualifies, so the full list is scanned only
        // when none does.
        if (!isSwipeEnabled() || !this.conversationMode || !Blue.isExecuteOnCluster()) {
            return false;
        }
        this.binder.mapPosition(0);
        int size = this.cursorAdapter.getCount();
        for (int i = 0; i < size; i++) {
            Cursor cursor = (Cursor) this.cursorAdapter.getItem(i);
            if (this.selectedIds.contains(Long.valueOf(cursor.getLong(this.idColumnIndex))) && shouldShowBulkAction(cursor)) {
                return true;
            }
        }
        return false;
    }

    public void moveListToFolder(List<MessageItem> messages, String folderName) {
        moveListToFolderSafe(messages, folderName, conversationMode);
    }

    /**
     * Each group from groupByFolder is moved to the folder named by its key, except groups named
     * "-NONE-". After that, one background rule is added per distinct sender in the group.
     */
    public void processBulkByAccount(List<MessageItem> messages, int states) {
        Iterator<Map.Entry<MailAccount, List<MessageItem>>> it = groupByFolder(messages).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<MailAccount, List<MessageItem>> item = it.next();
            MailAccount account = item.getKey();
            String folderName = account.getName();
            if (!"-NONE-".equals(folderName)) {
                moveListToFolder(item.getValue(), folderName);
                Set<String> seen = new HashSet();
                List<MessageItem> items = item.getValue();
                for (MessageItem item2 : items) {
                    // The sender key is the first sender's address. It falls back to the display
                    // name when the address is empty or the literal "null". Messages with no
                    // usable sender add no rule.
                    String shortInfo = null;
                    Address[] addresses = item2.getSenders();
                    if (!(addresses == null || addresses.length <= 0 || addresses[0] == null)) {
                        shortInfo = addresses[0].getAddress();
                        if (StringUtils.isEmpty(shortInfo) || "null".equalsIgnoreCase(shortInfo)) {
                            shortInfo = UiUtils.getDisplayName(addresses[0]);
                        }
                    }
                    // The seen set is per group, so three messages from a, a and b add two rules.
                    // The same sender in two groups adds a rule in each.
                    if (!(StringUtils.isEmpty(shortInfo) || seen.contains(shortInfo))) {
                        this.messageController.addRuleInBackground(account, shortInfo, item2.getFolder().getId(), folderName, states);
                        seen.add(shortInfo);
                    }
                }
            }
        }
    }

    public final void applyFlagAtPosition(int targetPosition, MessageFlag flag, boolean markDone, boolean grouping) {
        applyFlagToItem(targetPosition, flag, markDone, grouping, false);
    }

    public void restoreCursor() {
        if (lastClosedCursor != null) {
            final MessageCursorAdapter adapter = cursorAdapter;
            if (adapter != null && adapter.getCursor() == null) {
                cursorAdapter.swapCursor(lastClosedCursor);
            }
        }
    }

    public final void loadThreadArguments(boolean force) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        conversationMode = arguments.getBoolean("threadedList", false);
        batchMode = arguments.getBoolean("isThreadedDisplay", false);
        // Missing ids default to -1, and later checks treat values of 0 or below as absent.
        currentMessageId = arguments.getLong("threadId", -1);
        lastFetchTime = arguments.getLong("threadParentId", -1);
        lastOpenTime = arguments.getLong("threadGroupId", -1);
        lastPageTime = arguments.getLong("threadParentGroupId", -1);
        lastLoadTime = arguments.getLong("threadContactId", -1);
        arguments.getBoolean("isLaterboard", false);
        calledFromParentThread = arguments.getBoolean("isCalledFromParentThread", false);
        contactBundle = arguments.getBundle("contactPerAccount");
        // With force set, an existing search is kept and the argument's search is used only if
        // none exists.
        if (!force || this.localSearch == null) {
            this.localSearch = (LocalSearch) arguments.getParcelable("searchObject");
        }
        if (this.localSearch != null) {
            initFromSearch();
        }
    }

    public long getFirstCursorId() {
        // Returns 0 when there are no ids or the first entry is null.
        if (this.cursorIds == null || this.cursorIds.length <= 0 || this.cursorIds[0] == null) {
            return 0;
        }
        return this.cursorIds[0];
    }

    /**
     * Swiping needs cluster conversations on, no local search, and a folder type other than LATER,
     * DONE or FLAGGED.
     */
    public boolean isSwipeEnabled() {
        return Blue.isClusterConversations() && !isLocalSearch()
                && getFolderType() != MailAccount.FilterType.LATER
                && getFolderType() != MailAccount.FilterType.DONE
                && getFolderType() != MailAccount.FilterType.FLAGGED;
    }

    public void moveListToFolderSafe(List<MessageItem> messages, String folderName, boolean refreshList) {
        moveList(messages, folderName, refreshList, false);
    }

    /**
     * The search is rebuilt from scratch, so earlier conditions are dropped. The thread-group
     * condition is added only when hasMoreMessages becomes false. currentFolder and listener must
     * be non-null.
     */
    public void toggleThreadView() {
        hasMoreMessages = !hasMoreMessages;
        localSearch = new LocalSearch();
        localSearch.addAccountUuid(currentFolder.getUuid());
        localSearch.addCondition(SearchSpecification.SearchField.THREAD_ID, String.valueOf(currentMessageId), SearchSpecification.Operator.EQUALS);
        if (!hasMoreMessages) {
            localSearch.addCondition(SearchSpecification.SearchField.THREAD_GROUP_ID, String.valueOf(lastOpenTime), SearchSpecification.Operator.EQUALS);
        }
        lastUpdateTime = System.currentTimeMillis();
        reloadList(true);
        listener.onRefresh();
    }

    public void applyFlagToItem(int targetPosition, MessageFlag flag, boolean markDone, boolean grouping,
                                boolean updateCurrent) {
        // -1 means no position and is a no-op.
        if (targetPosition == -1) {
            return;
        }

        boolean clusterMode = isSwipeEnabled();
        boolean singleMode = isFlatList() && clusterMode;
        boolean threadingEnabled = grouping;
        // The execution settings apply only when updateCurrent is false. Otherwise the modes
        // derived above are used as they are.
        if (!updateCurrent) {
            if (Blue.isExecuteOnConversation()) {
                if (!Blue.isExecuteOnCluster()) {
                    clusterMode = false;
                }
            } else if (Blue.isExecuteOnCluster()) {
                singleMode = true;
            } else {
                threadingEnabled = false;
            }
        }

        try {
            Cursor cursor = (Cursor) cursorAdapter.getItem(targetPosition);

            final String accountUuid = cursor.getString(16);
            MailAccount account = preferences.getAccount(accountUuid);
            // The cluster id column depends on the group-conversations setting. A value of -1
            // switches to column 27 and marks the row as a single message.
            long clusterId = Blue.isGroupConversations() ? cursor.getInt(33) : cursor.getInt(15);
            boolean isSingleMessage = clusterId == -1;

            if (isSingleMessage) {
                clusterId = cursor.getLong(27);
            }
            // A single message keeps threaded handling only in cluster mode.
            threadingEnabled = threadingEnabled && (!isSingleMessage || clusterMode);

            if (threadingEnabled && shouldShowConversations() && cursor.getInt(48) > 1) {
                account.getRemoteStore();
                MessageFlag clusterFlag = flag;
                if (clusterMode || singleMode) {
                    messageController.setReadStatus(account, cursor.getInt(13),
                            cursor.getLong(26), clusterFlag, markDone, false);
                } else {
                    List<Long> clusterIds = Collections.singletonList(clusterId);
                    messageController.updateMessageFlags(account, clusterIds, clusterFlag, markDone, null, Blue.isGroupConversations());
                }

                // The snackbar appears only when a single message's cluster was marked as seen,
                // not when it was marked unseen.
                if (isSingleMessage && clusterFlag == MessageFlag.SEEN && markDone) {
                    UiUtils.showSnackbar(getActivity(),
                            StringResolver.getInstance().getString("cluster_mark_all_read",
                                    com.belroria.blue.R.string.cluster_mark_all_read), false).show();
                }
            } else {
                long id = cursor.getLong(0);
                FolderOperations.MessageFlags messageFlags = (FolderOperations.MessageFlags) createFolderView(
                        getMessageName(account, cursor.getLong(13)), account).mFlags;
                messageController.setFlagsForIds(account,
                        Collections.singletonList(id), flag, markDone, Collections.singleton(messageFlags));
            }
        } catch (Exception e) {
            Blue.notifyException(e, null);
        }
    }

    public final boolean isFlatList() {
        return !isConversationListDisabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initSpans();
        this.inflater = inflater;
        restoreState();
        View contentView = buildContainer();
        setupViews(inflater, contentView);
        setupListView();
        listView.setVerticalFadingEdgeEnabled(false);

        if (batchMode) {
            int color = ThemeSettings.get().secondaryText;
            listView.setBackgroundColor(color);
        }

        showEditBottomBar(contentView);
        isRefreshing2 = true;
        if (batchMode) {
            setupReplyActions((RelativeLayout) footerView3);
        }

        accountLoader = null;
        // Holders from a previous view are dropped before the adapter is built; onDestroyView
        // clears them too.
        itemHolders.clear();
        setupAdapter();
        updateSortOrder();

        // Loaders start when there are no cursors yet, or when the account count no longer matches
        // the cursor count.
        if (cursors != null) {
            if (accountUuids != null && accountUuids.length != cursors.length) {
                initLoaders();
            }
        } else {
            initLoaders();
        }

        // The resume hook runs here only when tabs are not docked at the bottom by setting or by
        // the activity.
        if (!Blue.isDockTabsToBottom() && !((MessageList) getActivity()).tabsDocked) {
            onResumeHook();
        }
        return contentView;
    }

    /**
     * The first row for which findMessage returns a message is marked seen. The deleted callback
     * and snackbar follow even when no row matched.
     */
    public final void findFirstUnread() {
        MessageItem uid = null;
        for (int i = 0; i < this.cursorAdapter.getCount(); i++) {
            MessageItem message = findMessage(i, activeAccountUuid);
            if (message != null) {
                uid = message;
                break;
            }
        }

        if (uid != null) {
            messageController.markSeenList(Collections.singletonList(uid), !hasMoreMessages, false, false);
        }
        this.listener.onConversationDeleted();
        UiUtils.showSnackbar(getActivity(), StringResolver.getInstance()
                .getString("conversation_deleted", com.belroria.blue.R.string.conversation_deleted), true).show();
    }

    public ConversationFilter.SearchMode getSearchMode() {
        return searchMode;
    }

    public boolean isThreadFlagged(int position) {
        if (conversationMode && isSwipeEnabled()) {
            return isCursorFlagged(position);
        }
        return false;
    }

    public final void moveList(List<MessageItem> messages, String folderName, boolean isCluster, boolean refreshListNow) {
        applyBulkAction(messages, folderName, BulkAction.MOVE, false, isCluster, refreshListNow);
        highlightMessages(messages);
    }

    /**
     * This toggles the flag: a column value of exactly 1 clears it, and anything else sets it. -1
     * is a no-op.
     */
    public final void applyFlagFromColumn(MessageFlag flag, int columnIndex, int currentZoomLevel) {
        if (currentZoomLevel == -1) {
            return;
        }

        Cursor cursor = (Cursor) cursorAdapter.getItem(currentZoomLevel);
        boolean isSet = cursor.getInt(columnIndex) == 1;
        applyFlagAt(currentZoomLevel, flag, !isSet);
    }

    public void applyFlagToSelected(MessageFlag flag, boolean newState) {
        if (selectedIds.size() == 0) {
            return;
        }

        // Two lists are kept per account: per-message ids here and cluster ids in the next map. An
        // account can land in both.
        Map<MailAccount, List<Long>> accountMessages = new HashMap();
        Map<MailAccount, List<Long>> clusters = new HashMap<>();
        Set<MailAccount> accounts = new HashSet<>();
        new HashMap<>();
        boolean forceNonThreaded = isSwipeEnabled();
        boolean threadingEnabled = isFlatList();
        boolean singleMode = conversationMode;
        // The execution settings narrow the modes. Conversation on with cluster off drops the
        // forced non-threaded path. Conversation off with cluster on forces threading. Both off
        // disables cluster handling entirely.
        if (Blue.isExecuteOnConversation()) {
            if (!Blue.isExecuteOnCluster()) {
                forceNonThreaded = false;
            }
        } else if (Blue.isExecuteOnCluster()) {
            threadingEnabled = true;
        } else {
            singleMode = false;
        }

        binder.mapPosition(0);
        int count = cursorAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Cursor cursor = (Cursor) cursorAdapter.getItem(i);
            long uid = cursor.getLong(idColumnIndex);

            if (selectedIds.contains(uid)) {
                String accountUuid = cursor.getString(16);
                MailAccount account = preferences.getAccount(accountUuid);
                accounts.add(account);

                // Column 48 is only read when the cursor has more than MIN_COLUMN_COUNT columns.
                // Reading index 48 needs at least 49 columns.
                if (singleMode && shouldShowConversations()
                        && cursor.getColumnCount() > MIN_COLUMN_COUNT
                        && cursor.getInt(48) > 1) {
                    // The cluster list is created before it is known whether anything goes into
                    // it, so an empty list is skipped at the end.
                    List<Long> simpleUids = clusters.get(account);
                    if (simpleUids == null) {
                        simpleUids = new ArrayList<>();
                        clusters.put(account, simpleUids);
                    }

                    long outboxId = Blue.isGroupConversations() ? cursor.getInt(33) : cursor.getInt(15);
                    boolean isSingleMessage = outboxId == -1;

                    // A cluster id of -1 marks a single message. Unless forceNonThreaded is set,
                    // it is flagged by its own id and the cluster steps are skipped.
                    if (isSingleMessage) {
                        if (!forceNonThreaded) {
                            List<Long> simpleDraftIds = accountMessages.get(account);
                            if (simpleDraftIds == null) {
                                simpleDraftIds = new ArrayList<>();
                                accountMessages.put(account, simpleDraftIds);
                            }
                            simpleDraftIds.add(cursor.getLong(0));
                            continue;
                        }
                        outboxId = cursor.getLong(27);
                    }

                    if (!forceNonThreaded && !threadingEnabled) {
                        simpleUids.add(outboxId);
                    } else {
                        messageController.setReadStatus(account, cursor.getInt(13), cursor.getLong(26), flag, newState, false);
                    }
                } else {
                    List<Long> accountIds = accountMessages.get(account);
                    if (accountIds == null) {
                        accountIds = new ArrayList<>();
                        accountMessages.put(account, accountIds);
                    }
                    accountIds.add(cursor.getLong(0));
                }
            }
        }

        // For each account, per-message flags are applied before cluster flags, and both calls
        // receive the same groupHash set.
        for (MailAccount account : accounts) {
            List<Long> clusterUids = accountMessages.get(account);
            List<Long> messageUids = clusters.get(account);
            Set<FolderOperations.MessageFlags> groupHash = new HashSet<>();

            if (clusterUids != null) {
                messageController.setFlagsForIds(account, clusterUids, flag, newState, groupHash);
            }
            if (messageUids != null && !messageUids.isEmpty()) {
                messageController.updateMessageFlags(account, messageUids, flag, newState, groupHash, Blue.isGroupConversations());
            }
        }
        listener.onMessageOpened(activeMessage);
    }

    /**
     * Valid positions are shifted by the header count. Anything outside 0..count-1 gives -1.
     */
    public int toAdapterPosition(int listViewPosition) {
        if (listViewPosition >= 0 && listViewPosition < getListAdapter().getCount()) {
            return listViewPosition + listView.getHeaderViewsCount();
        }
        return -1;
    }

    /**
     * Selection state is reset before the dependent views and the adapter are refreshed, so they
     * all read an empty selection.
     */
    public void clearSelection() {
        selectedIds.clear();
        selectedPositions.clear();
        selectedCount = 0;
        actionState = 0;

        updateActionBarTitle();
        updateMenuState();
        refreshViews();
        updateSelectionBar();
        updateSelectionState();
        updateSelectionActions();
        updateFlagState();
        updateToolbarVisibility();
        refreshConversationState();

        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
    }

    public final int getMessagePosition(MessageReference ref) {
        return findMessagePosition(ref, false);
    }

    public boolean isAdapterEmpty() {
        final BaseAdapter adapter = cursorAdapter;
        return adapter != null && adapter.isEmpty();
    }

    public final boolean applyBulkAction(List<MessageItem> messages, String destination, BulkAction action,
                                         final boolean messageAtBottom, boolean reloadList, boolean threading) {
        Map<String, List<MessageItem>> groups = new HashMap<>();

        // Messages are grouped by source folder. A non-empty folderName on the fragment replaces
        // each message's own folder, so in that case all messages form one group.
        for (MessageItem messageRef : messages) {
            String folder = messageRef.getFolder().getName();
            if (!StringUtils.isEmpty(folderName)) {
                folder = folderName;
            }
            // Messages already in the destination folder are left out and never reach the
            // controller.
            if (!folder.equals(destination)) {
                List<MessageItem> group = groups.get(folder);
                if (group == null) {
                    group = new ArrayList<>();
                    groups.put(folder, group);
                }
                group.add(messageRef);
            }
        }

        for (String folder : groups.keySet()) {
            List<MessageItem> part = groups.get(folder);
            // The account is taken from the first message of each group. Every message in the
            // group is assumed to share it.
            MailAccount account = (MailAccount) part.get(0).getFolder().getAccount();
            boolean isArchive = action == BulkAction.ARCHIVE;
            final boolean ignoreTop = Blue.isGroupConversations() || messageAtBottom && !hasMoreMessages;
            boolean isChild = !messageAtBottom && isSwipeEnabled();
            boolean isSingle = isFlatList();
            boolean isUnifiedMode = false;
            // As in applyFlagToItem, the execution settings adjust the modes unless threading is
            // passed in as true.
            if (!threading) {
                if (Blue.isExecuteOnConversation()) {
                    isChild = isChild && Blue.isExecuteOnCluster();
                } else {
                    if (Blue.isExecuteOnCluster()) {
                        isSingle = true;
                    } else {
                        reloadList = false;
                    }
                }
            }

            if (isArchive) {
                if (reloadList && shouldShowConversations() || messageAtBottom) {
                    messageController.processListFlags(messages, ignoreTop, isChild, isSingle && isChild);
                } else {
                    messageController.notifyMessageList(messages, null);
                }

                AnalyticsLogger.logArchiveMessages(currentFolder, part, folder, true);
            } else {
                if (currentFolder != null) {
                    isUnifiedMode = currentFolder.isUnifiedAccount();
                }
                if (reloadList && shouldShowConversations() || messageAtBottom) {
                    messageController.updateFolderForList(account, folder, part, destination, ignoreTop, isChild, isSingle && isChild,
                            isUnifiedMode);
                } else {
                    messageController.moveMessagesWithFlag(account, folder, part, destination, null, isUnifiedMode);
                }

                AnalyticsLogger.logMoveMessage(account, part, folder, destination, isArchive);
            }
        }

        // The result is always true.
        return true;
    }

    public void toggleThreadFlag(MessageFlag flag) {
        updateThreadFlag(flag, !accountRef.isActive(flag));
    }

    public final void setThreadFlag(final long rootId, MessageFlag flag, boolean markAll) {
        // Without a current folder or with a non-positive root this does nothing. Controller
        // failures are reported, not thrown.
        if (currentFolder != null && rootId > 0) {
            try {
                currentFolder.getRemoteStore();
                List<Long> ids = Collections.singletonList(rootId);
                messageController.updateMessageFlags(currentFolder, ids, flag, markAll, null, !hasMoreMessages);
            } catch (Exception e) {
                Blue.notifyException(e, null);
            }
        }
    }

    /**
     * The messages and group flag are stored on the fragment for use when the picker returns with
     * the request code mode. A null folder asks the picker to show the current folder.
     */
    public final void openFolderPicker(int mode, MailAccount account, Folder2 folderName,
                                       List<MessageItem> messageUids, boolean showGroup, boolean disableExecutionSettings) {
        // This stays set until the next picker call.
        ignoreExecutionSettings = disableExecutionSettings;
        Intent intent = new Intent(getActivity(), ChooseFolder.class);
        intent.putExtra("com.belroria.blue.ChooseFolder_account", account.getUuid());
        intent.putExtra("com.belroria.blue.ChooseFolder_selfolder", account.getSyncKey());
        intent.putExtra("com.belroria.blue.ChooseFolder_showDrafts", "no");
        if (folderName == null) {
            intent.putExtra("com.belroria.blue.ChooseFolder_showcurrent", "yes");
        } else {
            intent.putExtra("com.belroria.blue.ChooseFolder_curfolder", folderName.getName());
        }
        selectedMessages = messageUids;
        headerShown = showGroup;
        startActivityForResult(intent, mode);
    }

    public int findMessagePosition(MessageReference messageRef, boolean validateMessage) {
        return searchMessagePosition(messageRef, validateMessage, false);
    }

    public boolean isErrorFolder() {
        return Blue.ERROR_FOLDER_NAME.equals(folderName);
    }

    /**
     * The position is converted to a list position first. If no message is found there, nothing
     * happens.
     */
    public void undoItem(int position) {
        MessageItem item = getMessage(toListPosition(position));
        if (item == null) {
            return;
        }
        submitConversations(Collections.singletonList(item));
        AnalyticsLogger.reportItemUndone(getSwipeDescription());
        listener.onMessageOpened(activeMessage);
    }

    public void updateThreadFlag(MessageFlag flag, boolean markAll) {
        // The root is the thread id while hasMoreMessages is true, otherwise the group id. Values
        // of 0 or below do nothing.
        long rootId = hasMoreMessages ? currentMessageId : lastOpenTime;
        if (rootId > 0 && accountRef != null) {
            setThreadFlag(rootId, flag, markAll);
        }
    }

    public void updateFooterWithDays(int numMessages, boolean canLoadMore, MailAccount.FilterType status) {
        // While any flag is still unset, the count is forced to 0. That makes the early return
        // below fire even when canLoadMore is true.
        int messagesAvailable = areAllFlagsSet() ? numMessages : 0;
        if (!canLoadMore || messagesAvailable <= 0) {
            updateFooter(messagesAvailable, canLoadMore, status, true);
            return;
        }

        // currentFolder is dereferenced from here on, so this path needs it non-null whenever more
        // can be loaded and the count is positive.
        int daysLimit = Blue.getDaysToSyncInternal();
        if (folderName != null && !folderName.equals(currentFolder.getDefaultFolderName()) && !folderName.equals(currentFolder.getOtherFolderName())) {
            daysLimit = Blue.getOtherDaysToSyncInternal();
        }

        // The Exchange setting overrides the other-folder limit chosen just above, whichever
        // folder is shown.
        if (currentFolder.isExchangeAccount()) {
            daysLimit = Blue.getEasDaysToSyncInternal();
        }

        // The footer count comes from the sync-days setting, not from numMessages. If the limit is
        // -1, or the account is Exchange with a limit of exactly 14, the count is 8. Otherwise it
        // is 4. For example, an Exchange account at 14 days gets 8, and a non-Exchange account at
        // 7 days gets 4.
        if (daysLimit != -1 && (!currentFolder.isExchangeAccount() || daysLimit != 14)) {
            messagesAvailable = 4;
        } else {
            messagesAvailable = 8;
        }
        updateFooter(messagesAvailable, canLoadMore, status, true);
    }

    @Override
    public void onDestroyView() {
        if (footerView5 != null) {
            rootLayout.removeView(footerView5);
        }
        if (footerView4 != null) {
            footerView4.setVisibility(View.GONE);
        }
        // The list state is saved before the view is torn down so it can be restored on the next
        // onCreateView.
        listState2 = listView.onSaveInstanceState();
        // In batch mode the activity's thread display reference is cleared, so it does not outlive
        // this view.
        if (batchMode) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ((MessageList) activity).setThreadDisplay(null);
            }
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.reset();
        }
        itemHolders.clear();
        super.onDestroyView();
    }

}
