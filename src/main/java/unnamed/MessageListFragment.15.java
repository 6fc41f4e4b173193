package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alexandrius.accordionswipelayout.library.SwipeLayout;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.activity.Search;
import com.belroria.blue.activity.SwipeMenuReorderActivity;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.systemmsg.views.SystemMsgView;
import com.belroria.blue.view.AppSwipeRefreshLayout;
import com.views.swipebtn.SwipeBaseActionView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ConfirmationDialogFragment.ConfirmationListener, View.OnClickListener, StateListener {
    public static final Map<MailAccount.SortType, Comparator<Cursor>> sortComparators;
    public MessageItem selectedItem;
    public Long lastSelectedId;
    public int idColumnIndex;
    public String folderName;
    public MessageReference activeMessage;
    public String accountUuid;
    public FragmentListener listener;
    public boolean conversationMode;
    public boolean batchMode;
    public boolean isLocalSearch;
    public ListView listView;
    public AppSwipeRefreshLayout swipeRefreshLayout;
    public PositionBinder binder;
    public MessageCursorAdapter cursorAdapter;
    public ConversationAdapter accountLoader;
    public View headerView;
    public SystemMsgView systemMsgView;
    public boolean isRefreshing3;
    public Context context;
    public View footerView3;
    public boolean listInitialized;
    public boolean viewCreated;
    public View footerView4;
    public boolean loadingMore;
    public View.OnClickListener clickHandler;
    public ContactHelper contactCache;
    public ListStateHelper listStateHelper;
    public FrameLayout messageViewContainer;
    public MessagingController messageController;
    public MailAccount currentFolder;
    public String[] accountUuids;
    public int[] loaderIds;
    public Set<String> expandedKeys;
    public boolean autoRefreshEnabled;
    public boolean deferredReload;
    public Cursor[] cursors;
    public View emptyTasksView;
    public boolean needsRefresh;
    public boolean[] loaderFinished;
    public Boolean cachedFlag;
    public boolean initialLoadDone = false;
    public int scrollPosition;
    public boolean isDirty;
    public LocalSearch localSearch;
    public MailAccount.SortType sortType;
    public boolean isFirstLoad;
    public boolean isFirstRun;
    public Set<Long> selectedIds;
    public View.OnClickListener headerClickListener;
    public final Callable<Boolean> refreshCheck;
    public DataManager dataManager;
    public boolean confirmDelete;
    public final ControllerListener controllerListener;
    public HashSet<String> hiddenUids;
    public MailAccount.FilterType filterType;
    public final ScrollHandler scrollHandler;
    public final RefreshHandler refreshHandler;

    public static class ListRowHolder {
        public TextView subjectView;
        public ImageView avatarView;
        public ProgressBar progressBar;
        public View contentView;
        public View checkView;
        public View actionContainer;
        public TextView dateView;
        public Button actionButton;
        public boolean expanded;
        public boolean selected;
    }

    public class ConversationItemHolder extends BaseItemHolder {
        public boolean selected;
        public String messageUid;
        public ThreadDetails.ThreadRecordInfo avatarInfo;
        public boolean expanded;
        public ContactInfo contactInfo;
        public ImageView avatarView;
        public View contentView;
        public View checkView;
        public View attachmentView;
        public ProgressBar progressBar;
        public ImageView flagIcon;
        public ImageView accountIconView;
        public long threadId;

        public ConversationItemHolder() {
            super();
        }

        public void onEvent(ItemUpdateEvent event) {
            j00.c().p(this);
        }
    }

    /**
     * The folder is loadable unless it is a manual search, outbox or remote, or virtual, or the
     * controller says it should not sync. The inbox stays loadable even when it is not synced, and
     * a null controller skips that last check.
     */
    public boolean isCurrentFolderLoadable() {
        return !((localSearch != null && localSearch.isManualSearch()) ||
                isOutboxOrRemote() ||
                isVirtualFolder() ||
                (messageController != null &&
                        !messageController.shouldSync(currentFolder) && !(currentFolder != null && folderName != null && folderName.equals(currentFolder.getInboxFolderName()))));
    }

    public void deleteMessages(List<MessageItem> messageList) {
        deleteMessagesUsingMode(messageList, conversationMode);
    }

    public void refreshList() {
        reloadList(false);
    }

    /**
     * Keeps in selectedIds only the ids that are still present in the reloaded cursor.
     * The cursor must already be populated.
     */
    public final void retainSelectedIds(Cursor cursor) {
        // With nothing selected the cursor is not moved at all.
        if (0 == selectedIds.size()) {
            return;
        }
        Set<Long> newSelectedIds = new HashSet<>();
        Set<Integer> newSelectedPosition = new HashSet<>();
        int position = 0;
        // Every row is scanned from the first, so the cursor is left after the last row. Selected
        // ids missing from the new cursor are dropped.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long id = cursor.getLong(idColumnIndex);
            if (selectedIds.contains(id)) {
                newSelectedIds.add(id);
                newSelectedPosition.add(position);
            }
            position++;
            cursor.moveToNext();
        }
        // The set is replaced, not changed in place, so code holding the old set keeps seeing the
        // old ids.
        selectedIds = newSelectedIds;
    }

    /**
     * Collects the message items whose ids are currently selected.
     *
     * @return the selected message items
     */
    public List<MessageItem> getSelectedMessages() {
        List<MessageItem> messageRefs = new ArrayList<>(selectedIds.size());
        binder.mapPosition(0);
        int size = cursorAdapter.getCount();
        // Every adapter row is checked, so the result follows list order, not selection order.
        // Rows whose message resolves to null are left out, so the result can be smaller than
        // selectedIds.
        for (int i = 0; i < size; i++) {
            Cursor cursor = (Cursor) cursorAdapter.getItem(i);
            long uniqueId = cursor.getLong(idColumnIndex);

            if (selectedIds.contains(uniqueId)) {
                MessageItem ref = getMessage(i);
                if (ref != null) {
                    messageRefs.add(ref);
                }
            }
        }
        return messageRefs;
    }

    public final Map<MailAccount, List<MessageItem>> groupByFolder(List<MessageItem> messages) {
        Map<MailAccount, List<MessageItem>> map = new HashMap<>();
        // Null messages and messages without a folder are skipped. Grouping relies on MailAccount
        // equality, and list order within each group follows the input.
        for (MessageItem message : messages) {
            if (message != null) {
                Folder2 folder2 = message.getFolder();
                if (folder2 != null) {
                    MailAccount key = (MailAccount) folder2.getAccount();
                    List<MessageItem> items = map.get(key);
                    if (items == null) {
                        items = new ArrayList<>();
                        map.put(key, items);
                    }
                    items.add(message);
                }
            }
        }
        return map;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public final void deleteMessagesUsingMode(List<MessageItem> messageRefs, boolean clusterMode) {
        performDelete(messageRefs, clusterMode, false);
    }

    public void loadSearch(final LocalSearch search, final boolean restartLoader) {
        resetAndLoad(search, restartLoader, false);
    }

    public final boolean isFolderInAccount(String folderServerId) {
        // False whenever there is no current folder account.
        if (currentFolder != null) {
            if (FolderRegistry.forAccount(currentFolder.getUuid()).findFolder(folderServerId) != null) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public void cancelListLoader() {
        if (contactCache != null) {
            contactCache.cancel();
        }
    }

    public Comparator<Cursor> buildComparator() {
        // A capacity of 3 matches the most entries the chain can hold: primary, date tie-break and
        // fallback.
        List<Comparator<Cursor>> chain = new ArrayList<>(3);

        Comparator<Cursor> comparator = sortComparators.get(sortType);
        // The primary key is ascending only while isFirstLoad is set; otherwise it is reversed.
        if (isFirstLoad) {
            chain.add(comparator);
        } else {
            chain.add(new ReversedComparator(comparator));
        }

        // Date is added as a tie-break only when the primary key is neither date nor arrival; its
        // direction follows isFirstRun, not isFirstLoad.
        if (sortType != MailAccount.SortType.SORT_DATE && sortType != MailAccount.SortType.SORT_ARRIVAL) {
            // Add the date comparator if not already sorting by date.
            Comparator<Cursor> dateComparator = sortComparators.get(MailAccount.SortType.SORT_DATE);
            if (isFirstRun) {
                chain.add(dateComparator);
            } else {
                chain.add(new ReversedComparator(dateComparator));
            }
        }

        // The fallback always comes last so rows equal on every other key still get a fixed order.
        chain.add(new FallbackComparator());
        return new ComparatorChain<Cursor>(chain);
    }

    public void onMenuItemSelected(MenuItem item, int position) {
        switch (item.getItemId()) {
            case R.id.move:
                final MessageItem messageRef = getMessage(position);
                boolean clusterMode = false;
                boolean alwaysExecuteAction = isAutoAdvance();

                // A move counts as a cluster action only in conversation mode with swipe enabled
                // and a flagged cursor row.
                if (conversationMode && isSwipeEnabled()) {
                    clusterMode = isCursorFlagged(position);
                }

                // Auto-advance executes the cluster move at once. Otherwise, if cluster
                // confirmation is on, the item is stored in selectedItem for dialog 12; in all
                // other cases the message is shown.
                if (clusterMode && alwaysExecuteAction) {
                    if (messageRef != null) {
                        onItemPrepared((FolderOperations.AccountRef) messageRef);
                        performMoveAction(Collections.singletonList(messageRef), conversationMode, true);
                    }
                } else if (clusterMode && Blue.isShowExecuteClusterConfirm()) {
                    selectedItem = messageRef;
                    showDialog3(12);
                } else {
                    showMessage(messageRef);
                }
                break;
            case R.id.quick_reply:
                openCluster(getMessage(position));
                break;
            case R.id.reply:
                closeCluster(getMessage(position));
                break;
            case R.id.reply_all:
                openItem(getMessage(position));
                break;
            case R.id.forward:
                openMessage(getMessage(position));
                break;
        }
    }

    public final boolean isSearchActivity() {
        FragmentActivity activity = getActivity();
        return (activity != null && activity instanceof Search);
    }

    public final void performDelete(List<MessageItem> messageRefs, boolean clusterMode, boolean ignoreClusterConfirm) {
        if (!validateDeleteSelection(messageRefs))
            return;

        boolean oneConversation = isSwipeEnabled();
        boolean oneCluster = shouldShowConversations();

        // The two execute preferences are applied only when the caller does not bypass the cluster
        // confirmation. With both on, nothing changes; conversation only turns oneConversation
        // off; cluster only forces oneCluster on; neither drops to the per-message path.
        if (!ignoreClusterConfirm) {
            if (Blue.isExecuteOnConversation()) {
                if (!Blue.isExecuteOnCluster()) {
                    oneConversation = false;
                }
            } else {
                if (Blue.isExecuteOnCluster()) {
                    oneCluster = true;
                } else {
                    clusterMode = false;
                }
            }
        }

        if (clusterMode && canDeleteConversations()) {
            // The last argument is true only when both oneCluster and oneConversation are still
            // true after the preference rules.
            messageController.markSeenList(messageRefs, Blue.isGroupConversations(), oneConversation, oneCluster && oneConversation);
        } else {
            messageController.processMessageList(messageRefs, null);
        }

        // Highlighting and the analytics event below run even for an empty list; only the snackbar
        // needs at least one message.
        highlightMessages(messageRefs);

        if (messageRefs.size() > 0) {
            boolean clusterDeleted = isClusterMode();
            int titleRes;
            String stringKey;
            if (clusterDeleted) {
                titleRes = R.string.cluster_deleted;
                stringKey = "cluster_deleted";
            } else {
                titleRes = R.string.mail_deleted;
                stringKey = "mail_deleted";
            }

            // In the trash or spam folder the "totally" texts are used for any count. Elsewhere
            // the singular text set above stays for one message and the plural one is used for
            // more than one.
            if (folderName != null && currentFolder != null && (folderName.equals(currentFolder.getTrashFolderName()) || folderName.equals(currentFolder.getSpamFolderName()))) {
                if (messageRefs.size() == 1) {
                    if (clusterDeleted) {
                        titleRes = R.string.cluster_deleted_totally;
                        stringKey = "cluster_deleted_totally";
                    } else {
                        titleRes = R.string.mail_deleted_totally;
                        stringKey = "mail_deleted_totally";
                    }
                } else {
                    if (clusterDeleted) {
                        titleRes = R.string.clusters_deleted_totally;
                        stringKey = "clusters_deleted_totally";
                    } else {
                        titleRes = R.string.mails_deleted_totally;
                        stringKey = "mails_deleted_totally";
                    }
                }
            } else if (messageRefs.size() > 1) {
                if (clusterDeleted) {
                    titleRes = R.string.clusters_deleted;
                    stringKey = "clusters_deleted";
                } else {
                    titleRes = R.string.mails_deleted;
                    stringKey = "mails_deleted";
                }
            }

            String message;
            // One message uses the plain string; more uses the formatted one with the count, so
            // deleting 3 messages passes 3. Each stringKey must stay paired with its titleRes.
            if (messageRefs.size() == 1) {
                message = StringResolver.getInstance().getString(stringKey, titleRes);
            } else {
                message = StringResolver.getInstance().getFormattedString(stringKey, titleRes, Integer.valueOf(messageRefs.size()));
            }
            //Show an undo snackbar.
            UiUtils.makeSnackbar(getActivity(), message, true).show();
        }
        AnalyticsLogger.sendBatchEvents("message_list", messageRefs);
    }

    /**
     * Applies the filter picked from the filter list and reloads the messages.
     */
    public class FilterItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            resetFilterViews();
            closePopups();
            // The previous search mode or filter name is captured before anything changes so the
            // analytics event can report the old value.
            String before = (MessageListFragment.getSearchMode(MessageListFragment.this) != ContactSuggestionAdapter.SearchMode.ALL ? MessageListFragment.getSearchMode(MessageListFragment.this).name() : filterType.name());
            String after;
            // Positions 0 to 2 either pick a search mode (negative id) or reset the filter to ALL,
            // and no analytics event is logged for them.
            if (position <= 2) {
                if (id < 0) {
                    MessageListFragment.setSearchMode(MessageListFragment.this, ContactSuggestionAdapter.SearchMode.fromValue(position));
                } else {
                    filterType = MailAccount.FilterType.ALL;
                }
                after = null;
            } else {
                // From position 3 on, the filter code is position minus 2, so position 3 gives
                // code 1.
                filterType = MailAccount.FilterType.fromCode(position - 2);
                after = filterType.name();
            }
            if (after != null) {
                AnalyticsLogger.logMessageFilterChanged(after, before, false);
            }

            //clear selected position.
            clearSelectedFlags(false);

            if (!isLocalSearch) {
                // Filter positions are reset to an all-null array of the same length, and the
                // snooze time to 0, before the account load restarts.
                MessageListFragment.setFilterPositions(MessageListFragment.this, new Long[MessageListFragment.getFilterPositions(MessageListFragment.this).length]);
                MessageListFragment.setSnoozeTime(MessageListFragment.this, 0L);
                MessageListFragment.restartAccountLoad(MessageListFragment.this);
            }

            BluePreferences.getPreferences(context);
            if (isLocalSearch && currentFolder != null) {
                // For a local search in the inbox, only the cache matching the new filter (unread
                // or flagged) is cleared.
                if (folderName != null && folderName.equals(currentFolder.getInboxFolderName())) {
                    if (filterType == MailAccount.FilterType.UNREAD) {
                        currentFolder.getUnreadCache().clear();
                    } else if (filterType == MailAccount.FilterType.FLAGGED) {
                        currentFolder.getFlaggedCache().clear();
                    }
                }
                resetViewableMessages();
            } else {
                setFilterType(0, true, filterType);
            }

            if (MessageListFragment.getPendingKeys(MessageListFragment.this) != null)
                MessageListFragment.getPendingKeys(MessageListFragment.this).clear();

            MessageListFragment.setRefreshFlag(MessageListFragment.this, false);

            startLoader();
            listView.setSelection(0);

            notifyListSelected();
        }

    }

    public void resetAndLoad(final LocalSearch search, boolean reload, boolean forceRefresh) {
        // Both pending flags are cleared first so that a reload which does run here also cancels
        // any deferred one.
        deferredReload = false;
        needsRefresh = false;
        // The reload flag is stored inverted: loadSearch(search, true) turns conversationMode off
        // and loadSearch(search, false) turns it on.
        conversationMode = !reload;

        // The new search and the cleared accountLoader are stored before the readiness check, so a
        // deferred reload later runs against this search.
        localSearch = search;
        accountLoader = null;

        saveThreadState();

        initFromSearch();

        if (expandedKeys != null)
            expandedKeys.clear();

        autoRefreshEnabled = false;
        //clear the cache from previous update.
        clearCache();

        if (D1() && listView != null) {
            hideEditBarItems();
            clearSelectedFlags(false);

            // A local search clears all six caches of the current folder only; otherwise the same
            // caches are cleared for every account in accountUuids, and uuids with no account are
            // skipped.
            if (isLocalSearch && currentFolder != null) {
                //Clear local search context on this account.
                currentFolder.getMessageCache().clear();
                currentFolder.getThreadCache().clear();
                currentFolder.getUnreadCache().clear();
                currentFolder.getFlaggedCache().clear();
                currentFolder.getSearchCache().clear();
                currentFolder.getClusterCache().clear();

                resetViewableMessages();
            } else if (accountUuids != null) {
                BluePreferences preferences = BluePreferences.getPreferences(context);
                for (String accountUuid : accountUuids) {
                    MailAccount currentAccount = preferences.getAccount(accountUuid);
                    if (currentAccount != null) {
                        currentAccount.getMessageCache().clear();
                        currentAccount.getThreadCache().clear();
                        currentAccount.getUnreadCache().clear();
                        currentAccount.getFlaggedCache().clear();
                        currentAccount.getSearchCache().clear();
                        currentAccount.getClusterCache().clear();
                    }
                }
                setFilterType(0, true, filterType);
            }

            if (hasManualAccount()) {
                setLoadingState(true);
            }
            // Loaders are rebuilt when none exist, when the account count no longer matches the
            // cursor count, or when forced; otherwise the existing ones are only restarted.
            if (cursors == null || accountUuids.length != cursors.length || forceRefresh) {
                initLoaders();
            }
            restartLoader(true);
            updateHeaderAndFooter();

            // A folder refresh is started only when none is running, so repeated reloads do not
            // stack refreshes.
            if (!isRefreshRunning()) {
                swipeRefreshLayout.setRefreshing(false);
                refreshFolder(false, true, false);
            }

            setListTouchEnabled(false);
            //be sure we start at the top of list
            listView.setSelection(0);
        } else {
            // When the list cannot be reloaded now, the request is only recorded, and needsRefresh
            // keeps whether it asked for a forced loader re-init.
            deferredReload = true;
            needsRefresh = forceRefresh;
        }
    }

    public final boolean isListNotLoading() {
        // Needs a non-null listener. True only when it is neither loading nor in conversation
        // mode.
        return !listener.isLoading() && !listener.isConversationMode();
    }

    @Override
    public void onDone() {
        setupReplyActions((RelativeLayout) footerView4);
    }

    public final void resetListView() {
        if (accountUuids != null) {
            f3 previousLoader;
            G2 loaderManager = j1();

            for (int i = 0; i < accountUuids.length; i++) {
                // loaderIds is indexed in parallel with accountUuids and must be at least as long.
                // Only MessageLoader instances have their listener detached; other or missing
                // loaders are skipped.
                previousLoader = loaderManager.b(loaderIds[i]);
                if (previousLoader instanceof MessageLoader) {
                    MessageLoader.setListener((MessageLoader) previousLoader, null);
                }
            }
        }
    }

    public ContactHelper getListController() {
        return contactCache;
    }

    public void handleFailure(NameListProvider failureObject) {
        failureObject.getItems();
        throw null;
    }

    /**
     * Deletes the selected messages in batch mode, asking for confirmation first when enabled.
     */
    public void onDeleteRequested() {
        // Outside batch mode the request is ignored. confirmDelete is set before confirmation
        // dialog 1 opens; without the confirm preference the selection is deleted at once.
        if (batchMode) {
            if (Blue.showDeleteConfirm()) {
                confirmDelete = true;
                showDialog3(1);
            } else {
                deleteSelectedMessages();
            }
        }
    }

    public void reloadList(boolean force) {
        // Passing !conversationMode makes resetAndLoad set conversationMode back to its current
        // value, so a plain reload never switches between conversation and message mode.
        resetAndLoad(localSearch, !conversationMode, force);
    }

    public final boolean shouldShowConversations2() {
        // With no listener only the global conversation setting decides.
        boolean isConversationMode = (listener != null && listener.isConversationMode());

        return isConversationMode || Blue.showConversations();
    }

    /**
     * The empty and constant methods below are default hooks that subclasses may override.
     */
    public void onListReset() {
    }

    public boolean isSwipeSupported() {
        return false;
    }

    public void onListRefreshed() {
    }

    public boolean isCheckboxMode() {
        return false;
    }

    public View getCustomView(View view) {
        return null;
    }

    public int getContainerId() {
        return R.id.message_view_container;
    }

    public void onListScrolled(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    }

    public void onResumeHook() {
    }

    public boolean isAutoAdvance() {
        return false;
    }

    public void onItemPrepared(FolderOperations.AccountRef messageReference) {
    }

    public String getSwipeDescription() {
        return "Swipe in messages list";
    }

    public int getLayoutId() {
        return R.layout.message_list_fragment;
    }

    public boolean isClusterMode() {
        return false;
    }

    /**
     * @return <code>true</code> if the edit mode and normal mode menu items are synced when switching modes.
     */
    public boolean syncVisibleMenuItems() {
        return true;
    }

    public final boolean isListEnabled() {
        return true;
    }

    @SuppressLint("NewApi")
    public class ItemClickHandler implements View.OnClickListener {

        /**
         * Runs the action of a swipe menu button.
         *
         * @return false after delete and archive, true otherwise.
         */
        public boolean onSwipeAction(SwipeBaseActionView btn, View rawView, int adapterPosition, int position, View rootView, MessageItem item) {
            boolean handled = true;

            // Unknown action types fall through and report true.
            switch (btn.c()) {
                case MORE:
                    showMoreMenu(rawView, rootView);
                    break;
                case CONFIGURE:
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // Request code 13 with no transition animation.
                        activity.startActivityForResult(new Intent(activity, SwipeMenuReorderActivity.class), 13);
                        activity.overridePendingTransition(0, 0);
                    }
                    break;
                case READ:
                    toggleReadWithAnimation(rawView, position);
                    break;
                case LATER_DEFAULT:
                    animateRowRemoval(rawView);
                    snoozeDefault(adapterPosition);
                    break;
                case LATER_OPTIONS:
                    showLaterOptions(rawView, adapterPosition);
                    break;
                case DONE:
                    SwipeBaseActionView.b actionView = (SwipeBaseActionView.b) btn;
                    // The button's checked state picks the action: unchecked marks the thread
                    // done, checked marks it not done.
                    if (!actionView.isChecked()) {
                        markDone(rawView, adapterPosition);
                    } else {
                        markUndone(rawView, adapterPosition);
                    }
                    break;
                case SPAM:
                    AnimatorListenerAdapter spamListener = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Spam state is read only when the animation ends, so the toggle uses
                            // the state at that moment, and the loader restarts afterwards.
                            if (isSpamAtPosition(position)) {
                                MessageListFragment.markUnSpam(MessageListFragment.this, item);
                            } else {
                                MessageListFragment.markSpam(MessageListFragment.this, item);
                            }
                            startLoader();
                        }
                    };
                    animateViewBack(rawView, spamListener);
                    break;
                // Archive and delete act in their animation callbacks and return false; every
                // other case returns true.
                case ARCHIVE:
                    archiveWithAnimation(item, rawView, position);
                    handled = false;
                    break;
                case MOVE:
                    animateRowRemoval(rawView);
                    moveWithConfirm(position, item);
                    break;
                case STAR:
                    animateRowRemoval(rawView);
                    flagAt(position);
                    break;
                case DELETE:
                    deleteWithAnimation(item, rawView, position);
                    handled = false;
                    break;
                case REPLY:
                    animateRowRemoval(rawView);
                    closeCluster(item);
                    break;
                case QUICK_REPLY:
                    animateRowRemoval(rawView);
                    openCluster(item);
                    break;
                case REPLY_ALL:
                    animateRowRemoval(rawView);
                    openItem(item);
                    break;
                case FORWARD:
                    animateRowRemoval(rawView);
                    openMessage(item);
                    break;
                default:
                    break;
            }
            return handled;
        }

        public void archiveWithAnimation(final MessageItem ref, final View v, final int position) {
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    boolean clusterMode = false;
                    if (conversationMode && isSwipeEnabled()) {
                        clusterMode = isCursorFlagged(position);
                    }

                    // The choice is made at animation end. Cluster confirmation (dialog 13) takes
                    // priority, and archive confirmation also follows the delete-confirm
                    // preference (dialog 2).
                    if (clusterMode && Blue.isShowExecuteClusterConfirm()) {
                        MessageListFragment.setSelectedItem(MessageListFragment.this, ref);
                        showDialog3(13);
                    } else {
                        if (Blue.showDeleteConfirm()) {
                            MessageListFragment.setSelectedItem(MessageListFragment.this, ref);
                            showDialog3(2);
                        } else {
                            MessageListFragment.archiveMessage(MessageListFragment.this, ref);
                        }
                    }
                }
            };

            animateViewBack(v, listener);
        }

        public void markDone(final View v, final int adapterPosition) {
            // The row removal animation only starts here; the action runs right away, not when the
            // animation ends.
            Runnable r = () -> markThreadDone(adapterPosition);

            animateRowRemoval(v);

            r.run();
        }

        public void showLaterOptions(final View v, final int position) {
            animateRowRemoval(v);

            // The host activity must be a MessageList.
            MessageList mlActivity = (MessageList) getActivity();
            mlActivity.showSnoozeOptions(position);
        }

        public void snoozeDefault(final int adapterPosition) {
            Runnable r = () -> snoozeItem(adapterPosition, LaterOptionsFragment.getDefaultSnoozeCalendar(), "Default snooze");

            r.run();
        }

        public void toggleReadWithAnimation(final View v, final int position) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    boolean isClusterMode = false;
                    boolean newState = false;

                    // The cursor row is read only in conversation mode with swipe enabled;
                    // otherwise the read toggle goes through markSeen.
                    if (conversationMode && isSwipeEnabled()) {
                        Cursor cursor = ((Cursor) cursorAdapter.getItem(position));
                        isClusterMode = MessageListFragment.isClusterDateColumn(MessageListFragment.this, cursor);
                        newState = !(cursor.getInt(37) == 1);
                    }

                    if (isClusterMode) {
                        setFlagForPosition(position, MessageFlag.SEEN, newState, false, true);
                    } else {
                        markSeen(position);
                    }
                }
            };

            animateViewBack(v, new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A missing parent leaves the previously swiped holder unchanged; a parent
                    // whose tag is not a ConversationItemHolder clears it.
                    View newestView = (View) v.getParent();
                    if (newestView != null) {
                        if (newestView.getTag() != null && newestView.getTag() instanceof ConversationItemHolder) {
                            MessageListFragment.setSwipedHolder(MessageListFragment.this, (ConversationItemHolder) newestView.getTag());
                        } else {
                            MessageListFragment.setSwipedHolder(MessageListFragment.this, null);
                        }
                    }
                    MessageListFragment.setIsSwipeMode(MessageListFragment.this, true);
                    pendingHide = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });

            // The read toggle runs right away; the animation callback above only records swipe
            // state.
            r.run();
        }

        public void showMoreMenu(final View v, View rawView) {
            animateRowRemoval(v);
            showContextMenu(rawView);
        }

        public void moveWithConfirm(final int adapterPosition, final MessageItem item) {
            boolean clusterMode = false;
            // Same cluster rule as the menu move: dialog 12 is shown only for a flagged row in
            // conversation swipe mode with cluster confirmation on.
            if (conversationMode && isSwipeEnabled()) {
                clusterMode = isCursorFlagged(adapterPosition);
            }
            if (clusterMode && Blue.isShowExecuteClusterConfirm()) {
                MessageListFragment.setSelectedItem(MessageListFragment.this, item);
                showDialog3(12);
            } else {
                MessageListFragment.showMoveDialog(MessageListFragment.this, item);
            }
        }

        public void deleteWithAnimation(final MessageItem ref, final View v, final int position) {
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    boolean clusterMode = false;
                    if (conversationMode && isSwipeEnabled()) {
                        clusterMode = isCursorFlagged(position);
                    }

                    // Cluster confirmation (dialog 9) takes priority over the delete confirmation
                    // (dialog 1).
                    if (clusterMode && Blue.isShowExecuteClusterConfirm()) {
                        MessageListFragment.setSelectedItem(MessageListFragment.this, ref);
                        showDialog3(9);
                    } else {
                        if (Blue.showDeleteConfirm()) {
                            MessageListFragment.setSelectedItem(MessageListFragment.this, ref);
                            showDialog3(1);
                        } else {
                            selectMessage(ref);
                        }
                    }
                }
            };

            animateViewBack(v, listener);
        }

        public void markUndone(final View rawView, final int adapterPosition) {
            Runnable r = () -> MessageListFragment.markThreadNotDone(MessageListFragment.this, adapterPosition);

            animateRowRemoval(rawView);

            r.run();
        }

        @Override
        public void onClick(final View v) {
            final SwipeLayout swipeView = (SwipeLayout) UiUtils.findParentById(v, R.id.message_list_item_swipe);

            // If the swipe layout has no tag, the preview container root holds the row tag
            // instead. That tag must be a SnoozeTarget whose index is the list position.
            View mainPart = swipeView.getTag() == null ? (View) UiUtils.findParentById(swipeView, R.id.message_list_preview_container_root) : swipeView;
            final View mainPart2 = mainPart.findViewById(R.id.list_item_forground);

            final SnoozeTarget activityId = (SnoozeTarget) mainPart.getTag();
            final int position = activityId.index;
            final int adapterPosition = toAdapterPosition(position);
            final MessageItem item = getMessage(position);
            // Open popups are closed before any action runs.
            closePopups();

            if (v instanceof SwipeBaseActionView) {
                SwipeBaseActionView swipeBaseActionView = (SwipeBaseActionView) v;

                onSwipeAction(swipeBaseActionView, mainPart2, adapterPosition, position, mainPart, item);

            } else {
                switch (v.getId()) {
                    case R.id.swipe_done_btn:
                        markDone(mainPart2, adapterPosition);
                        break;
                    case R.id.swipe_undone_btn:
                        markUndone(mainPart2, adapterPosition);
                        break;
                    case R.id.swipe_later_options_btn:
                        showLaterOptions(mainPart2, adapterPosition);
                        break;
                    case R.id.swipe_more_btn:
                        showMoreMenu(mainPart2, mainPart);
                        break;
                    case R.id.swipe_trash_btn:
                        deleteWithAnimation(item, mainPart2, position);
                        break;
                }
            }

            // The swipe is closed and list input re-enabled after every click, even when the id
            // matches no case.
            swipeView.e(false);
            MessageListFragment.this.listView.setEnabled(true);
            MessageListFragment.this.setListTouchEnabled(true);
        }
    }
}
