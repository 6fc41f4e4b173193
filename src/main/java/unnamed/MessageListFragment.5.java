package unnamed;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.view.AppSwipeRefreshLayout;
import com.belroria.blue.view.IMailFooterView;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ConfirmationDialogFragment.ConfirmationListener, View.OnClickListener,
        StateListener {
    public static int MIN_COLUMN_COUNT = 48;
    public static final Map<MailAccount.SortType, Comparator<Cursor>> SORT_COMPARATORS;
    public static boolean isCompact;
    public boolean[] expandedMessages;
    public boolean[] checkedMessages;
    public Long[] cursorIds;
    public Long lastSelectedId;
    public CharacterStyle explainSpanStyle;
    public int idColumnIndex;
    public String folderName;
    public MessageReference activeMessageReference;
    public String lastSearchText;
    public DisplayModeProvider listener;
    public boolean conversationMode;
    public boolean batchMode;
    public RelativeLayout rootLayout;
    public boolean singleAccountMode;
    public boolean isFooterLoaded;
    public ListView listView;
    public boolean isListLoaded;
    public AppSwipeRefreshLayout swipeRefreshLayout;
    public Parcelable listState2;
    public long lastUpdateTime;
    public ItemBinder binder;
    public t5 cursorAdapter;
    public FolderOperations.AccountRef accountRef;
    public View footerView2;
    public View headerView;
    public boolean isViewCreated;
    public View contentView;
    public ItemSelector bottomBar;
    public Context appContext;
    public View listHeaderView;
    public boolean needsRefresh;
    public BluePreferences preferences;
    public boolean hasHeader;
    public boolean isRestoring;
    public boolean isActive;
    public View.OnClickListener clickListener;
    public View emptyView;
    public FolderAdapter accountFolderStore;
    public FolderAdapter[] folderAdapters;
    public FrameLayout listContainer;
    public LayoutInflater inflater;
    public FooterModel panelController;
    public MailAccount currentFolder;
    public String[] accountUuids;
    public MailAccount[] folders;
    public View footerView3;
    public int[] loaderIds;
    public String subtitleText;
    public MessageListController listController;
    public Cursor[] cursors;
    public boolean[] selectedFlags;
    public int savedPosition;
    public int totalCount;
    public LocalSearch localSearch;
    public LocalSearch localSearch2;
    public FolderOperations.FolderOperationListener folderType;
    public boolean isSelectionMode;
    public Set<Long> selectedIds;
    public Set<Integer> selectedPositions;
    public t4<String, CacheEntry> entryCache;
    public ActionModeCallback actionModeCallback;
    public long currentMessageId;
    public HashSet<String> pendingMessageIds;
    public MailAccount.FilterType filterType;
    public final CursorLoaderCallbacks loaderCallbacks2;

    public static class ItemKeys {
        public String first;
        public String second;
        public String third;
    }

    public enum BulkAction {
        MOVE,
        ARCHIVE
    }

    public static class ListRowHolder {
        public TextView subjectView;
        public ImageView avatarView;
        public ProgressBar progressBar;
        public View contentView;
        public View checkView;
        public View actionContainer;
        public TextView dateView;
        public Button actionButton;
        public boolean selected;
        public boolean expanded;
    }

    public class MessageViewHolder extends ConversationItemHolder {
        public ImageView replyIcon;
        public ImageView flagIcon;
        public TextView senderText;
        public View archiveClusterRow;
        public View badgeArea;
        public View actionRow;
        public ImageView forwardIcon;
        public ImageView soundIcon;
        public ImageView labelIcon;
        public ImageView answeredIcon;
        public ImageView deleteIcon;
        public ImageView archiveIcon;
        public ImageView clusterIcon;
        public ImageView errorIndicator;
        public TextView clusterCountText;
        public View clusterContainer;
        public ImageView avatarBadge;
        public ImageView clusterBadge;
        public View checkView;
        public ImageView badgeIcon;
        public ImageView checkIcon;
    }

    /**
     * Rebuilds the list's header and footer views and, in batch mode, the top and bottom toolbars
     * in rootLayout. Each view is removed before it is added, so calling this again does not
     * attach a view twice.
     */
    public void updateHeaderAndFooter() {
        if (listHeaderView != null) {
            listView.removeHeaderView(listHeaderView);
            needsRefresh = false;
        }
        if (listener != null && !batchMode) {
            List<View> messageViews = listener.getMessageViews();
            if (messageViews != null) {
                for (View view : messageViews) {
                    // Removing first keeps each message view in the header list only once, even
                    // when it is already attached.
                    listView.removeHeaderView(view);
                    listView.addHeaderView(view);
                }
            }
        }
        // In batch mode the header view is pinned to the top of rootLayout and the swipe layout is
        // placed below it, so the list never slides under the header.
        if (batchMode) {
            View batchView = createHeaderView(null);
            if (batchView.getParent() == null && rootLayout != null) {
                RelativeLayout.LayoutParams toolbarLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                toolbarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                rootLayout.addView(batchView, toolbarLayoutParams);
                ((RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams())
                        .addRule(RelativeLayout.BELOW, batchView.getId());
            }
            bindDetailsHeader();
            if (bottomBar == null) {
                bottomBar = new ItemSelector(appContext, "", Blue.getUMColors(appContext), R.drawable.ic_three_dots,
                        R.drawable.ic_reply_bottom_bar, R.drawable.ic_quick_reply, 0);
            }
            footerView3 = null;
            // The lookup runs only for a positive id. If it throws, accountRef keeps its previous
            // value.
            if (currentMessageId > 0L) {
                try {
                    accountRef = (FolderOperations.AccountRef) currentFolder.getRemoteStore().findMessage(currentMessageId);
                } catch (MessagingException exception) {
                    // ignored
                }
            }
            // The IMail footer is shown only when no recipient of the current message belongs to
            // an IMail user. One match is enough, so the loop stops there.
            boolean hasImailRecipient = false;
            if (accountRef != null && currentFolder != null) {
                List<String> recipients = UiUtils.getRecipients(accountRef, currentFolder);
                if (recipients != null) {
                    for (String email : recipients) {
                        Account2 account = AccountCache.getInstance().getAccountByEmail(email);
                        if (account != null && account.isImailUser()) {
                            hasImailRecipient = true;
                            break;
                        }
                    }
                }
            }

            if (Blue.isImailEnabled() && Blue.shouldIncludeIMailFooter() && !hasImailRecipient) {
                footerView3 = new IMailFooterView(Q0(), true, rootLayout);
                View moreResponsesButtonBottomMenu = footerView3.findViewById(R.id.imail_footer_menu);
                moreResponsesButtonBottomMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final View anchorView = MessageListFragment.getAnchorView(MessageListFragment.this);
                        if (anchorView != null) {
                            // Posted so the anchor's Y is read after the current click has been
                            // handled, not while it is still running.
                            anchorView.post(new Runnable() {
                                @Override
                                public void run() {
                                    MessageListFragment.getPanelController(MessageListFragment.this)
                                            .setAnchorY(MessageListFragment.getAnchorView(MessageListFragment.this).getY());
                                    MessageListFragment.getPanelController(MessageListFragment.this).show();
                                }
                            });
                        }
                    }
                });
            } else {
                footerView3 = bottomBar.getView();
            }

            // The footer gets a fixed id because the swipe layout's ABOVE rule points to it by id.
            // Without the id the rule would not place the list above the toolbar.
            if (footerView3.getParent() == null && rootLayout != null) {
                footerView3.setId(R.id.conversation_bottom_toolbar);
                RelativeLayout.LayoutParams toolbarLayoutParams2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                toolbarLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                rootLayout.removeView(footerView3);
                rootLayout.addView(footerView3, toolbarLayoutParams2);
                ((RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams())
                        .addRule(RelativeLayout.ABOVE, footerView3.getId());
            }
            onCancel2();

            if (listener != null && bottomBar != null) {
                View footerView = bottomBar.getView();
                // In split view the bottom bar stays hidden even in batch mode.
                if (footerView != null && listener.getSortType() == MessageList.ViewMode.SPLIT_VIEW) {
                    footerView.setVisibility(View.GONE);
                }
            }
        } else if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }

        refreshView();

        if (isSwipeSupported() && !batchMode) {
            // add the footer to the listview
            listView.removeFooterView(getFooterView(listView));
            listView.addFooterView(getFooterView(listView), null, false);
            if (hasManualAccount()) {
                setLoadingState(true);
            }
        }
    }

    public void moveMessages(List<MessageItem> messages, boolean onCluster) {
        performMoveAction(messages, onCluster, false);
    }

    public void restoreListState(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            listState2 = savedInstanceState.getParcelable("listState");
    }

    public void updateMessageItem(MessageReference messageReference) {
        // The item is opened only in conversation mode, and only when the cursor has more than
        // MIN_COLUMN_COUNT (48) columns. For example, a row with 48 columns is skipped.
        Cursor item = (Cursor) cursorAdapter.getItem(messageReference.position);
        if (item == null) {
            return;
        }
        if (conversationMode) {
            if (shouldShowConversations() && item.getColumnCount() > MIN_COLUMN_COUNT) {
                openCursorItem(item, null, null, false);
            }
        }
    }

    public void updateToolbarVisibility() {
        boolean result = false;
        // Actions are enabled only for a single account's drafts or sent folder, and only while
        // nothing is selected.
        if (singleAccountMode && currentFolder != null && currentFolder.isDraftOrSentFolder(folderName)
                && selectedIds.size() == 0) {
            result = true;
        }
        actionModeCallback.setActionsEnabled(result);

    }

    public Folder2 getMessage(MailAccount account, long messageId) {
        try {
            return account.getRemoteStore().getFolder(messageId);
        } catch (Exception e) {
            return null;
        }
    }

    public void clearSelectedFlags(boolean keepScrollPosition) {
        if (listener != null) {
            listener.closeSearch();
        }
        // Resets every expanded flag but keeps the array's length, which is the account count set
        // in initLoaders.
        if (expandedMessages != null) {
            for (int i = 0; i < expandedMessages.length; i++) {
                expandedMessages[i] = false;
            }
        }
    }

    /**
     * messages must hold at least one item, because the target account and, in batch or load-more
     * mode, the folder are both taken from the first message. The folder can stay null when no
     * single folder is loaded.
     */
    public void performMoveAction(List<MessageItem> messages, boolean archiveAction, boolean clusterImplied) {
        if (!validateMoveSelection(messages, BulkAction.MOVE)) {
            return;
        }
        Folder2 folder = null;
        // This branch reads listener without a null check, so listener must be set before it runs.
        if (batchMode || listener.isLoadingMore()) {
            folder = messages.get(0).getFolder();
        } else {
            if (isFooterLoaded) {
                FolderAdapter fr = createFolderView(accountFolderStore.name, accountFolderStore.account);
                if (fr != null) {
                    folder = fr.folder;
                }
            }
        }
        moveToFolder(1, (MailAccount) messages.get(0).getFolder().getAccount(), folder, messages, archiveAction,
                clusterImplied);

    }

    /**
     * Reads the two arrays that saveSelection writes under the same keys, so both keys must be
     * present. Ids and positions are added to the current sets, which are not cleared first.
     */
    public final void restoreSelection(Bundle savedInstanceState) {
        long[] selectedMessages = savedInstanceState.getLongArray("selectedMessages");
        int[] selectedMessagesIndex = savedInstanceState.getIntArray("selectedMessagesIndex");
        for (long i : selectedMessages) {
            selectedIds.add(i);
        }
        for (int i : selectedMessagesIndex) {
            selectedPositions.add(i);
        }
    }

    /**
     * Moving is allowed only outside batch mode, with a listener that is not filtered, not loading
     * more and has no folder loaded. Even then it is refused in the drafts and outbox folders and
     * in spam or trash.
     */
    public boolean isMoveAllowed() {
        boolean result = false;
        if (!batchMode && listener != null && !listener.isFiltered() && !listener.isLoadingMore()
                && !listener.isFolderLoaded()) {
            result = true;
        }
        if (result) {
            if (singleAccountMode && currentFolder != null && !StringUtils.isEmpty(folderName)
                    && (folderName.equals(currentFolder.getDraftsFolder())
                    || folderName.equals(currentFolder.getOutboxFolder()))) {
                return false;
            }
            if (folderType == FolderOperations.FolderOperationListener.SPAM
                    || folderType == FolderOperations.FolderOperationListener.TRASH) {
                return false;
            }
        }
        return result;
    }

    public void updateMenuState() {
        actionModeCallback.updateDeleteButton(!selectedIds.isEmpty());
        actionModeCallback.updateDeleteAllButton(this.getListAdapter().getCount() > 0);
    }

    public String getMessageName(MailAccount account, long messageId) {
        try {
            Folder2 message = getMessage(account, messageId);
            if (message != null) {
                return message.getName();
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Creates one loader per account uuid. loaderIds needs at least as many entries as
     * accountUuids. If it is shorter, the index exception stops the loop and no loaders start
     * after the missing index.
     */
    public void initLoaders() {
        String error;
        // Without accounts nothing can load. The error is reported with a stack trace and the list
        // stays empty.
        if (accountUuids == null) {
            Map<String, String> metadata = new HashMap<String, String>();
            error = "Tried to initialize loader in message list when I don't have any accounts to load. This method might have been called too soon. this might cause empty message list";
            metadata.put("description", error);
            Exception self = new Exception("Self thrown exception");
            Blue.notifyException(self, metadata);
            return;
        }
        hasHeader = true;
        G2 loaderManager = j1();
        int accountCount = accountUuids.length;

        // The per-account arrays are all sized to the account count. Each call replaces them and
        // drops any earlier cursors and flags.
        cursors = new Cursor[accountCount];
        selectedFlags = new boolean[accountCount];
        expandedMessages = new boolean[accountCount];
        checkedMessages = new boolean[accountCount];
        cursorIds = new Long[accountCount];
        lastSelectedId = (long) 0;
        try {
            for (int i = 0; i < accountCount; i++) {
                loaderManager.c(loaderIds[i],
                        null, loaderCallbacks2);

            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            error = "initLoader failed: " + ex.getMessage();
        }
    }

    public void selectNext() {
        if (listView == null) {
            return;
        }

        // With no selection, or in touch mode, moving starts from the first visible row.
        int currentPosition = listView.getSelectedItemPosition();

        if (currentPosition == ListView.INVALID_POSITION || listView.isInTouchMode()) {
            currentPosition = listView.getFirstVisiblePosition();
        }

        if (currentPosition < listView.getCount()) {
            listView.setSelection(currentPosition + 1);
        }
    }

    public void saveListState(Bundle savedInstanceState) {
        // A state restored but not yet applied takes priority over the list's live state, so it
        // survives a second save before the list is shown.
        if (listState2 != null) {
            savedInstanceState.putParcelable("listState", listState2);
        } else if (listView != null) {
            savedInstanceState.putParcelable("listState", listView.onSaveInstanceState());
        }
    }

    public void selectCurrentItem() {
        int selectedPosition = listView.getSelectedItemPosition();
        selectPosition(selectedPosition);
    }

    /**
     * Scans every adapter row and records whether the selection contains read rows, unread rows or
     * both. A selected row that qualifies for a bulk cluster action, while cluster execution is
     * on, clears both results and ends the scan.
     */
    public void updateSelectionActions() {
        boolean anyUnread = false;
        boolean anyRead = false;
        binder.mapPosition(0);
        int position = 0;
        int loop = cursorAdapter.getCount();
        while (position < loop) {
            Cursor cursor = (Cursor) cursorAdapter.getItem(position);
            long unique_id = cursor.getLong(idColumnIndex);
            if (selectedIds.contains(unique_id)) {
                if (shouldShowBulkAction(cursor) && Blue.isExecuteOnCluster()) {
                    anyUnread = false;
                    anyRead = false;
                    break;
                }
                long sortDate = getSortDate(cursor);
                // A row counts as read only when its row type is 1 and its sort date is 0. Every
                // other selected row counts as unread.
                boolean isRead = (getRowType(cursor) == 1 && sortDate == 0);
                if (isRead) {
                    anyRead = true;
                } else {
                    anyUnread = true;
                }
                // Both states found, nothing more to learn
                if (anyRead && anyUnread)
                    break;
            }
            position++;
        }
        actionModeCallback.updateReadState(anyUnread, anyRead);
    }

    /**
     * Returns null before the fragment has a context.
     */
    public final FolderAdapter createMessageQuery(String folderName, MailAccount account) {
        if (appContext == null) {
            return null;
        }
        return new FolderAdapter(appContext, folderName, account);
    }

    /**
     * Derives the fragment's state from localSearch. Only the search's first account uuid is used,
     * and singleAccountMode is always set to true here.
     */
    public final void initFromSearch() {
        try {
            localSearch2 = localSearch;
            lastSearchText = localSearch.getQuery();
            if (pendingMessageIds == null) {
                pendingMessageIds = new HashSet<String>();
            } else {
                pendingMessageIds.clear();
            }

            if (preferences == null) {
                preferences = BluePreferences.getPreferences(appContext);
            }
            singleAccountMode = true;
            currentFolder = preferences.getAccount(localSearch.getAccountUuids()[0]);
            // Falls back to the default account only when the uuid matched no account and at least
            // one account exists.
            if ((currentFolder == null) && (preferences.getAccounts().length > 0)) {
                currentFolder = InfraUtils.getDefaultAccount();
            }
            // isCompact is static, so this value is shared by every instance of the fragment.
            isCompact = currentFolder.isUnifiedAccount();
            isFooterLoaded = false;
            // A single folder is loaded only when the search names exactly one folder.
            if (singleAccountMode && localSearch.getFolderNames().size() == 1 && currentFolder != null) {
                isFooterLoaded = true;
                folderName = localSearch.getFolderNames().get(0);
                accountFolderStore = createMessageQuery(folderName, currentFolder);
            }
            isListLoaded = false;
            folderType = FolderOperations.FolderOperationListener.REGULAR;
            if (singleAccountMode && currentFolder != null) {
                // One uuid and one loader id keep accountUuids and loaderIds the same length, as
                // initLoaders requires. PeopleFragment uses loader id 2 and everything else uses
                // 1.
                accountUuids = new String[1];
                accountUuids[0] = currentFolder.getUuid();
            }
            if (isLocalSearch()) {
                if (listener != null) {
                    filterType = listener.getFilter();
                } else {
                    filterType = MailAccount.FilterType.SEARCH;
                }
            }

            if (currentFolder != null) {
                folders = new MailAccount[1];
                folders[0] = currentFolder;
                loaderIds = new int[1];
                loaderIds[0] = this instanceof PeopleFragment ? 2 : 1;
            }
        } catch (NullPointerException ex) {
            this.localSearch = new LocalSearch();
            refreshList();
        }
    }

    public void selectPrevious() {
        if (listView == null) {
            return;
        }

        int currentPosition = listView.getSelectedItemPosition();

        if (currentPosition == ListView.INVALID_POSITION || listView.isInTouchMode()) {
            currentPosition = listView.getFirstVisiblePosition();
        }

        if (currentPosition > 0) {
            listView.setSelection(currentPosition - 1);
        }
    }

    /**
     * Writes the ids and positions as two arrays under the keys that restoreSelection reads. The
     * order follows the sets' iteration order.
     */
    public final void saveSelection(Bundle outState) {
        long[] selectedMessages = new long[selectedIds.size()];
        int[] selectedMessagesIndex = new int[selectedPositions.size()];
        int i = 0;

        for (Long l : selectedIds) {
            selectedMessages[i++] = l;
        }
        i = 0;
        for (Integer l : selectedPositions) {
            selectedMessagesIndex[i++] = l;
        }

        outState.putLongArray("selectedMessages", selectedMessages);
        outState.putIntArray("selectedMessagesIndex", selectedMessagesIndex);
    }

    public void selectPosition(int listViewPosition) {
        // Converts a list-view position to an adapter position before toggling the row.
        int adapterPosition = toListPosition(listViewPosition);
        onCheckboxToggled(adapterPosition);
    }

    public void updateSelectionState() {
        boolean anyUnflagged = false;
        boolean anyFlagged = false;
        // Same scan as updateSelectionActions, but for the flagged state.
        binder.mapPosition(0);
        int position = 0;
        int loop = cursorAdapter.getCount();
        while (position < loop) {
            Cursor cursor = (Cursor) cursorAdapter.getItem(position);
            long unique_id = cursor.getLong(idColumnIndex);
            if (selectedIds.contains(unique_id)) {
                if (shouldShowBulkAction(cursor) && Blue.isExecuteOnCluster()) {
                    anyUnflagged = false;
                    anyFlagged = false;
                    break;
                }
                // A selected row counts as flagged only when column 9 equals 1.
                boolean isFlagged = (cursor.getInt(9) == 1);
                if (isFlagged) {
                    anyFlagged = true;
                } else {
                    anyUnflagged = true;
                }
                // Both states found, nothing more to learn
                if (anyFlagged && anyUnflagged)
                    break;
            }
            position++;
        }
        actionModeCallback.updateFlagState(anyUnflagged, anyFlagged);
    }

    /**
     * Builds the footer once and caches it. Later calls return the same view even if filterType
     * has changed since. Returns null while no inflater is available, and nothing is cached in
     * that case.
     */
    public View getFooterView(ViewGroup parent) {
        if (footerView2 == null) {
            if (inflater == null) {
                return null;
            }
            footerView2 = inflater.inflate(R.layout.message_list_item_footer, parent, false);
            footerView2.setId(R.id.message_list_item_footer);
            ListRowHolder holder = new ListRowHolder();
            holder.checkView = footerView2.findViewById(R.id.message_list_item_footer_btn);
            holder.subjectView = (TextView) footerView2.findViewById(R.id.main_text);
            holder.avatarView = (ImageView) footerView2.findViewById(R.id.main_img);
            holder.progressBar = (ProgressBar) footerView2.findViewById(R.id.message_list_item_footer_progress);
            holder.contentView = footerView2.findViewById(R.id.message_list_item_footer_bottom);
            holder.actionContainer = footerView2.findViewById(R.id.message_list_item_footer_load_more_btn);
            holder.dateView = (TextView) footerView2.findViewById(R.id.load_more_text);
            holder.actionButton = (Button) footerView2.findViewById(R.id.load_more_button);
            footerView2.setTag(holder);
            StringResolver resolver = StringResolver.getInstance();
            String translation = resolver.getString("status_no_more_messages",
                    R.string.status_no_more_messages);
            // The "no more messages" text follows the filter: the unread and flagged filters have
            // their own wording.
            if (filterType == MailAccount.FilterType.UNREAD) {
                translation = resolver.getString("status_no_more_messages_unread",
                        R.string.status_no_more_messages_unread);
            } else if (filterType == MailAccount.FilterType.FLAGGED) {
                translation = resolver.getString("status_no_more_messages_starred",
                        R.string.status_no_more_messages_starred);
            }
            holder.subjectView.setText(translation);

            SpannableStringBuilder strBuilder = new SpannableStringBuilder();

            // The explanation is added only when there is no manual account and the list is not
            // filtered. Otherwise the text is left empty.
            if (!hasManualAccount() && ((listener != null && !listener.isFiltered()) || listener == null)) {
                strBuilder.append(
                        resolver.getString("load_more_messages_explain", R.string.load_more_messages_explain));
                int spanEnd = strBuilder.length();
                strBuilder.setSpan(explainSpanStyle, 0, spanEnd, 0);
            }
            holder.dateView.setText(strBuilder);

            // Both the image view and its drawable are tinted, so the accent color shows whichever
            // of the two is drawn.
            if (footerView2.findViewById(R.id.load_more_image) != null) {
                ((ImageView) footerView2.findViewById(R.id.load_more_image))
                        .setColorFilter(p1().getColor(R.color.blue_main_color),
                                PorterDuff.Mode.SRC_ATOP);
                if (((ImageView) footerView2.findViewById(R.id.load_more_image)).getDrawable() != null) {
                    ((ImageView) footerView2.findViewById(R.id.load_more_image)).getDrawable().setColorFilter(
                            p1().getColor(R.color.blue_main_color), PorterDuff.Mode.SRC_ATOP);
                }
            }

            holder.actionButton
                    .setText(resolver.getString("load_more_messages_fmt", R.string.load_more_messages_fmt));
            // This listener acts only after checkView is made clickable. It starts out not
            // clickable.
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isClickable())
                        loadMore(MessageListFragment.this);
                }
            });
            holder.checkView.setClickable(false);
            // Pressing the button or its container turns auto-loading off before loading more.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAutoLoading(MessageListFragment.this, false);
                    loadMore(MessageListFragment.this);
                }
            };
            holder.actionContainer.setOnClickListener(listener);
            holder.actionButton.setOnClickListener(listener);
            int accentColor = ThemeSettings.getInstance().accentColor;
            holder.actionButton.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            // The progress bar is hidden for the DONE and LATER filters. It is also hidden for a
            // single Exchange account with any filter other than ALL.
            if (filterType == MailAccount.FilterType.DONE || filterType == MailAccount.FilterType.LATER) {
                holder.progressBar.setVisibility(View.GONE);
            } else if (singleAccountMode && currentFolder != null && currentFolder.isExchangeAccount()
                    && filterType != MailAccount.FilterType.ALL) {
                holder.progressBar.setVisibility(View.GONE);
            }
        }
        return footerView2;
    }

    public final void setClickListenerById(int id) {
        View view = contentView.findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    public final void refreshImailFooter() {
        // Only the IMail footer can be refreshed. The plain bottom-bar footer is left as it is.
        if (footerView3 instanceof IMailFooterView) {
            ((IMailFooterView) footerView3).refresh();
        }
    }

    public void showLoadingState() {
        setRefreshing(true);
    }
}
