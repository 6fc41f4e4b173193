package unnamed;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.flexbox.FlexboxLayout;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.base.model.Tag;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.InfraListView;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.infra.models.MessageListView;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.systemmsg.views.SystemMsgView;
import com.belroria.blue.view.IMailFooterView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * This fragment lists messages for one or several accounts, with one loader per account uuid.
 * Results are kept per loader index and merged when there is more than one slot.
 */
public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ConfirmationDialogFragment.ConfirmationListener,
        View.OnClickListener, StateListener {
    /**
     * When the adapter hands back this same cursor, the finish callback closes it and clears this
     * field.
     */
    public static Cursor lastClosedCursor;
    // 48 for a single account cursor, 49 for a merged multi-account cursor
    public static int MIN_COLUMN_COUNT = 48;
    public static final Map<MailAccount.SortType, Comparator<Cursor>> sortComparators;
    public List<MessageListModel.Entry> listEntries;
    public Long[] cursorIds;
    public Long pageLimit;
    public String folderName;
    public MessageReference selectedReference;
    public String accountUuid;
    public FragmentListener listener;
    public boolean threadingEnabled;
    public boolean batchMode;
    public boolean isLocalSearch;
    public ListView listView;
    public Parcelable savedListState;
    public AbsListView.OnScrollListener scrollListener;
    public MessageListAdapter cursorAdapter;
    public View headerView;
    public SystemMsgView systemMsgView;
    public boolean loadingMore;
    public Context appContext;
    public boolean refreshing;
    public boolean remoteSearch;
    public Tag[] tags;
    public View contentView;
    public boolean singleSelect;
    public View.OnClickListener clickListener;
    public View emptyView;
    public ContactHelper contactHelper;
    public BroadcastHelper broadcastHelper;
    public SyncHelper syncHelper;
    public FrameLayout listContainer;
    public LayoutInflater inflater;
    public MessagingController messageController;
    public MailAccount account;
    public String[] accountUuids;
    public MailAccount[] accounts;
    public int[] loaderIds;
    public String title;
    public boolean sortAscending;
    public Cursor[] cursors;
    public View emptyTasksView;
    public boolean[] cursorLoaded;
    public boolean selectionLocked = false;
    public boolean initialized;
    public LocalSearch search;
    public FolderOperations.FolderMode folderMode;
    public final UiHandler uiHandler;
    public boolean threadedList;
    public boolean scrolling;
    public final List<ViewHolder> holders;
    public int scrollPosition;
    public final Callable<Boolean> refreshCheck;
    public SyncStateMonitor syncMonitor;
    public long lastRefreshTime;
    public final StateObserver stateObserver;
    public boolean attached;
    public MailAccount.FilterType filterType;
    public final FolderObserver folderObserver;
    public final ConversationLoaderCallbacks loaderCallbacks;

    public static class DisplayStrings {
        public String first;
        public String second;
        public String third;

        public DisplayStrings() {}
    }

    public static class ConversationViewHolder {
        public TextView subjectView;
        public View linkContainer;
        public ImageView avatarView;
        public TextView senderView;
        public TextView dateView;
        public ImageView attachmentIcon;
        public ImageView flagIcon;
        public ImageView replyIcon;
        public FlexboxLayout tagsLayout;
        public ImageView statusIcon;
    }

    /**
     * This class creates one ConversationLoader per account uuid and applies each finished cursor
     * to the list.
     */
    public class ConversationLoaderCallbacks implements G2.a<Cursor> {

        @Override
        public void b(f3<Cursor> loader, Cursor cursor) {
            // Nothing here changes unless the lookup on this loader's id gives back this very
            // loader instance, so a result from a different instance under the same id is dropped.
            if (j1().b(loader.k()) != loader) {
                return;
            }

            int loaderIndex = getLoaderIndex(loader.k());
            // This count is taken before the adapter receives the new cursor. It is compared with
            // the new count later to decide scrolling and whether to attach the list view.
            int oldRecordCount = cursorAdapter.getCount();

            // Views are touched below, so a finish off the main thread is reported and ignored.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                Blue.notifyException(new Exception("Loader finish on background thread"), null);
                return;
            }

            if (z1() == null) {
                Blue.notifyException(new Exception("Loader finish but view is dead"), null);
                return;
            }

            // A null or closed cursor still marks its slot loaded, with no cursor. The merge skips
            // null slots, and a pending position restore is not left waiting on this account. The
            // index is range-checked first because it comes from the loader id.
            if (cursor == null || cursor.isClosed()) {
                Blue.notifyException(new Exception("Loader received null or closed cursor. Unified inbox will not show this account"), null);
                if ((loaderIndex >= 0) && (loaderIndex < getCursorArray(MessageListFragment.this).length)) {
                    getCursorArray(MessageListFragment.this)[loaderIndex] = null;
                    getLoadedFlags(MessageListFragment.this)[loaderIndex] = true;
                }

                if ((getPendingPosition(MessageListFragment.this) != -1) && areAllFlagsSet()) {
                    restorePosition(getPendingPosition(MessageListFragment.this), isPendingScroll(MessageListFragment.this), filterType);
                }

                return;
            }

            MessageListFragment.this.resetLoaderState();

            // In batch mode, an empty result after the initial load shows the empty state and
            // returns before storing, so the previous cursor for this slot stays in place.
            if (batchMode && (cursor.getCount() == 0) && !isInitialLoad(MessageListFragment.this)) {
                MessageListFragment.this.uiHandler.showEmptyState();
                return;
            }

            // Only indexes that fit both the cursor array and accountUuids are applied. Anything
            // else ends the callback without changes.
            if ((loaderIndex < getCursorArray(MessageListFragment.this).length) && (loaderIndex < MessageListFragment.this.accountUuids.length)) {
                MailAccount loaderAccount = BluePreferences.getPreferences(appContext).getAccount(accountUuids[loaderIndex]);
                InfraListView infra = InfraUtils.fromCursor(cursor);

                MessageListView messagePlusCursor = null;
                if (infra instanceof MessageListView) {
                    messagePlusCursor = (MessageListView) infra;
                }

                if (isSwipeEnabled()) {
                    MessageListFragment.this.refreshHeaders(true);
                }

                ConversationLoader conversationLoader = (ConversationLoader) loader;
                setConversationItems(MessageListFragment.this, ConversationLoader.getItems(conversationLoader));
                if (getConversationItems(MessageListFragment.this) != null) {
                    getConversationItems(MessageListFragment.this).setOwner(MessageListFragment.this);
                }

                // This applies only when the selected account id is above zero. A refresh is
                // requested when either first message is null or their SEEN flags differ. The
                // loader's first message then becomes current.
                if (getSelectedAccountId(MessageListFragment.this) > 0L) {
                    if ((getCurrentMessage(MessageListFragment.this) == null) || (ConversationLoader.getFirstMessage(conversationLoader) == null)
                            || getCurrentMessage(MessageListFragment.this).hasFlag(MessageFlag.SEEN) != ConversationLoader.getFirstMessage(conversationLoader)
                            .hasFlag(MessageFlag.SEEN)) {

                        listener.onRefresh();
                    }

                    setCurrentMessage(MessageListFragment.this, ConversationLoader.getFirstMessage(conversationLoader));

                    if (getFooterView(MessageListFragment.this) instanceof IMailFooterView) {
                        ((IMailFooterView) getFooterView(MessageListFragment.this)).setAccount(account);
                        ((IMailFooterView) getFooterView(MessageListFragment.this)).setMessage(getCurrentMessage(MessageListFragment.this));

                        String currentId = UiUtils.normalizeMessageId(getCurrentMessage(MessageListFragment.this).getId());
                        updateFooterState(MessageListFragment.this);

                        // Ids with this prefix also get the local footer.
                        if (currentId.startsWith("BLUE_LOCAL:IMAIL:")) {
                            showLocalImailFooter(MessageListFragment.this);
                        }
                    }

                    setFirstFlag(MessageListFragment.this, ConversationLoader.getFirstFlag(conversationLoader));
                    setSecondFlag(MessageListFragment.this, ConversationLoader.getSecondFlag(conversationLoader));
                    setThirdFlag(MessageListFragment.this, ConversationLoader.getThirdFlag(conversationLoader));
                }

                // With no current message, getUuid throws and the exception is caught, so the
                // tracked id and the marked flag stay as they were.
                try {
                    if (getPreviousMessageId(MessageListFragment.this) != null) {
                        if (!getCurrentMessage(MessageListFragment.this).getUuid().equals(getPreviousMessageId(MessageListFragment.this))) {
                            setAllMarked(MessageListFragment.this, false);
                            setPreviousMessageId(MessageListFragment.this, getCurrentMessage(MessageListFragment.this).getUuid());
                        }
                    } else {
                        setPreviousMessageId(MessageListFragment.this, getCurrentMessage(MessageListFragment.this).getUuid());
                    }
                } catch (Exception exception) {
                }

                // Unread messages in the conversation are set SEEN once per conversation. The
                // marked flag is set after the loop even when single calls throw, and is cleared
                // again when the current message uuid changes.
                if ((!isAllMarked(MessageListFragment.this)) && (Blue.shouldMarkConversationRead()) && (getConversationItems(MessageListFragment.this) != null)) {
                    List<w4<Long, String>> messageIds = getConversationItems(MessageListFragment.this).getUnreadMessageRefs();
                    if (messageIds != null) {
                        for (w4<Long, String> messageData : messageIds) {
                            try {
                                Long messageId = messageData.a;
                                String folderServerName = messageData.b;
                                FolderOperations.MessageFlags messageFlags = MessageListFragment.this.account.getRemoteStore().getFolder(folderServerName);
                                messageController.setFlagsForIds(MessageListFragment.this.account, Collections.singletonList(messageId), MessageFlag.SEEN, true, Collections.singleton(messageFlags));
                            } catch (Exception exception) {
                            }
                        }

                        setAllMarked(MessageListFragment.this, true);
                    }
                }

                boolean needsRefresh;
                // An empty id slot is filled from the loader's selected id. A pending folder for
                // this slot's account resets it to 0 instead. Either case triggers one list change
                // notification.
                if (getCursorIds(MessageListFragment.this)[loaderIndex] == null) {
                    getCursorIds(MessageListFragment.this)[loaderIndex] = ConversationLoader.getSelectedId(conversationLoader);
                    needsRefresh = true;
                } else {
                    needsRefresh = false;
                }

                if ((accounts[loaderIndex] != null) && (accounts[loaderIndex].isPendingFolder(accounts[loaderIndex].getUuid(), filterType))) {
                    getCursorIds(MessageListFragment.this)[loaderIndex] = 0L;
                    needsRefresh = true;
                }

                if (needsRefresh) {
                    notifyListChanged(MessageListFragment.this);
                }

                Cursor oldCursor = getCursorArray(MessageListFragment.this)[loaderIndex];
                // The count match is recorded only when this slot already had a cursor and was
                // flagged for reload. Clearing the flag makes the comparison happen once per
                // reload.
                if ((oldCursor != null) && (getReloadFlags(MessageListFragment.this)[loaderIndex])) {
                    getCountMatchFlags(MessageListFragment.this)[loaderIndex] = (oldCursor.getCount() == cursor.getCount());
                    getReloadFlags(MessageListFragment.this)[loaderIndex] = false;
                }

                // The new cursor is stored and its slot marked loaded before the position restore
                // check and the merge, so both see this result. The restore runs only once every
                // loaded flag is set.
                getCursorArray(MessageListFragment.this)[loaderIndex] = cursor;
                getLoadedFlags(MessageListFragment.this)[loaderIndex] = true;

                if ((getPendingPosition(MessageListFragment.this) != -1) && areAllFlagsSet()) {
                    restorePosition(getPendingPosition(MessageListFragment.this), isPendingScroll(MessageListFragment.this), filterType);
                }

                Cursor mergedCursor;
                // More than one slot means several accounts. Only the non-null cursors are merged,
                // in buildComparator order. If every slot is null, the empty state is shown and
                // the adapter keeps its old cursor.
                if (getCursorArray(MessageListFragment.this).length > 1) {
                    List<Cursor> cursorList = new ArrayList<>();
                    for (Cursor cursor2 : getCursorArray(MessageListFragment.this)) {
                        if (cursor2 != null) {
                            cursorList.add(cursor2);
                        }
                    }

                    if (cursorList.size() > 0) {
                        Cursor[] cursors = new Cursor[cursorList.size()];
                        cursors = cursorList.toArray(cursors);
                        MergedCursor merged = new MergedCursor(cursors, buildComparator());
                        mergedCursor = merged;

                        MailAccount.FilterType folderType = getFolderType();
                        if ((folderType != MailAccount.FilterType.LATER) && (folderType != MailAccount.FilterType.DONE)) {
                            if (areAllSelected()) {
                                Long rowIndex;
                                switch (folderType) {
                                    case UNREAD:
                                        rowIndex = loaderAccount.getSearchFlagMap().get(loaderAccount.getUuid());
                                        break;
                                    case FLAGGED:
                                        rowIndex = loaderAccount.getFlaggedFilterMap().get(loaderAccount.getUuid());
                                        break;
                                    case SEARCH:
                                        rowIndex = loaderAccount.getSearchCountMap().get(loaderAccount.getUuid());
                                        break;
                                    default:
                                        rowIndex = loaderAccount.getFlaggedCountMap().get(loaderAccount.getUuid());
                                        break;
                                }

                                // A stored per-account count caps the merged rows. For SEARCH, a
                                // stored count larger than the merged count also calls
                                // restorePosition before the cap is applied.
                                if (rowIndex != null) {
                                    if ((folderType == MailAccount.FilterType.SEARCH) && (rowIndex.intValue() > merged.getCount())) {
                                        restorePosition(8, true, folderType);
                                    }

                                    merged.setLimit(rowIndex.intValue());
                                }

                                // Outside SEARCH, this walks back from the last row while column 2
                                // is below pageLimit, then caps the merged cursor at the row where
                                // it stopped. Example: column 2 holds 50, 40, 30 at positions 0 to
                                // 2 and pageLimit is 35. Position 2 holds 30, which is below 35,
                                // so the walk steps back. Position 1 holds 40, which is not, so it
                                // stops there and the limit becomes 2.
                                if ((folderType != MailAccount.FilterType.SEARCH) && merged.moveToLast()) {
                                    setLastItemId(MessageListFragment.this, merged.getLong(2));

                                    if (getPageLimit(MessageListFragment.this) != null) {
                                        while ((getLastItemId(MessageListFragment.this) < getPageLimit(MessageListFragment.this)) && merged.moveToPrevious()) {
                                            setLastItemId(MessageListFragment.this, merged.getLong(2));
                                        }

                                        merged.setLimit(merged.getPosition() + 1);
                                    }
                                }
                            } else {
                                // When areAllSelected() is false, the merged cursor is capped at
                                // the adapter's current count, so this result cannot lengthen the
                                // list.
                                merged.setLimit(cursorAdapter.getCount());
                            }
                        }

                        // In a merged cursor the id column is looked up by name. A single cursor
                        // uses column 0.
                        setIdColumnIndex(MessageListFragment.this, mergedCursor.getColumnIndex("_id"));
                        MIN_COLUMN_COUNT = 49;
                    } else {
                        MessageListFragment.this.uiHandler.showEmptyState();
                        return;
                    }
                } else {
                    setIdColumnIndex(MessageListFragment.this, 0);
                    MIN_COLUMN_COUNT = 48;
                    mergedCursor = cursor;
                }

                // A cursor closed by this point is never handed to the adapter.
                if (mergedCursor.isClosed()) {
                    return;
                }

                // The subject comes from column 3 of the first row. It is cleaned when not empty,
                // then replaced by the no-subject string if it is still empty, including when
                // cleaning emptied it.
                if (batchMode) {
                    if (mergedCursor.moveToFirst()) {
                        setSubjectText(MessageListFragment.this, mergedCursor.getString(3));

                        if (!StringUtils.isEmpty(getSubjectText(MessageListFragment.this))) {
                            setSubjectText(MessageListFragment.this, UiUtils.cleanSubject(getSubjectText(MessageListFragment.this)));
                        }

                        if (StringUtils.isEmpty(getSubjectText(MessageListFragment.this))) {
                            setSubjectText(MessageListFragment.this, StringResolver.getInstance().getString("general_no_subject", com.belroria.blue.R.string.general_no_subject));
                        }

                        MessageListFragment.this.updateHeaderCount();
                    }

                    if (getConversationItems(MessageListFragment.this) != null) {
                        // The conversation adapter is built only once. The loading footer is added
                        // before setAdapter, which ListView requires on older platform versions.
                        // Later results only replace its data.
                        if (getConversationAdapter(MessageListFragment.this) == null) {
                            setConversationAdapter(MessageListFragment.this, new ConversationAdapter(MessageListFragment.this.Q0(), listView,
                                    scrollListener, getConversationItems(MessageListFragment.this).getConversationMap(),
                                    getConversationItems(MessageListFragment.this).getMessageList(), new AdapterCallbacks() {}, loaderAccount.getUserKey()));

                            setLoadingFooter(MessageListFragment.this, createLoadingFooter(MessageListFragment.this));

                            getLoadingFooter(MessageListFragment.this).setVisibility(View.GONE);
                            listView.addFooterView(getLoadingFooter(MessageListFragment.this), null, false);
                            listView.setAdapter(getConversationAdapter(MessageListFragment.this));
                        } else {
                            getConversationAdapter(MessageListFragment.this).updateData(getConversationItems(MessageListFragment.this).getMessageList(), getConversationItems(MessageListFragment.this).getConversationMap());
                            getConversationAdapter(MessageListFragment.this).notifyDataSetChanged();
                        }
                    }
                }

                setListCursor(MessageListFragment.this, mergedCursor);
                updateFromCursor(MessageListFragment.this, mergedCursor);

                // The cursor returned by cursorAdapter.l is closed here only when it is the one
                // recorded in lastClosedCursor. Any other returned cursor is left open.
                Cursor oldMessagesCursor = cursorAdapter.l(mergedCursor);
                DebugUtils.trace();
                if ((lastClosedCursor != null) && (lastClosedCursor == oldMessagesCursor)) {
                    UiUtils.closeQuietly(oldMessagesCursor);
                    lastClosedCursor = null;
                }

                MessageListFragment.this.listView.setEnabled(true);
                MessageListFragment.this.listView.setEmptyView(null);

                hideLoading(MessageListFragment.this);

                if (isSelectionActive()) {
                    refreshConversationState();
                }

                if (isBackLinkPending(MessageListFragment.this)) {
                    boolean handled = false;

                    if (messagePlusCursor != null) {
                        InfraMessage bm = messagePlusCursor.backLink;
                        if (bm != null) {
                            setBackLinkMessage(MessageListFragment.this, bm.toLocalMessage());
                            FolderOperations.AccountRef message = getBackLinkMessage(MessageListFragment.this);
                            // Once a back link exists the link row is never hidden, even if formatting fails
                            handled = true;

                            try {
                                AddressFormatter formatter = AddressFormatter.getInstance(MessageListFragment.this.appContext);
                                Address[] fromAddresses = message.getFromAddresses();
                                Address[] addresses = message.getRecipients(MessageItem.RecipientType.TO);
                                Address[] ccAddresses = message.getRecipients(MessageItem.RecipientType.CC);
                                long accountId = message.getAccount();

                                CharSequence from = formatter.formatRecipients(
                                        loaderAccount,
                                        fromAddresses,
                                        addresses,
                                        MessageListFragment.this.folderName,
                                        MessageListFragment.this.folderMode, true);

                                String fromText = null;
                                if (from != null) {
                                    fromText = from.toString();
                                }

                                // The to text is the uuid found for the message's account id, when
                                // the id is positive. Otherwise it is built from the recipients.
                                String toText;
                                if (accountId > 0L) {
                                    toText = AccountLookup.getInstance().getUuidById(accountId);
                                } else {
                                    toText = null;
                                }

                                if (StringUtils.isEmpty(toText)) {
                                    Address senderAddress = formatter.formatSender(loaderAccount,
                                            fromAddresses,
                                            addresses,
                                            MessageListFragment.this.folderName,
                                            MessageListFragment.this.folderMode);

                                    // The array is sized for TO plus CC so both fit, TO first.
                                    // Example: 2 TO and 1 CC give 3 slots, with CC at index 2.
                                    Address[] aggregatedAddresses = new Address[addresses.length + ccAddresses.length];
                                    int index = 0;

                                    for (Address toAddress : addresses) {
                                        aggregatedAddresses[index] = toAddress;
                                        index += 1;
                                    }

                                    for (Address ccAddress : ccAddresses) {
                                        aggregatedAddresses[index] = ccAddress;
                                        index += 1;
                                    }

                                    Address[] otherAddresses = formatter.getOtherRecipients(loaderAccount, fromAddresses,
                                            aggregatedAddresses);

                                    if (otherAddresses != null) {
                                        List<Address> filteredList = new ArrayList<>();

                                        for (Address checkAddress : otherAddresses) {
                                            // Null entries, empty addresses, and any address equal
                                            // to the sender's (ignoring case) are dropped.
                                            if ((checkAddress == null) || StringUtils.isEmpty(checkAddress.getAddress()) || checkAddress.getAddress().equalsIgnoreCase(senderAddress.getAddress())) {
                                                continue;
                                            }

                                            filteredList.add(checkAddress);
                                        }

                                        toText = UiUtils.formatAddressList(loaderAccount, 2,
                                                filteredList.toArray(new Address[0]), MessageListFragment.this.appContext, null);
                                    } else {
                                        Address[] toAddresses = new Address[1];
                                        toAddresses[0] = senderAddress;

                                        toText = UiUtils.formatAddressList(loaderAccount, 2,
                                                toAddresses, MessageListFragment.this.appContext, null);
                                    }
                                }

                                if (getLinkRow(MessageListFragment.this) != null) {
                                    updateLinkRow(MessageListFragment.this, (ConversationViewHolder) getLinkRow(MessageListFragment.this).getTag(), fromText, toText);
                                }
                            } catch (Exception exception) {
                            }
                        }
                    }

                    // Only when there is no back link is the link row hidden.
                    if (!handled) {
                        if (getLinkRow(MessageListFragment.this) != null) {
                            ConversationViewHolder holder = (ConversationViewHolder) getLinkRow(MessageListFragment.this).getTag();
                            holder.linkContainer.setVisibility(View.GONE);
                        }
                    }
                }

                MessageListFragment.this.refreshDisplay();

                // The cache for this slot's account is pruned with the loader's last timestamp.
                DataCache dataCache = DataCache.getInstance(accountUuids[loaderIndex], AppContext.getContext());
                dataCache.removeStale(ConversationLoader.getLastTimestamp(conversationLoader));
                dataCache.clearExpiry(ConversationLoader.getLastTimestamp(conversationLoader));

                // Everything below runs only when areAllSelected() holds.
                if (areAllSelected()) {
                    if (getOpenHolder(MessageListFragment.this) != null) {
                        getOpenHolder(MessageListFragment.this).selected = true;
                        setSelectedHolder(MessageListFragment.this, null);
                    }

                    if (MessageListFragment.this.savedListState != null) {
                        MessageListFragment.this.uiHandler.flushPending();
                    }

                    setBusy(MessageListFragment.this, true);

                    // The last row's column 2 becomes the last checked time, keyed by folder name,
                    // or by account uuid when there is no folder. Without a fragment account, the
                    // account is looked up from column 16 of that row.
                    if ((mergedCursor != null) && isLocalSearch && !batchMode && !isSearching() && (listener != null) && !listener.isFolderLoaded() && ((filterType == MailAccount.FilterType.ALL) || (filterType == MailAccount.FilterType.INCOMING))) {
                        int count = mergedCursor.getCount();

                        if ((count > 0) && mergedCursor.moveToPosition(count - 1)) {
                            long init = mergedCursor.getLong(2);
                            MailAccount lastAccount = MessageListFragment.this.account;
                            if (lastAccount == null) {
                                String accountId = mergedCursor.getString(16);
                                lastAccount = getPreferences(MessageListFragment.this).getAccount(accountId);
                            }

                            if (lastAccount != null) {
                                String folder = MessageListFragment.this.folderName;
                                if (StringUtils.isEmpty(folder)) {
                                    folder = lastAccount.getUuid();
                                }

                                if (!StringUtils.isEmpty(folder)) {
                                    lastAccount.getLastCheckedTimes().put(folder, init);
                                }
                            }
                        }
                    }

                    if (MessageListFragment.this.listener != null) {
                        if (getTasksContainer(MessageListFragment.this) != null) {
                            emptyTasksView = getTasksContainer(MessageListFragment.this).findViewById(com.belroria.blue.R.id.empty_tasks_view);
                            updateTasksView(MessageListFragment.this);
                        }

                        // In split view, newest-on-top selects row 0, and otherwise the last row.
                        // With zero rows, only the last-row branch skips selecting. The pending
                        // flag is cleared either way.
                        if ((MessageListFragment.this.listener.getDisplayMode() == MessageList.DisplayMode.SPLIT_VIEW) && batchMode && isSplitSelectionPending(MessageListFragment.this)) {
                            if (Blue.getConversationSort() == MessageList.ConversationSort.NEWEST_ON_TOP) {
                                selectPosition(MessageListFragment.this, 0);
                            } else {
                                int count = cursorAdapter.getCount();

                                if (count > 0) {
                                    selectPosition(MessageListFragment.this, count - 1);
                                }
                            }

                            setPendingSelection(MessageListFragment.this, false);
                        } else if (areAllSelected()) {
                            MessageListFragment.this.listener.showUi();
                        }
                    }

                    // Example: old 3, new 5, not batch mode, with a selected thread and no pending
                    // load turns auto refresh off. New 4 would not, since it must exceed old plus
                    // one.
                    final int rows = cursorAdapter.getCount();
                    // In batch mode, a changed non-zero count scrolls to the newest end after
                    // layout, using the same sort rule as above.
                    if ((batchMode) && (rows > 0) && (rows != oldRecordCount)) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (Blue.getConversationSort() == MessageList.ConversationSort.NEWEST_ON_TOP) {
                                    listView.setSelection(0);
                                } else {
                                    listView.setSelection(rows - 1);
                                }
                            }
                        });

                        setPendingSelection(MessageListFragment.this, false);
                    } else {
                        // The list view is attached only on the first change from zero rows to
                        // some.
                        if ((oldRecordCount == 0) && (rows > oldRecordCount)) {
                            listener.attachListView(listView);
                        }

                        boolean pendingLoad = hasPendingLoad(MessageListFragment.this);
                        if ((rows > oldRecordCount + 1) && hasSelectedThread(MessageListFragment.this) && !pendingLoad) {
                            setAutoRefresh(MessageListFragment.this, false);
                        }
                    }

                    // With rows, selection is updated after layout. With none, the empty view is
                    // shown.
                    if (rows > 0) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                setSelectionAndUpdate(false);
                            }
                        });
                    } else {
                        MessageListFragment.this.showEmptyView();
                    }

                    listener.setCurrentPage(rows);
                }
            }
        }

        /**
         * Builds the loader for the account at this id's loader index. The start id is read only
         * when cursorIds has a slot at that index.
         */
        @Override
        public f3<Cursor> onCreateLoader(int id, Bundle args) {
            int loaderIndex = getLoaderIndex(id);
            String uuid = accountUuids[loaderIndex];

            resetLoaderState();

            boolean threading = threadingEnabled;
            boolean groupConversations = Blue.isGroupConversations();
            boolean clusters = supportsClusters();
            boolean clusterOnly = isClusterOnly(MessageListFragment.this) && clusters;
            Long startId = getCursorIds(MessageListFragment.this) != null && getCursorIds(MessageListFragment.this).length > loaderIndex
                    ? getCursorIds(MessageListFragment.this)[loaderIndex] : null;

            // FLAGGED lists never use clusters, whatever supportsClusters() says.
            if (getFolderType() == MailAccount.FilterType.FLAGGED) {
                clusters = false;
                clusterOnly = false;
            }

            // Priority: cluster only, then clusters with grouping, clusters, grouping, and finally
            // plain root.
            String rootMode = clusterOnly ? "cluster_only_root"
                    : clusters && groupConversations ? "cluster_or_group_root"
                    : clusters ? "cluster_root" : groupConversations ? "group_root" : "root";

            ContactSuggestionAdapter.SearchMode filterMode = getFilterMode(MessageListFragment.this);
            // When moving is not allowed, the search mode is always ALL.
            ContactSuggestionAdapter.SearchMode searchMode = !isMoveAllowed() ? ContactSuggestionAdapter.SearchMode.ALL : filterMode;

            // Scheduled outbox uses the outbox manager's search instead of the fragment's.
            LocalSearch loaderSearch = filterType == MailAccount.FilterType.SCHEDULED_OUTBOX
                    ? OutboxManager.getInstance().getScheduledSearch() : search;

            return new ConversationLoader(MessageListFragment.this.Q0(), uuid, isLocalSearch, folderMode, folderName,
                    getFilterKey(MessageListFragment.this), isInitialLoad(MessageListFragment.this),
                    getSortType(MessageListFragment.this), loaderSearch, threading && canShowThreads(MessageListFragment.this),
                    getFolderType(), searchMode, startId,
                    isUnifiedInbox(MessageListFragment.this) ? getSelectedAccountId(MessageListFragment.this) : getDefaultAccountId(MessageListFragment.this),
                    getLastAccountId(MessageListFragment.this), getSelectedThreadId(MessageListFragment.this), rootMode, clusterOnly,
                    listener.isSearchActive() || listener.isFilterActive(), !isUnifiedInbox(MessageListFragment.this));
        }
    }
}
