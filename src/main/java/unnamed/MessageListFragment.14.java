package unnamed;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.airbnb.lottie.LottieAnimationView;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.base.model.BaseContact;
import com.belroria.blue.base.model.PredefinedTag;
import com.belroria.blue.base.model.Tag;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.systemmsg.views.SystemMsgView;
import com.belroria.blue.view.AppSwipeRefreshLayout;
import com.views.StatusBarView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ConfirmationDialog.ConfirmationListener, View.OnClickListener,
        StateListener {
    public static MessageReference activeMessage;
    public static int MIN_COLUMN_COUNT = 48;
    public int idColumnIndex;
    public MessageList.ConversationInfo cachedMessage;
    public String folderName;
    public MessageReference cachedReference;
    public String lastSearchText;
    public DisplayModeProvider listener;
    public boolean conversationMode;
    public View footerView;
    public boolean batchMode;
    public boolean singleAccount;
    public boolean isFooterLoaded;
    public ListView listView;
    public boolean syncAllAccounts;
    public AppSwipeRefreshLayout swipeRefreshLayout;
    public ItemBinder binder;
    public MessageCursorAdapter cursorAdapter;
    public ConversationAdapter accountLoader;
    public FolderOperations.AccountRef accountRef;
    public AbstractThread messageSource;
    public SystemMsgView systemMsgView;
    public ConversationItems adapter;
    public boolean isListLoaded;
    public View headerView;
    public ItemSelector bottomBar;
    public Context appContext;
    public boolean hasSelection;
    public BluePreferences preferences;
    public boolean isRestored;
    public Tag[] tags;
    public boolean isRefreshing;
    public View.OnClickListener clickListener;
    public View emptyView;
    public MessageListHelper listHelper;
    public FolderAdapter accountFolderStore;
    public FolderAdapter[] folderStores;
    public FrameLayout contentFrame;
    public LayoutInflater inflater;
    public MessagingController messageController;
    public StatusBarView statusBar;
    public MailAccount currentFolder;
    public String[] accountUuids;
    public ActionModeHelper actionModeHelper;
    public Set<String> selectedFolders;
    public MessageItem pendingArchiveMessage;
    public String typingToken;
    public boolean deferredReload;
    public boolean forceRefresh;
    public int scrollPosition;
    public boolean hasPendingLoad;
    public Future<?> loadTask;
    public LocalSearch localSearch;
    public FolderOperations.FolderType folderType;
    public int selectedCount;
    public int actionState;
    public Set<Long> selectedIds;
    public DateFormatter dateFormatter;
    public boolean confirmDelete;
    public final ThreadAdapterHelper loaderCallbacks;
    public boolean isTypingShown;
    public boolean headerAttached;
    public MailAccount.FilterType filterType;
    public final FilterChangeListener filterListener;

    public static class ItemKeys {
        public String first;
        public String second;
        public String third;

        public ItemKeys() {}
    }

    /**
     * Column 46 holds a JSON array whose elements are themselves JSON object strings, so each
     * element is read as a string and parsed again. A name that matches a predefined tag becomes
     * that tag; any other name becomes a custom tag with id 0 and its stored color. A null column
     * gives null, while "[]" gives an empty array.
     */
    public final Tag[] parseTags(Cursor cursor)  {
        String jsonString = cursor.getString(46);
        List<Tag> tags = null;
        if(jsonString != null) {
            try {
                JSONArray array = new JSONArray(jsonString);
                tags = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = new JSONObject(array.getString(i));
                    PredefinedTag predefinedTag = PredefinedTag.parse(object.optString("name"));
                    if (predefinedTag != null) {
                        Tag tag = new Tag((predefinedTag));
                        tags.add(tag);
                    } else {
                        Tag tag = new Tag(0, object.optString("name"), object.optString("color"));
                        tags.add(tag);
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        return tags != null ? tags.toArray(new Tag[]{}) : null;
    }

    public boolean isLocalSearch() {
        return localSearch != null && localSearch.isManualSearch();
    }

    /**
     * Deleting applies only in batch mode. Without the confirmation setting, the conversation is
     * archived directly.
     */
    public void requestDelete() {
        if(batchMode){
            if(Blue.showDeleteConfirm()){
                confirmDelete = true;
                showDialog3(2);
            } else {
                archiveConversation();
            }
        }
    }

    /**
     * This only ever turns the swipe spinner off. startRefresh turns it on directly.
     */
    public final void updateRefresh(boolean refreshing) {
        if(listener != null){
            listener.onRefreshingChanged(refreshing);
        }
        if(swipeRefreshLayout != null && !refreshing){
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    public void setFooterHidden(boolean hidden) {
        int visibility = hidden ? View.GONE : View.VISIBLE;
        if(footerView != null){
            footerView.setVisibility(visibility);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!headerAttached) {
            invalidateStatusBar();
        }
        // The deferred reload consumes forceRefresh, so the flag is cleared right after use.
        if (deferredReload) {
            deferredReload = false;
            resetAndLoad(localSearch, !conversationMode, forceRefresh);
            forceRefresh = false;
        }

        InAppMessage message = ActivityHolder.getInstance().getCurrentMessage();
        if (listView != null) {
            // The system message header must be rebuilt when it no longer matches the current message
            boolean invalidated = (systemMsgView == null && message != null) ||
                    (systemMsgView != null && message == null);
            int headerViewCount = listView.getHeaderViewsCount();
            if (!invalidated && headerViewCount > 0) {
                invalidated = true;
                for (int i = 0; i < headerViewCount; i++) {
                    Object obj = listView.getItemAtPosition(i);
                    if (obj instanceof InAppMessage) {
                        invalidated = false;
                        break;
                    }
                }
            }
            if (invalidated) {
                addSystemMsgHeader();
            }
        }
        updateMessageHeader();
        if (hasPendingLoad) {
            hasPendingLoad = false;
            performSync(false, true, false, true, true);
        }
        // This registration is matched by the unregister in onPause. Both must stay in these
        // lifecycle methods so the two calls keep pairing up.
        EventBus.getDefault().register(this);
    }


    /**
     * Only the first item is checked for a folder and account, and only its account decides
     * whether a move is allowed for the whole list. An empty list is rejected without a toast.
     */
    public final boolean validateMoveSelection(List<MessageItem> messages, BulkAction action)
    {
        if (messages.size() == 0)
        {
            return false;
        }

        boolean hasUnsynced = false;
        boolean isFirst = true;
        boolean hasSynced = false;

        for (MessageItem messageItem : messages)
        {
            if (isFirst)
            {
                if (messageItem == null || messageItem.getFolder() == null || messageItem.getFolder().getAccount() == null)
                {
                    return false;
                }

                MailAccount account = (MailAccount) messageItem.getFolder().getAccount();

                if (action == BulkAction.MOVE && ! messageController.isMoveCopyCapable(account))
                {
                    return false;
                }

                isFirst = false;
            }

            // Sync state matters only for MOVE; for ARCHIVE every item counts as synced.
            if (action == BulkAction.MOVE && !messageController.isMessageSynced(messageItem))
            {
                hasUnsynced = true;
                continue;
            }
            hasSynced = true;
        }

        // The selection is rejected only when every item is unsynced. A mixed selection passes.
        if (hasUnsynced && !hasSynced)
        {
            UiUtils.makeToast(getActivity(), StringResolver.getInstance().getString("move_copy_cannot_copy_unsynced_message",
                    R.string.move_copy_cannot_copy_unsynced_message), true).show();
            return false;
        }

        return true;
    }

    public enum BulkAction
    {
        MOVE,
        ARCHIVE
    }

    public final boolean validateDeleteSelection(List<MessageItem> messages)
    {
        if (messages.size() == 0)
        {
            return false;
        }

        boolean hasUnsynced = false;
        boolean hasSynced = false;

        for (MessageItem messageItem : messages)
        {
            if (!messageController.isMessageSynced(messageItem))
            {
                hasUnsynced = true;
                continue;
            }
            hasSynced = true;
        }

        // As with moves, the toast and rejection happen only when no selected message is synced; a
        // mixed selection passes.
        if (hasUnsynced && !hasSynced)
        {
            UiUtils.makeToast(getActivity(), StringResolver.getInstance().getString("cannot_delete_unsynced_message",
                    R.string.cannot_delete_unsynced_message), true).show();
            return false;
        }

        return true;
    }

    public final MailAccount getFolderFromCursor(Cursor cursor){
        String accountUuid = cursor.getString(16);
        return preferences.getAccountByUuid(accountUuid);
    }

    /**
     * The cached info is returned only when the reference matches and the info is present.
     * Otherwise it is rebuilt from the adapter row. A position of -1 means the message is not in
     * the list.
     */
    public MessageList.ConversationInfo getMessageInfo(MessageReference message) {
        MessageList.ConversationInfo info = null;
        if (message == null) {
            return null;
        }
        if (cachedReference != null && message.equals(cachedReference)) {
            if (cachedMessage != null) {
                return cachedMessage;
            }
        }
        int cursorPosition = getMessagePosition(message);
        if (cursorPosition == -1) {
            return null;
        }
        Cursor cursor = (cursorAdapter != null ? (Cursor) cursorAdapter.getItem(cursorPosition) : null);
        if (cursor == null) {
            return null;
        }
        try {
            info = createMessageInfo(cursor, cursor.getString(17));
        } catch (Exception e) {
            Map<String, String> map = new HashMap<>();
            map.put("description", "Failed reading cursor data");
            Blue.notifyException(e, map);
        }
        return info;
    }

    public boolean isLoaded() {
        return isRefreshing;
    }

    public void notifyItemAction(MailAccount account, MessageItem item, HttpMessage message, Object other) {
        if (adapter != null) {
            adapter.dispatchAttachmentEvent(account, item,message, other);
        }
    }

    /**
     * In conversation mode the count is in messages, not rows. Each selected row adds its thread
     * size from column 48, or 1 when that size is 0 or 1. For example, selected threads of sizes 3
     * and 0 give 3 + 1 = 4.
     */
    public final void updateSelectionCounts() {
        if (conversationMode && shouldShowConversations()) {
            selectedCount = 0;
            int selectedThreads = 0;
            actionState = 0;
            binder.mapPosition(0);
            int totalMessageCount = cursorAdapter.getCount();
            for (int i = 0; i < totalMessageCount; i++) {
                Cursor cursor = (Cursor) cursorAdapter.getItem(i);
                long id = cursor.getLong(idColumnIndex);
                // Reading column 48 needs at least 49 columns, so rows from narrower cursors are
                // skipped and contribute nothing.
                if ((selectedIds.contains(id)) && (cursor.getColumnCount() > MIN_COLUMN_COUNT)) {
                    int threadCount = cursor.getInt(48);
                    selectedThreads += (threadCount > 1 ? threadCount : 1);
                    long syncTimestamp = cursor.getLong(15);
                    // actionState counts selected rows whose column 15 holds -1.
                    if (syncTimestamp == -1) {
                        ++actionState;
                    }
                }
            }
            selectedCount = selectedThreads;
        } else {
            selectedCount = selectedIds.size();
        }
    }

    public final void updateReadIcon(ImageView readStatusIcon) {
        if (readStatusIcon != null) {
            int iconResource = R.drawable.unread_unselected;
            if (adapter != null) {
                for (ConversationMessageItem messageItem : adapter.getItems()) {
                    if (!messageItem.isRead()) {
                        iconResource = R.drawable.unread_selected;
                        break;
                    }
                }
            }
            UiUtils.setTintedIcon((ImageView) readStatusIcon, iconResource, currentFolder.getChipColor());
        }
    }

    /**
     * Starting the activity through the parent fragment, when there is one, delivers the result to
     * that parent.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Fragment parent = getParentFragment();
        if (parent != null) {
            parent.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * A dirty list with a running load has its task cancelled and the folder reloaded from
     * position 0. Failures are ignored so that pausing always completes.
     */
    @Override
    public void onPause() {
        if (isDirty()) {
            if (loadTask != null) {
                try {
                    loadTask.cancel(true);
                    loaderCallbacks.loadFolder(currentFolder, accountFolderStore.path, 0, null);
                } catch (Exception e) {
                }
            }
        }
        // Clearing this makes the next onResume invalidate the status bar again.
        headerAttached = false;
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * For the unified inbox, the account is taken from the first entry of the selection set, so
     * the set's iteration order decides which entry that is. With no sub-selections, the message
     * item's account is used.
     */
    public MailAccount getFolderFor(ConversationSelection selection) {
        MailAccount folder;
        if (singleAccount) {
            folder = currentFolder;
        } else {
            String accountUuid = selection.getAccountUuid();
            if ("unified_inbox".equals(accountUuid)) {
                Set<ConversationSelection> set = selection.getSelections();
                if (set != null && set.size() > 0) {
                    Iterator<ConversationSelection> iterator = set.iterator();
                    if (iterator.hasNext()){
                        accountUuid = iterator.next().getAccountUuid();
                    }
                } else {
                    accountUuid = selection.getMessageItem().getAccountUuid();
                }
            }
            folder = BluePreferences.getInstance(appContext).getAccountByUuid(accountUuid);
        }
        return folder;
    }

    public AbstractThread getReplyRecipient() {
        return messageSource;
    }

    public boolean isBatchOrOutbox() {
        return (batchMode || isOutboxOrRemote());
    }

    /**
     * Multi-account lists report no folder.
     */
    public void notifyListenerFolder(){
        if(listener == null){
            return;
        }
        if(!singleAccount){
            this.listener.onFolderSelected(null);
        } else {
            this.listener.onFolderSelected(currentFolder);
        }
    }

    /**
     * Cursor columns: 16 is the account uuid, 17 the folder name, 1 the uid and 40 the timestamp.
     * Column 13, the local id, is read only for Exchange accounts.
     */
    public MessageReference buildMessageReference(Cursor cursor, int position) {
        MessageReference ref = null;
        if (cursor != null) {
            ref = new MessageReference();
            ref.accountUuid = cursor.getString(16);
            ref.folderName = cursor.getString(17);
            ref.uid = cursor.getString(1);
            int flags = getRowType(cursor);
            ref.flagged =  flags > 0;
            ref.sortDate =  getSortDate(cursor);
            ref.timestamp = cursor.getLong(40);
            ref.position = position;
            MailAccount account = currentFolder;
            // In multi-account lists each row resolves its own account. An empty uuid falls back
            // to the current account.
            if (!singleAccount && !StringHelper.isEmpty(ref.accountUuid)) {
                account = preferences.getAccountByUuid(ref.accountUuid);
            }
            if (account != null && account.isExchangeAccount()) {
                ref.setLocalId(cursor.getLong(13));
            }
        }
        return ref;
    }

    public void setRefreshScope(MailAccount.FilterType type) {
        this.filterType = type;
    }

    /**
     * Only the first address of the account ref is consulted.
     */
    public boolean hasActiveSync() {
        Address addr = null;
        Address[] addresses = accountRef.getAddresses();
        if (addresses != null && addresses.length > 0) {
            addr = accountRef.getAddresses()[0];
            if (addr != null) {
                Account2 account = AccountCache.getInstance().getAccountByEmail(addr.getEmail());
                if (account != null) {
                    return account.isSyncing();
                }
            }
        }
        return false;
    }

    public MessageReference getCurrentReference() {
        return activeMessage;
    }

    /**
     * Returns "" when there is no current account or no typing entry for the uuid. The text is
     * "typing" alone when the contact has no name.
     */
    public final String getTypingText(String accountUuid) {
        String str = "";
        if(currentFolder != null) {
            TypingTracker tracker = TypingTracker.getInstance(currentFolder.getUuid());
            String text = "typing";
            if (tracker.getEntry(accountUuid) != null) {
                String email = tracker.getEntry(accountUuid).getKey();
                AddressContacts instance = AddressContacts.getInstance(currentFolder.getUuid());
                BaseContact contact = instance.getContact(email);
                if (contact != null && !StringHelper.isEmpty(contact.getName())) {
                    text = contact.getName() + " typing";
                }
                return text;
            }
        }
        return str;
    }

    public boolean isOutboxOrRemote() {
        return (folderType != null && folderType == FolderOperations.FolderType.OUTBOX) || InfraUtils.isInfraFolder(currentFolder, folderName);
    }

    public void refreshAdapters() {
        if(cursorAdapter != null) {
            cursorAdapter.notifyDataSetChanged();
        }
        if(accountLoader != null) {
            accountLoader.notifyDataSetChanged();
        }
    }

    public void startRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        refreshFromNetwork(true);
    }

    /**
     * 10000 means complete, and is also shown when no progress is tracked. The division happens
     * before the multiplication, so for a total of 3 and progress of 2 the result is 10000 / 3 * 2
     * = 6666. A total above 10000 always yields 0.
     */
    public final void updateProgress() {
        // Progress is scaled to the range 0..10000
        int position = 10000;
        if(accountFolderStore != null  && accountFolderStore.showProgress &&
                loaderCallbacks.getTotal() > 0){
            int divisor = loaderCallbacks.getTotal();
            if(divisor != 0){
                int result = 10000 / divisor * loaderCallbacks.getProgress();
                // A progress value larger than the total would exceed the scale, so the position
                // stays at 10000.
                if(result <= 10000){
                    position = result;
                }
            }
        }
        listener.setListPosition(position);

    }

    public void refreshFolder(boolean deepRefresh, boolean waitForLatest, boolean latestOnly) {
        performSync(deepRefresh, waitForLatest, latestOnly, false, false);
    }

    public Adapter getListAdapter() {
        return cursorAdapter;
    }

    public final View createTypingView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.typing_element_lyt, null, false);
        LottieAnimationView lottieAnimationView = (LottieAnimationView) layout.findViewById(R.id.lottie_animation);
        ThemeSettings instance = ThemeSettings.getInstance();

        // The asset folder must match the chosen animation theme, or its images will not resolve.
        if(instance.darkMode){
            lottieAnimationView.setAnimation(R.raw.typing_dark);
            lottieAnimationView.setImageAssetsFolder("lottie/typing/dark/");
        } else {
            lottieAnimationView.setAnimation(R.raw.typing_light);
            lottieAnimationView.setImageAssetsFolder("lottie/typing/light/");

        }
        ImageView img = (ImageView) layout.findViewById(R.id.contact_avatar);
        loadFolderAvatar(img, currentFolder);
        return layout;
    }

    public void deleteMessage(MessageItem item) {
        if (item != null) {
            deleteMessages(Collections.singletonList(item));
        }
    }

    public void invalidateStatusBar() {
        if(statusBar != null){
            statusBar.invalidate();
            headerAttached = true;
        }
    }

    public final void updateTitle() {
        FragmentActivity activity = getActivity();
        // Outside a folder view, the title is the last search text or the generic search-results
        // label.
        if (!isLocalSearch() && isFooterLoaded && activity != null) {
            String titleText = FolderAdapter.buildFolderTitle(activity, currentFolder, folderName);
            listener.setTitleText(titleText);
        } else {
            if (lastSearchText != null) {
                listener.setTitleText(lastSearchText);
            } else {
                listener.setTitleText(StringResolver.getInstance().getString("search_results", R.string.search_results));
            }
        }
        // The stored sort mode is used only when it is positive and either the folder footer is
        // loaded or a search text exists; otherwise mode 0 is set.
        if (scrollPosition <= 0) {
            this.listener.setSortMode(0);
        } else {
            if (isFooterLoaded || lastSearchText != null) {
                this.listener.setSortMode(scrollPosition);
            } else {
                this.listener.setSortMode(0);
            }
        }
    }

    @Override
    public void updateReplyBar() {
        if(bottomBar == null){
            return;
        }

        String text =null;
        StringResolver instance = StringResolver.getInstance();

        boolean replyAll = Blue.isDefaultReplyToAll();
        if(messageSource != null){
            // Reply-all applies only to a single-address source; otherwise it is forced off.
            replyAll = messageSource.isSingleAddress() ? replyAll : false;
            if(replyAll){
                if(!StringHelper.isEmpty(messageSource.getDisplayName())  && messageSource.isGroup() && Blue.isGroupsFeatureEnabled() && Blue.isShowGroups()) {
                    text = instance.getFormattedString("toolbar_reply_name",
                            R.string.toolbar_reply_name, messageSource.getDisplayName());
                }
            } else {
                if ((messageSource.isSingleAddress() || StringHelper.isEmpty(messageSource.getDisplayName()))) {
                    if (accountRef != null) {
                        Address[] addresses = accountRef.getAddresses();
                        if (addresses != null && addresses.length > 0) {
                            text = instance.getFormattedString("toolbar_reply_name",
                                    R.string.toolbar_reply_name, SettingsStore3.getFormatter(appContext)
                                            .format(SettingsStore3.FormatStyle.EMAIL_VIEW,
                                                    currentFolder, (messageSource.isSingleAddress() ? 0L : messageSource.getId()), null, addresses[0], false));
                        }
                    }
                } else {
                    text = instance.getFormattedString("toolbar_reply_name", R.string.toolbar_reply_name, messageSource.getDisplayName());
                }
            }
        }

        if(text == null){
            text = replyAll ? instance.getString("toolbar_reply_all", R.string.toolbar_reply_all) :
                    instance.getString("toolbar_reply", R.string.toolbar_reply);
        }
        bottomBar.setLabel(text);
        // The icon follows the global reply-all default, not the per-source value computed above.
        bottomBar.setIcon(Blue.isDefaultReplyToAll() ? R.drawable.ic_reply_bottom_bar :
                R.drawable.ic_reply_single_bottom_bar);

        // The reply mode is fixed when the bar is bound, but the account ref and source are read
        // again at click time.
        final boolean finalReplyAll = replyAll;

        bottomBar.setPrimaryAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getAccountRef(MessageListFragment.this) == null){
                    return;
                }
                if(finalReplyAll){
                    String addressText = null;
                    if(getMessageSource(MessageListFragment.this) != null && getMessageSource(MessageListFragment.this).getAddresses() != null){
                        addressText = AddressUtil.formatAddresses(getMessageSource(MessageListFragment.this).getAddresses());
                    }
                    listener.updateMessageFolder(getAccountRef(MessageListFragment.this), addressText);
                } else {
                    listener.onMessageChanged(getAccountRef(MessageListFragment.this));
                }
            }
        });

        bottomBar.setMoreAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getItemSelector(MessageListFragment.this) == null){
                    return;
                }
                View view = getItemSelector(MessageListFragment.this).getView();
                if(view != null){
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            getFooterModel(MessageListFragment.this).setPosition(view.getY());
                            getFooterModel(MessageListFragment.this).refresh();
                        }
                    });

                }
            }
        });

        bottomBar.setDismissAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getAccountRef(MessageListFragment.this) == null){
                    return;
                }
                listener.onMessageAdded2(getAccountRef(MessageListFragment.this));
            }
        });
    }

    /**
     * When there is no active notice, nothing is synced, and the refresh indicator is cleared so
     * it does not spin forever.
     */
    public void performSync(boolean deepRefresh, boolean waitForLatest, boolean latestOnly, boolean manual, boolean forceRefresh) {
        if(AppState2.notice == null || !AppState2.notice.isActive()) {
            updateRefresh(false);
            return;
        }
        if(isFlagged() && (isPendingRefresh() || batchMode)){
            String folderName = this.folderName;
            // A batch-mode sync with no folder name falls back to the account's default folder.
            if(StringHelper.isEmpty(folderName) && batchMode){
                if (currentFolder != null) {
                    folderName = currentFolder.getDefaultFolderName();
                }
            }
            if(currentFolder != null) {
                // Manual-fetch accounts are synced only by an explicit user request.
                if(currentFolder.getFetchMode() == MailAccount.FetchMode.MANUAL && manual == false) {
                    updateRefresh(false);
                    return;
                }
                // The inbox and auto folders are not synced here. The filter is reset to ALL, and
                // a stale CHECKING_MAIL status is rolled back. If the previous status is still
                // CHECKING_MAIL, it is set to SUCCESS so the status bar does not remain in the
                // checking state.
                if(currentFolder.getInboxFolderName().equals(folderName) || currentFolder.getAutoFolderName().equals(folderName)) {
                    applyFilter(8, true, MailAccount.FilterType.ALL);
                    if(currentFolder.getStatusBarEvent() == MailAccount.StatusBarEvent.CHECKING_MAIL){
                        currentFolder.restorePreviousStatusBarEvent();
                        if(currentFolder.getStatusBarEvent() == MailAccount.StatusBarEvent.CHECKING_MAIL){
                            currentFolder.setStatusBarEvent(MailAccount.StatusBarEvent.SUCCESS);
                        }
                        invalidateStatusBar();
                    }
                    return;
                } else {
                    currentFolder.setStatusBarEvent(MailAccount.StatusBarEvent.CHECKING_MAIL);
                    invalidateStatusBar();
                }
            }
            Long timestamp = getSyncTimestamp();
            // A zero timestamp is replaced by the folder's last check time. If none was recorded,
            // it becomes 1, so a nonzero value is always passed on.
            if(timestamp.longValue() == 0L && Blue.isNoOfflineSyncLimit(currentFolder, folderName)){
                timestamp = (Long) currentFolder.getLastCheckedTimes().get(folderName);
                if(timestamp == null || timestamp.longValue() == 0L){
                    timestamp = 1L;
                }
            }
            if(currentFolder != null) {
                if (latestOnly) {
                    messageController.synchronizeLatest(currentFolder, folderName, loaderCallbacks, null, timestamp);
                } else if (deepRefresh) {
                    messageController.synchronizeFolderDeep(currentFolder, folderName, loaderCallbacks, null, false, waitForLatest,
                            timestamp);
                } else {
                    messageController.synchronizeFolder(currentFolder, folderName, loaderCallbacks, null, false, waitForLatest,
                            timestamp, forceRefresh);
                }
            }
        } else {
            // The multi-account path has no latest-only mode, so that request does nothing here.
            if(latestOnly) {
                return;
            }
            List<MailAccount> accountsToSync = new ArrayList<>();
            long timestamp = 0, loadMoreTimestamp = 0;
            String key = null;
            boolean missingKeys = false;
            if (accountUuids != null) {
                for (String uuid : accountUuids) {
                    MailAccount account = preferences.getAccountByUuid(uuid);
                    if (account != null) {
                        if(folderType != null && folderType == FolderOperations.FolderType.OUTBOX){
                            if(account.getStatusBarEvent() == MailAccount.StatusBarEvent.CHECKING_MAIL){
                                account.restorePreviousStatusBarEvent();
                                if(account.getStatusBarEvent() == MailAccount.StatusBarEvent.CHECKING_MAIL){
                                    account.setStatusBarEvent(MailAccount.StatusBarEvent.SUCCESS);
                                }
                                invalidateStatusBar();
                            }
                        } else if(account.getFetchMode() == MailAccount.FetchMode.MANUAL && manual == false) {
                            missingKeys = true;
                        } else {
                            accountsToSync.add(account);
                            account.setStatusBarEvent(MailAccount.StatusBarEvent.CHECKING_MAIL);
                            key = UiUtils.getFolderKey(account, folderType);
                            Long checkedTime = (Long) account.getLastCheckedTimes().get(key);
                            // Across all synced accounts, the newest last check time and the
                            // newest load-more time are kept.
                            if (checkedTime != null && checkedTime > timestamp) {
                                timestamp = checkedTime;
                            }
                            Long loadMoreTime = (Long) account.getLoadMoreDateMap().get(key);
                            if (loadMoreTime != null && loadMoreTime > loadMoreTimestamp) {
                                loadMoreTimestamp = loadMoreTime;
                            }
                        }
                    }
                }
            }
            // Outbox accounts only have their CHECKING_MAIL status rolled back above; no mail
            // check is started for them.
            if(folderType != null && folderType == FolderOperations.FolderType.OUTBOX){
                return;
            }
            // Every synced account is then given those newest times. For example, last checks of
            // 100 and 250 leave both accounts at 250.
            if (timestamp > 0 || loadMoreTimestamp > 0) {
                for (MailAccount account : accountsToSync) {
                    key = UiUtils.getFolderKey(account, folderType);
                    if (timestamp > 0) {
                        account.getLastCheckedTimes().put(key, timestamp);
                    }
                    if (loadMoreTimestamp > 0) {
                        account.getLoadMoreDateMap().put(key, loadMoreTimestamp);
                    }
                }
            }
            invalidateStatusBar();
            if(messageController != null && accountsToSync.size() > 0) {
                if (syncAllAccounts && ! missingKeys) {
                    messageController.checkMail(appContext, null, true, true, loaderCallbacks, waitForLatest, deepRefresh,
                            false, false, false,
                            timestamp, folderType);
                } else {
                    messageController.checkMail(appContext, accountsToSync, true, true, loaderCallbacks, waitForLatest, deepRefresh,
                            false, false, false,
                             timestamp, folderType);
                }
            } else {
                updateRefresh(false);
            }
        }
    }

    public MailAccount.FilterType getFolderType() {
        return filterType;
    }
}
