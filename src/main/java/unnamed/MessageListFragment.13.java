package unnamed;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.flexbox.FlexboxLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.base.model.Comment;
import com.belroria.blue.base.model.Tag;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.systemmsg.views.SystemMsgView;
import com.belroria.blue.view.AppSwipeRefreshLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class MessageListFragment extends BaseFragment implements
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ConfirmationListener,
    View.OnClickListener, StateListener {

    /**
     * activeMessage is static, so it is shared by every instance of this fragment and outlives any
     * single one.
     */
    public static MessageReference activeMessage;
    public static int MIN_COLUMN_COUNT = 48;
    public static int MIN_COLUMN_COUNT_FOR_CLUSTER = 49;
    public Long[] cursorIds;
    public Long lastSelectedId;
    public int idColumnIndex;
    public String folderName;
    public String activeAccountUuid;
    public ListCallbacks listener;
    public boolean conversationMode;
    public boolean batchMode;
    public boolean isLocalSearch;
    public ListView listView;
    public AppSwipeRefreshLayout swipeRefreshLayout;
    public boolean hasMoreMessages;
    public View headerView;
    public SystemMsgView systemMsgView;
    public ConversationItems adapter;
    public boolean dirty;
    public PendingAction pendingAction;
    public Context appContext;
    public BluePreferences preferences;
    public boolean hasHeader;
    public SlidingUpPanelLayout slidingPanel;
    public boolean viewCreated;
    public Tag[] tags;
    public View footerView;
    public boolean hasSelection;
    public View loadingView;
    public LinearLayout bottomLayout;
    public ListOption listOption;
    public ReceiverRegistry contentCache;
    public ListOption[] listOptions;
    public BroadcastReceiver refreshReceiver;
    public FrameLayout contentFrame;
    public LayoutInflater inflater;
    public IntentFilter cacheUpdateFilter;
    public MessagingController messageController;
    public MailAccount currentFolder;
    public String[] accountUuids;
    public MailAccount[] folders;
    public ViewGroup footerContainer;
    public boolean dirty2;
    public View emptyTasksView;
    public boolean[] selectedFlags;
    public Boolean cachedFlag;
    public boolean remoteSearchPerformed;
    public LocalSearch localSearch;
    public boolean isActionModeActive;
    public int selectedCount;
    public SectionMap<String, CachedItemViews> itemCache;
    public View.OnLongClickListener longClickListener;
    public final Callable<Boolean> refreshCheck;
    public DataFetcher actionHandler;
    public boolean ignoreExecutionSettings;
    public boolean ignoreSelect;
    public final FolderLoaderTask loaderCallbacks;
    public long activeId;
    public MailAccount.FilterType filterType;
    public final FilterItemClickListener filterItemClickListener;
    public final SystemMsgView.Listener systemMsgListener;

    public enum BulkAction {
        MOVE,
        ARCHIVE
    }

    public static class ConversationViewHolder {

        public TextView mainText;

        public View linkContainer;

        public ImageView avatarView;

        public TextView dateView;

        public TextView tagsLabel;

        public ImageView attachView;

        public ImageView optionsIcon;

        public ImageView flagView;

        public FlexboxLayout labelsLayout;

        public ImageView gemAction;

    }

    public class ConversationItemHolder extends SwipeItemHolder {

        public boolean expanded;
        public String threadKey;
        public ThreadDetails.ThreadRecordInfo avatarInfo;
        public boolean checked;
        public ThreadRecord contactInfo;
        public ImageView accountIconView;
        public View rowView;
        public View attachmentView;
        public View attachmentView2;
        public ProgressBar loadingBar;
        public ImageView flagIcon;
        public ImageView iconView;
        public long lastTimestamp;

        /**
         * The holder unregisters itself on the first RefreshEvent, so it handles at most one.
         */
        public void onEvent(RefreshEvent refreshEvent) {
            EventDispatcher.getDefault().unregister(this);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (isClusterMode()) {
            return;
        }
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        Cursor cursor = null;

        Object listItem = listView.getItemAtPosition(adapterMenuInfo.position);
        if (listItem != null) {
            if (listItem instanceof ConversationMessageItem) {
                cursor = ((ConversationMessageItem) listItem).getCursor();
            } else {
                cursor = (Cursor) listItem;
            }
        }
        if (cursor == null) {
            return;
        }
        populateContextMenu(menu, cursor);
        // This remembers the row id of the message the menu was opened for.
        activeId = cursor.getLong(idColumnIndex);
        String subject = cursor.getString(3);
        boolean read = cursor.getInt(8) == 1;
        int threadCount = 0;
        if (conversationMode && shouldShowConversations()
            && cursor.getColumnCount() > MessageListFragment.MIN_COLUMN_COUNT) {
            threadCount = cursor.getInt(48);
        }
        // A row counts as a cluster only when it has more than one thread entry and column 15 is
        // -1. threadCount stays 0 unless conversation mode is on, conversations are shown and the
        // cursor is wide enough. So outside conversation mode no row is a cluster.
        boolean isCluster = threadCount > 1 && cursor.getLong(15) == -1;
        if (isCluster) {
            String message = StringResolver.getInstance().getString("side_bar_cluster", R.string.side_bar_cluster);
            String address = MessageListFragment.parseFirstAddress(cursor);
            Account2 curAcct = AccountCache.getInstance().getAccountByEmail(address);
            if (curAcct != null && curAcct.getDisplayName() != null) {
                message = message + " - " + curAcct.getDisplayName();
            }
            subject = message;
        }
        menu.setHeaderTitle(subject);

        // show_all_messages is hidden when the listener already shows all messages or a thread.
        if (listener != null && (listener.isAllMessagesShown() || listener.isThreadShown())) {
            MenuItem showMenuItem = menu.findItem(R.id.show_all_messages);
            showMenuItem.setVisible(false);
        }

        StringResolver stringResolver = StringResolver.getInstance();

        // A cluster offers only bulk actions. Reply, forward, flag, later, quick reply and mute
        // are hidden, view profile is shown, and delete, mark-read and undelete get their "all"
        // titles.
        if (isCluster) {
            menu.findItem(R.id.reply_all).setVisible(false);
            menu.findItem(R.id.reply).setVisible(false);
            menu.findItem(R.id.forward).setVisible(false);
            menu.findItem(R.id.flag).setVisible(false);
            menu.findItem(R.id.unflag).setVisible(false);
            menu.findItem(R.id.later).setVisible(false);
            menu.findItem(R.id.quick_reply).setVisible(false);
            menu.findItem(R.id.view_profile).setVisible(true);
            menu.findItem(R.id.mute).setVisible(false);
            menu.findItem(R.id.delete).setTitle(
                stringResolver.getString("delete_all_action", R.string.delete_all_action));
            menu.findItem(R.id.mark_as_read).setTitle(
                stringResolver.getString("mark_all_read_action", R.string.mark_all_read_action));

            MenuItem unreadItem = menu.findItem(R.id.mark_as_unread);
            unreadItem.setTitle(stringResolver.getString("mark_all_unread_action", R.string.mark_all_unread_action));
            unreadItem.setVisible(false);
            menu.findItem(R.id.undelete).setTitle(
                stringResolver.getString("undelete_all_action", R.string.undelete_all_action));
            // The mute title is only chosen when the first parsed address maps to a known account.
            Address[] addresses = AddressUtil.parse(cursor.getString(5));
            if (addresses != null && addresses.length > 0 && addresses[0] != null) {
                Account2 curAcct = AccountCache.getInstance().getAccountByEmail(addresses[0].getAddress());
                if (curAcct != null) {
                    MailAccount acct = getFolderFromCursor(cursor);
                    MenuItem muteItem = menu.findItem(R.id.mute);
                    muteItem.setTitle(curAcct.isMuted(acct) ?
                        stringResolver.getString("unmute_cluster_action", R.string.unmute_cluster_action)
                        : stringResolver.getString("mute_cluster_action", R.string.mute_cluster_action));
                }
            }
            boolean isSpam = currentFolder != null && currentFolder.getSpamFolderName().equals(folderName);
            if (isSpam) {
                menu.findItem(R.id.spam).setVisible(false);
                menu.findItem(R.id.unspam).setVisible(true);
            } else {
                menu.findItem(R.id.spam).setVisible(true);
                menu.findItem(R.id.unspam).setVisible(false);
            }
        } else {
            if (read) {
                menu.findItem(R.id.mark_as_read).setVisible(false);
            } else {
                menu.findItem(R.id.mark_as_unread).setVisible(false);
            }
            boolean isFlagged = cursor.getInt(9) == 1;
            if (isFlagged) {
                menu.findItem(R.id.flag).setVisible(false);
            } else {
                menu.findItem(R.id.unflag).setVisible(false);
            }

            CachedItemViews ivc = itemCache.get(formatFolderPath(cursor));
            boolean isSpam = currentFolder != null && currentFolder.getSpamFolderName().equals(folderName);
            if (ivc != null && ivc.sender != null && currentFolder != null) {
                MenuItem muteItem = menu.findItem(R.id.mute);
                String address = ivc.sender.getAddress();
                // An empty address falls back to the sender's toString() so the rule lookup and
                // account lookup still get a key.
                if (StringUtils.isEmpty(address)) {
                    address = ivc.sender.toString();
                }
                // The row is also treated as spam when the current folder has a filter rule for
                // the sender's address. Without a sender or current folder, only the folder-name
                // check applies.
                isSpam = isSpam || FilterRuleRegistry.findRule(currentFolder.getUuid(), address) != null;
                if (muteItem != null) {
                    if (ivc.muted) {
                        muteItem.setVisible(false);
                    } else {
                        muteItem.setVisible(false);
                        Account2 acct = AccountCache.getInstance().getVisibleAccount(address);
                        if (acct != null) {
                            final MailAccount folder = getFolderFromCursor(cursor);
                            muteItem.setTitle(acct.isMuted(folder) ?
                                stringResolver.getString("unmute_cluster_action", R.string.unmute_cluster_action)
                                : stringResolver.getString("mute_cluster_action", R.string.mute_cluster_action));
                        }
                    }
                }
            }
            if (isSpam) {
                menu.findItem(R.id.spam).setVisible(false);
                menu.findItem(R.id.unspam).setVisible(true);
            } else {
                menu.findItem(R.id.spam).setVisible(true);
                menu.findItem(R.id.unspam).setVisible(false);

            }
            // Two or more thread entries switch the delete and archive titles to conversation
            // wording. Both items are null-checked before use.
            if (threadCount >= 2) {
                MenuItem delItem = menu.findItem(R.id.delete);
                if (delItem != null) {
                    delItem.setTitle(stringResolver.getString("delete_conversation_action", R.string.delete_conversation_action));
                }
                MenuItem archiveItem = menu.findItem(R.id.archive);
                if (archiveItem != null) {
                    archiveItem.setTitle(stringResolver.getString("archive_conversation_action", R.string.archive_conversation_action));
                }
            }
        }
    }

    public void onEventMainThread(TagsUpdateEvent event) {
        applyTagsToConversations(event.getValue());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (Q0() != null) {
            InputMethodManager imm = (InputMethodManager) Q0().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (view == headerView) {
            return;
        }
        boolean inUnreadFolder = false;
        Cursor cursor = null;
        Object listItem = parent.getItemAtPosition(position);
        if (listItem instanceof ConversationMessageItem) {
            ConversationMessageItem vh = (ConversationMessageItem) listItem;
            cursor = vh.getCursor();
            inUnreadFolder = vh.isInUnreadFolder();
            if (cursor != null) {
                // Position is switched from the list row to the cursor row. selectPosition gets
                // this cursor index, and openMessageAt gets it only after toListPosition converts
                // it back.
                position = cursor.getPosition();
            }

        } else {
            cursor = (Cursor) listItem;
            inUnreadFolder = isNewerThanSelected(cursor);
        }
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }
        if (isActionModeActive) {
            selectPosition(position);

        } else {
            // The check getColumnCount() > MIN_COLUMN_COUNT_FOR_CLUSTER (49) guarantees that index
            // 49 exists. Outside conversation mode stacked starts false.
            boolean stacked = conversationMode && shouldShowConversations() &&
                cursor.getColumnCount() > MIN_COLUMN_COUNT_FOR_CLUSTER &&
                (cursor.getInt(49) > 1 || cursor.getInt(48) > 1 || cursor.getInt(50) > 0);

            if (!stacked) {
                // This is a fallback for rows not already stacked. If the comments JSON parses to
                // a non-null array, a count of exactly 1 in column 48 or 49 also marks the row
                // stacked. Any parse failure is swallowed, and stacked stays as it was.
                try {
                    // guess by comments if this item is cluster or not
                    String commentsRaw = cursor.getString(43);
                    JsonSerializer jsonSerializer = new JsonSerializer();
                    Comment[] comments = jsonSerializer.fromJson(commentsRaw, Comment[].class);
                    if (comments != null) {
                        stacked = cursor.getInt(49) == 1 || cursor.getInt(48) == 1;
                    }
                } catch (Exception e) {

                }
            }
            // A row whose column 15 is -1 opens on a single click only when
            // Blue.isClickOpenCluster() is off. Any other row opens directly only when it is not
            // stacked. A row in the unread folder always goes to the conversation path.
            if ((cursor.getLong(15) == -1 ? !Blue.isClickOpenCluster() : !stacked) && !inUnreadFolder) {
                onListRefreshed();
                openMessageAt(toListPosition(position));
            } else {
                String subject = null;
                String to = null;
                // The loop below walks the shared cursor backwards to the nearest earlier row
                // whose column 27 equals this row's column 35. It stops at the first match. The
                // cursor is put back to opos afterwards, so openConversation still sees the
                // clicked row. If nothing matches, subject and to stay null.
                if (inUnreadFolder) {
                    int opos = cursor.getPosition();
                    long threadId = cursor.getLong(35);
                    while (cursor.moveToPrevious()) {
                        if (cursor.getLong(27) != threadId) {
                            continue;
                        }

                        String message = cursor.getString(20);
                        cursor.getString(1);
                        CachedItemViews oppositeItem = itemCache.get(message);
                        MailAccount acctFolder = getFolderFromCursor(cursor);
                        if (oppositeItem == null) {
                            // A missing cache entry is built once, bound to this cursor row and
                            // stored under the column 20 key. A later click reuses it.
                            oppositeItem = createCallbacks();
                            oppositeItem.bind(cursor, appContext, acctFolder);
                            itemCache.put(message, oppositeItem);
                        }
                        subject = oppositeItem.subject;
                        if (oppositeItem.recipients != null) {
                            // Null or empty addresses and the sender's own address
                            // (case-insensitive) are dropped. When recipients is null, the sender
                            // alone is formatted.
                            List<Address> filtered = new ArrayList<Address>();
                            for (Address result : oppositeItem.recipients) {
                                if (result != null && !StringUtils.isEmpty(result.getAddress()) &&
                                    !result.getAddress().equalsIgnoreCase(oppositeItem.sender.getAddress())) {
                                    filtered.add(result);
                                }
                            }
                            to = UiUtils.formatAddresses(acctFolder, 2, filtered.toArray(new Address[0]), appContext, null);
                        } else {
                            to = UiUtils.formatAddresses(acctFolder, 2, new Address[]{oppositeItem.sender}, appContext, null);
                        }
                        break;
                    }
                    cursor.moveToPosition(opos);
                }
                openConversation(cursor, subject, to);
            }
        }
        if (pendingHolder != null) {
            pendingHolder = null;
            clickPending = false;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so the context menu appears only when batchMode
        // is false.
        return this.batchMode;
    }

    /**
     * This sets lastSelectedId from cursorIds, skipping null entries. An empty or all-null array
     * gives 0. Otherwise it keeps the largest value, e.g. {5, null, 9} gives 9. For FLAGGED or
     * UNREAD the comparison is flipped to keep smaller values.
     */
    public final void updateTimeBound() {
        boolean sortByOldest = filterType == MailAccount.FilterType.FLAGGED || filterType == MailAccount.FilterType.UNREAD;
        long timeBound = 0;
        for (int pos = 0; pos < cursorIds.length; pos++) {
            if (cursorIds[pos] != null) {
                if (sortByOldest) {
                    if (cursorIds[pos] < timeBound) {
                        timeBound = cursorIds[pos];
                    }
                } else if (cursorIds[pos] > timeBound) {
                    timeBound = cursorIds[pos];
                }
            }
        }
        lastSelectedId = timeBound;
    }

    public void showRefreshing2() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }

        refreshFromNetwork(true);
    }

    /**
     * A null array counts as nothing selected. An empty array yields true, because the accumulator
     * starts true.
     */
    public boolean areAllSelected() {
        if (selectedFlags == null) {
            return false;
        }

        boolean allSelected = true;
        for (int pos = 0; pos < selectedFlags.length; pos++) {
            allSelected &= selectedFlags[pos];
        }

        return allSelected;

    }


    /**
     * close is forwarded as archiveEntries' forceClients flag, and forceClose is always false
     * here.
     */
    public final void archiveThreads(List<MessageItem> messages, boolean close) {
        archiveEntries(messages, close, false);
    }

    public final void updateClusterHeader() {
        try {
            if (headerView != null) {
                ConversationViewHolder vh = (ConversationViewHolder) headerView.getTag();
                int relative = vh.flagView.getId();
                boolean includeImail = false;
                Iterator<ConversationMessageItem> iterator = adapter.getItems().iterator();
                while (iterator.hasNext()) {
                    ConversationItems.Entry item = (ConversationItems.Entry) iterator.next();
                    // The header shows the tag row only if at least one adapter item's uid has the
                    // "BLUE_LOCAL:IMAIL:" prefix. mainText is then laid out left of the labels
                    // instead of the flag view.
                    if (item.getUidField().startsWith("BLUE_LOCAL:IMAIL:")) {
                        includeImail = true;
                        break;
                    }
                }
                if (includeImail) {
                    vh.tagsLabel.setVisibility(View.VISIBLE);
                    vh.labelsLayout.setVisibility(View.VISIBLE);
                    displayTags(vh.labelsLayout);
                    relative = vh.labelsLayout.getId();
                } else {
                    vh.tagsLabel.setVisibility(View.GONE);
                    vh.labelsLayout.setVisibility(View.GONE);
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.mainText.getLayoutParams();
                params.addRule(RelativeLayout.LEFT_OF, relative);
                vh.mainText.setLayoutParams(params);
            }
        } catch (Exception e) {

        }

    }

    public void setSearchText(String searchText) {
        activeAccountUuid = searchText;
    }

    @Override
    public void q2() {
        super.q2();
        listView.requestFocus();
        Context context = Q0().getApplicationContext();
        Blue.messageListSenderAboveSubject();
        if (!hasHeader) {
            if (!ignoreSelect) {
                ignoreSelect = true;
            }
        } else {
            hasHeader = false;
        }
        // Connectivity is sampled only while cachedFlag is null. After that the stored value is
        // reused. No active network counts as false.
        if (cachedFlag == null) {
            NetworkInfo ni = ((ConnectivityManager) Q0().getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            cachedFlag = (ni != null && ni.getState() == NetworkInfo.State.CONNECTED);
        }
        // The receiver and the controller listener are registered on every call to this method.
        contentCache.registerReceiver(refreshReceiver, cacheUpdateFilter);
        loaderCallbacks.setActivity(Q0());
        messageController.addListener(loaderCallbacks);
        // Notifications are cleared only outside search. The clearing narrows to currentFolder
        // only when cancel-all is off, a current folder exists and isLocalSearch is set.
        if (!isSearching()) {
            MailAccount accounts[] = preferences.getAccounts();
            if (!Blue.isCancelAllNotifications() && this.currentFolder != null && isLocalSearch) {
                accounts = new MailAccount[]{currentFolder};
            }
            for (final MailAccount account : accounts) {
                messageController.clearNotifications(context, account);
            }
        }
        if (listener != null) {
            listener.setStateListener(this);
        }
    }

    public void markDirty() {
        dirty2 = true;
    }

    public final SystemMsgView getSystemMsgView() {
        // The view is created lazily on first request and then reused.
        if (systemMsgView == null) {
            systemMsgView = new SystemMsgView(Q0(), systemMsgListener);
        }

        return systemMsgView;
    }

    public final boolean hasManualAccount() {
        // With local search and a current folder, only that folder decides. Otherwise any MANUAL
        // entry in folders returns true, and a null folders array gives false.
        if (isLocalSearch && this.currentFolder != null) {
            return currentFolder.getFetchMode() == MailAccount.FetchMode.MANUAL;
        } else if (folders != null) {
            for (MailAccount account : folders) {
                if (account.getFetchMode() == MailAccount.FetchMode.MANUAL) {
                    return true;
                }
            }

        }
        return false;
    }

    public final void archiveEntries(List<MessageItem> messages, boolean forceClients, boolean forceClose) {
        // Messages are grouped by folder, and one ARCHIVE bulk action runs per group. An empty
        // list triggers no action.
        final Map<MailAccount, List<MessageItem>> messagesMap = groupByFolder(messages);
        for (Map.Entry<MailAccount, List<MessageItem>> entry : messagesMap.entrySet()) {
            performBulkAction(entry.getValue(), "", BulkAction.ARCHIVE, false, forceClients, forceClose);
        }
    }

    public void displayTags(FlexboxLayout flexboxLayout) {
        if (flexboxLayout != null) {
            for (ConversationMessageItem m : adapter.getItems()) {
                ConversationItems.Entry cmi = (ConversationItems.Entry) m;
                // Each item with tags replaces the fragment's tags before its chips are added, so
                // the last tagged item decides getTags().
                if (cmi != null && cmi.getTags().length > 0) {
                    setTags(cmi.getTags());

                    final Tag[] currentTags = getTags();
                    MessageListFragment.addTagChips(b1(), flexboxLayout, currentTags, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (currentTags != null) {
                                    // The chip's view tag must hold its Integer index. A click
                                    // removes only the tag at that index from the tags captured
                                    // when the chips were built. An index past the end does
                                    // nothing.
                                    int tagPosition = (Integer) v.getTag();
                                    if (currentTags.length > tagPosition) {
                                        List<Tag> list = new ArrayList<Tag>();
                                        int position = 0;
                                        for (Tag tag : currentTags) {
                                            if (position != tagPosition) {
                                                list.add(tag);
                                            }
                                            position++;
                                        }
                                        String json = null;
                                        try {
                                            JsonSerializer tagSerializer = new JsonSerializer();
                                            json = tagSerializer.toJson(list.toArray(new Tag[0]), Tag[].class);
                                        } catch (Exception e) {
                                        }
                                        saveTagsJson(MessageListFragment.this, json);
                                        MessageListFragment.this.setTags(list.toArray(new Tag[0]));
                                        notifyTagsChanged(MessageListFragment.this);

                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }
        }
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.hasMoreMessages = pendingRefresh;
    }

    @Override
    public void r2(Bundle outState) {
        super.r2(outState);
        saveSelection(outState);
        saveListState(outState);
        outState.putBoolean("remoteSearchPerformed", remoteSearchPerformed);
        outState.putBoolean("ignore_execution_settings", ignoreExecutionSettings);

        outState.putParcelable("activeMessage", activeMessage);
        // viewableMessages is written only when a folder type exists, so a restore must allow the
        // key to be absent.
        if (getFolderType() != null) {
            outState.putString("viewableMessages", getFolderType().name());
        }
        outState.putParcelable("search", localSearch);
    }

    public final void updateEmptyView(final int msgCount) {

        if (!UiUtils.isTabletLayout(Q0())) {
            if (emptyTasksView != null) {
                // The empty-tasks view is re-inflated and put back at its old child index, so
                // sibling order in the parent is kept. The 44dp top margin applies only when tabs
                // are not docked to the bottom.
                ViewGroup vg = (ViewGroup) emptyTasksView.getParent();
                if (vg != null) {
                    int index = vg.indexOfChild(emptyTasksView);
                    vg.removeView(emptyTasksView);
                    emptyTasksView = inflater.inflate(R.layout.tasks_empty, footerContainer, false);
                    emptyTasksView.setId(R.id.empty_tasks_view);
                    vg.addView(emptyTasksView, index);
                    if (!Blue.isDockTabsToBottom()) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) emptyTasksView.getLayoutParams();
                        params.topMargin = UiUtils.dpToPx(44.0F);
                        emptyTasksView.setLayoutParams(params);
                    }
                }
                updateEmptyTasksView();
            }
            // Layouts that are not tablet layouts stop here. The sliding-panel handling below is
            // for tablets only.
            return;
        }
        if (listener != null && listener.shouldHidePanel(msgCount)) {
            if (slidingPanel.getChildCount() > 0) {
                try {
                    slidingPanel.removeAllViews();
                    if (contentFrame.getChildCount() > 0) {
                        contentFrame.removeAllViews();
                    }
                    listener.setSlidingPanel(null);
                } catch (Exception e) {
                    Logger3.dWithException("Exception", "Exception", e);
                } finally {
                    // attachFooterLayout runs even if clearing the panel throws, so the footer
                    // layout is always reattached.
                    attachFooterLayout();
                }
            }

        } else if (msgCount != 0) {
            if (bottomLayout.getChildCount() > 0) {
                try {
                    bottomLayout.removeAllViews();
                    if (contentFrame.getChildCount() > 0) {
                        contentFrame.removeAllViews();
                    }
                } catch (Exception e) {
                    Logger3.dWithException("Exception", "Exception", e);
                } finally {
                    // attachSlidingPanel runs even if clearing the bottom layout throws.
                    attachSlidingPanel();
                }
            }
            listener.setSlidingPanel(slidingPanel);
            // The panel opens expanded when a message is active and collapsed otherwise. A zero
            // count without a hide request changes nothing but the final layout request.
            if (MessageListFragment.activeMessage != null) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            } else {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
        contentFrame.requestLayout();


    }

    public MailAccount getCurrentFolder() {
        return currentFolder;
    }
}
