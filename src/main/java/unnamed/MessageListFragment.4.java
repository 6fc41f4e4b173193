package unnamed;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.base.model.Tag;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.systemmsg.views.SystemMsgView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import org.json.JSONArray;

public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ConfirmationDialog.ConfirmationListener, View.OnClickListener,
        StateListener {

    /**
     * Static, so it is shared by every instance of this fragment. restoreState overwrites it.
     */
    public static MessageReference activeMessage;
    public static int MIN_COLUMN_COUNT = 48;
    public List<FooterModel.ActionItem> folderItems;
    public CharacterStyle primaryColorSpan;
    public CharacterStyle blackColorSpan;
    public Long lastSelectedId;
    public CharacterStyle explainSpanStyle;
    public int idColumnIndex;
    public CharacterStyle accentColorSpan;
    public CharacterStyle flaggedSpan;
    public String folderName;
    public MessageReference currentMessageReference;
    public CharacterStyle boldStyle;
    public CharacterStyle highlightSpan;
    public int highlightColor;
    public int accentColor;
    public int headerHeight;
    public DisplayModeProvider listener;
    public int listWidth;
    public boolean conversationMode;
    public boolean batchMode;
    public boolean isLocalSearch;
    public ListView listView;
    public Parcelable listState;
    public boolean hasMoreMessages;
    public ItemBinder binder;
    public t5 cursorAdapter;
    public MessageStore.StoredMessage accountRef;
    public SystemMsgView systemMsgView;
    public ConversationItems adapter;
    public boolean dirty;
    public Context appContext;
    public SlidingUpPanelLayout slidingPanel;
    public boolean hasMoreItems;
    public Tag[] tags;
    public boolean awaitingResult;
    public boolean hasSelection;
    public View.OnClickListener footerClickListener;
    public View footerView;
    public LinearLayout bottomLayout;
    public FolderAdapter currentFolder;
    public FrameLayout contentFrame;
    public LayoutInflater inflater;
    public FooterModel resourceProvider;
    public MessagingController messageController;
    public MailAccount account;
    public String[] accountUuids;
    public MailAccount[] accounts;
    public v6 actionMode;
    public int[] loaderIds;
    public MenuItem actionMenuItem;
    public Cursor[] cursors;
    public boolean[] selectedFlags;
    public Boolean selectionModeOverride;
    public int scrollPosition;
    public boolean loadingFinished;
    public boolean remoteSearchPerformed;
    public Future<?> loadFuture;
    public LocalSearch localSearch;
    public final MessageHandler uiHandler;
    public Set<Long> selectedIds;
    public t4<String, CachedItemViews> itemCache;
    public boolean ignoreExecutionSettings;
    public ActionModeCallback actionModeCallback;
    public boolean initialLoadDone;
    public MailAccount.FilterType filterType;
    public final FilterItemClickListener itemClickListener;
    public final LoaderCallbacks loaderCallbacks;

    /**
     * Translate and summarize are hidden in this menu. Returning false reports the click as not
     * consumed.
     */
    public final void showGemMenu(View anchor) {
        PopupMenu popup = new PopupMenu(getContext(), anchor);
        popup.getMenuInflater().inflate(R.menu.gem_options, popup.getMenu());
        popup.getMenu().findItem(R.id.gem_translate).setVisible(false);
        popup.getMenu().findItem(R.id.gem_summarize).setVisible(false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleMenuItemClick(item);
                return false;
            }
        });
        popup.show();
    }

    /**
     * Acts only in split view, and only for the message stored in the static activeMessage.
     */
    public final void openReferencedMessage(MessageIdentifier item) {
        if (listener.getSortType() == MessageList.ViewMode.SPLIT_VIEW && item != null && item.equals(activeMessage)) {
            listener.setButtonsVisible(true, false);
        }
    }

    /**
     * Old children are removed before rebuilding so repeated calls do not stack views.
     * slidingPanel and bottomLayout must already exist.
     */
    public View createContentView() {
        FrameLayout frame = contentFrame;
        if (frame != null && frame.getChildCount() > 0) {
            contentFrame.removeAllViews();
        }
        contentFrame = new FrameLayout(getActivity());
        contentFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (slidingPanel.getChildCount() > 0) {
            slidingPanel.removeAllViews();
        }
        if (bottomLayout.getChildCount() > 0) {
            bottomLayout.removeAllViews();
        }
        if (listener.getSortType() == MessageList.ViewMode.SPLIT_VIEW) {
            setupSplitViewLayout();
        } else {
            setupListLayout();
        }
        return contentFrame;
    }

    public boolean isThreaded() {
        return batchMode;
    }

    /**
     * The keyboard is hidden before summarizing. Nothing is requested when no message is focused.
     */
    public final void summarizeConversation() {
        AnalyticsLogger.logPremiumGemClicked("conversation_view", "summarize", "gem_summarize");

        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            im.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        if (accountRef != null) {
            summarizeThread("", "conversation_view");
        }
    }

    /**
     * The action mode is created only once per non-empty selection. Counts and title are refreshed
     * on every call while something is selected.
     */
    public final void updateActionMode() {
        if (selectedIds.size() == 0) {
            if (actionMode != null) {
                actionMode.c();
            }
        } else {
            if (actionMode == null) {
                actionMode = ((AppCompatActivity) getActivity()).r2(actionModeCallback);
                showActionMode();
            }
            updateSelectionCounts();
            updateActionBarTitle();
        }
    }

    /**
     * A list row is either a ConversationMessageItem wrapping a cursor or a raw cursor. A negative
     * position means the message is not in the list.
     */
    public void openMessageIfVisible(MessageReference messageRef) {
        if (messageRef != null && listView != null) {
            int listPosition = getListPosition(getReferencePosition(messageRef));
            if (listPosition < 0) {
                return;
            }
            Object listItem = listView.getItemAtPosition(listPosition);
            Cursor cursor;
            if (listItem instanceof ConversationMessageItem) {
                cursor = ((ConversationMessageItem) listItem).getCursor();
            } else {
                cursor = (Cursor) listItem;
            }

            // Cursors with MIN_COLUMN_COUNT (48) columns or fewer are never opened.
            if (cursor != null && cursor.getCount() != 0 && conversationMode && shouldShowConversations()
                    && cursor.getColumnCount() > MIN_COLUMN_COUNT) {
                openConversation(cursor, null, null);
            }
        }
    }

    public final void highlightMessage(MessageItem messageItem) {
        if (messageItem != null) {
            openReferencedMessage(MessageReference.fromMessage(messageItem));
        }
    }

    public AdapterView.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void initSpans() {
        ThemeSettings theme = ThemeSettings.getInstance();
        // Dark theme gets white primary text, light theme black. blackColorSpan is black in both.
        primaryColorSpan = theme.darkTheme ? new ForegroundColorSpan(0xffffffff) :
                new ForegroundColorSpan(0xff000000);
        blackColorSpan = new ForegroundColorSpan(0xff000000);
        explainSpanStyle = theme.darkTheme ? new ForegroundColorSpan(getResources().getColor(R.color.white)) :
                new ForegroundColorSpan(Color.DKGRAY);
        accentColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue_main_color));
        // The true argument makes the 13 a dip value rather than pixels.
        flaggedSpan = new AbsoluteSizeSpan(13, true);
        boldStyle = new StyleSpan(Typeface.BOLD); // Span to make text bold
        highlightSpan = new StyleSpan(Typeface.NORMAL); // Span to set text normal (not bold/italic)
        highlightColor = getResources().getColor(android.R.color.transparent);
        accentColor = getResources().getColor(R.color.grey);

        headerHeight = ThemeSettings.getInstance().headerHeight;
        listWidth = ThemeSettings.getInstance().listWidth;
    }

    public boolean hasMoreMessages() {
        return hasMoreMessages;
    }

    /**
     * Sends at most 10 messages as a JSON array in walk order. Example: 25 items with
     * NEWEST_ON_TOP visit indexes 9 down to 0; otherwise they visit 15 up to 24. An empty list
     * still sends an empty array.
     */
    public final void summarizeConversations() {
        ConversationItems adapter = this.adapter;
        if (adapter != null) {
            List<ConversationMessageItem> items = adapter.getItems();
            if (items != null) {
                int total = items.size();
                int numRecords = Math.min(total, 10);
                new CountDownLatch(numRecords);
                // Keyed by walk step 0..numRecords-1 so the second loop can emit lines in the same
                // order they were built.
                Map<Integer, String> summaries = new ConcurrentHashMap<>();
                int idx;
                int direction;
                // Walk the newest messages in chronological order
                if (Blue.getConversationSort() == MessageList.SortOrder.NEWEST_ON_TOP) {
                    direction = 0;
                    idx = numRecords - 1;
                } else {
                    direction = 1;
                    idx = total - numRecords;
                }

                boolean isFirst = true;
                for (int i = 0; i < numRecords; i++) {
                    ConversationMessageItem mail = items.get(idx);
                    mail.getFromAddress();
                    mail.getCursor().getString(1);
                    // Each visited item needs at least one To recipient, or the index access
                    // throws.
                    MessageSender sender = mail.getToRecipients()[0];
                    // Only the first line is built with isFirst true.
                    summaries.put(i, buildSummaryLine(mail.getSummary(), sender, isFirst));
                    if (direction != 0)
                        idx++;
                    else
                        idx--;
                    isFirst = false;
                }
                GemAssistDialog dialog = new GemAssistDialog();
                JSONArray maildata = new JSONArray();
                for (int i = 0; i < numRecords; i++) {
                    maildata.put(summaries.get(i));
                }
                GemData.RequestBuilder builder2 = new GemData.RequestBuilder();
                builder2.setAccountUuid(accountRef.getUuid());
                builder2.setDataJson(maildata.toString());
                builder2.setNodeName("conv_summarize");
                builder2.setScreenName("conversation_view");
                GemData data2 = builder2.build();
                Bundle args = new Bundle();
                args.putSerializable("gem_node", GemAssistDialog.NodeType.SUMMARIZE);
                args.putSerializable("gem_data", data2);
                dialog.Y2(args);
                FragmentActivity activity = getActivity();
                // The dialog is shown only when hosted by MessageList; otherwise it is built but
                // never displayed.
                if (activity != null && activity instanceof MessageList) {
                    dialog.A3(((MessageList) activity).Z1(), "myapp:tag");
                }
            }
        }
    }

    public void startLoader() {
        restartLoader(false);
    }

    public void reloadIfOpen() {
        if (listView != null && cursorAdapter != null) {
            Cursor cursor = cursorAdapter.b();
            if (cursor != null && !cursor.isClosed()) {
                refreshView();
            }
        }
    }

    public final void highlightMessages(List<MessageItem> messages) {
        if (listener.getSortType() == MessageList.ViewMode.SPLIT_VIEW) {
            for (MessageItem msg : messages) {
                highlightMessage(msg);
            }
        }
    }

    /**
     * 170dp while loading more or filtered. With no listener it is 225dp.
     */
    public int getPeekHeight() {
        if (listener != null && (listener.isLoadingMore() || listener.isFiltered()))
            return UiUtils.dp(170.0F);
        else
            return UiUtils.dp(225.0F);
    }

    /**
     * The dark variant colours the icons only when both darkIcons and inverted dark-theme icons
     * are on; otherwise the bottom-bar item colour is used.
     */
    public final void setupReplyActions(RelativeLayout parentLayout) {
        Resources resources = getResources();
        final int rightColor = Blue.getBottomBarItemsColor(getContext());
        final int dark = ThemeSettings.getInstance().darkIcons && Blue.isDarkThemeInvertIcons() ? resources.getColor(R.color.blue_main_color_dark) : rightColor;
        final int backgroundColor = ThemeSettings.getInstance().bottomBarColor;
        StringResolver strings = StringResolver.getInstance();
        Blue.getEmailViewShortcutActions();
        boolean AllEnabled = Blue.isDefaultReplyToAll();

        folderItems = new ArrayList<>();
        FooterModel.ActionItem reply = new FooterModel.ActionItem();
        reply.backgroundColor = backgroundColor;
        // When reply-all is the default, the first item is plain reply; otherwise it is reply-all.
        // The reply-all action is added separately on the right.
        reply.iconRes = AllEnabled ? R.drawable.ic_action_notif_reply : R.drawable.ic_action_notif_reply_all;
        reply.iconColor = dark;
        reply.title = AllEnabled ? strings.getLocalizedString("reply_action", R.string.reply_action) : strings.getLocalizedString("reply_all_action", R.string.reply_all_action);
        reply.actionId = AllEnabled ? R.id.reply : R.id.reply_all;
        folderItems.add(reply);

        FooterModel.ActionItem forward = new FooterModel.ActionItem();
        forward.backgroundColor = backgroundColor;
        forward.iconRes = R.drawable.swipe_forward_icon;
        forward.iconColor = dark;
        forward.title = strings.getLocalizedString("forward_action", R.string.forward_action);
        forward.actionId = R.id.forward;
        folderItems.add(forward);

        FooterModel.ActionItem more = new FooterModel.ActionItem();
        more.backgroundColor = backgroundColor;
        more.iconRes = R.drawable.more_pick;
        more.iconColor = dark;
        more.title = strings.getLocalizedString("more_actions", R.string.more_actions);
        more.actionId = R.id.message_more_actions;
        folderItems.add(more);

        final FooterModel.ActionSelectListener itemSelect = new FooterModel.ActionSelectListener() {
            @Override
            public void onActionSelected(int menu) {
                handleActionClick(MessageListFragment.this, menu);
            }
        };

        resourceProvider = new FooterModel(getActivity(), itemSelect, listView, parentLayout, dark, R.drawable.ic_add_white_24dp, folderItems, false, Blue.isStickyReplyOptions());
        resourceProvider.setMargins(45, 6, 0);
        resourceProvider.addAction(strings.getLocalizedString("reply_all_action", R.string.reply_all_action), R.drawable.ic_reply_menu, R.drawable.swipe_replyall_icon, FooterModel.ActionPosition.RIGHT, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleActionClick(MessageListFragment.this, R.id.reply_all);
            }
        });
        resourceProvider.setShown(false);
    }

    /**
     * false when no message is focused.
     */
    public boolean isFocusedMessageSeen() {
        MessageItem message = accountRef;
        if (message != null) {
            return message.hasFlag(MessageFlag.SEEN);
        }
        return false;
    }

    public final void showMessage(MessageItem message) {
        addMessages(Collections.singletonList(message));
    }

    /**
     * force skips the E1/D1 checks but never the J1 check. loaderIds and selectedFlags must have
     * at least accountUuids.length entries.
     */
    public void restartLoader(boolean force) {
        if (J1()) {
            return;
        }
        if (!force && (E1() || !D1())) {
            return;
        }

        // Without account uuids nothing is loaded; the call is reported and the list stays as it
        // is.
        if (accountUuids == null) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("description", "Tried to restart loader in message list when I don't have any accounts to load. " +
                    "This method might have been called too soon. this might cause empty message list");
            Exception exception = new Exception("Self thrown exception");
            Blue.notifyException(exception, data);
            return;
        }

        // On the first run no cursors exist yet, so loaders are created instead of restarted.
        if (cursors == null) {
            initLoaders();
            return;
        }

        G2 loaderManager = j1();
        // Each account's loader is dropped and recreated under the same id, and its flag is
        // cleared.
        for (int i = 0; i < accountUuids.length; i++) {
            loaderManager.a(loaderIds[i]);
            loaderManager.d(loaderIds[i], null, loaderCallbacks);
            selectedFlags[i] = false;
        }
    }

    public void openConversation(Cursor cursor, String folderName, String filterType) {
        openCursorItem(cursor, folderName, filterType, false);
    }

    /**
     * Uses the same target rules as prepareOptionsMenu. No selection, outbox/remote, no selected
     * account or an empty target all hide archive.
     */
    public void updateArchiveMenuItem() {
        if (!selectedIds.isEmpty() && !isOutboxOrRemote()) {
            MailAccount selectedAccount = actionModeCallback.getSelectedAccount();
            if (selectedAccount == null) {
                actionModeCallback.updateArchiveButton(false);
                return;
            }

            String target = isLocalSearch ? folderName : selectedAccount.getDefaultFolderName();
            if (StringUtils.isEmpty(target)) {
                if (listener != null && listener.isFiltered()) {
                    target = selectedAccount.getDefaultFolderName();
                }
            }

            if (TextUtils.isEmpty(target)) {
                actionModeCallback.updateArchiveButton(false);
                return;
            }

            boolean show = selectedAccount.buildSwipeMenuActions(target, false).contains(Blue.SwipeMenuAction.ARCHIVE);
            actionModeCallback.updateArchiveButton(show);
        } else {
            actionModeCallback.updateArchiveButton(false);
        }
    }

    /**
     * null when the adapter is empty.
     */
    public MessageItem getFirstMessage() {
        if (cursorAdapter.getCount() > 0) {
            return getMessage(0);
        }
        return null;
    }

    /**
     * A local search with an account only clears the loading state. Only the LATER and DONE
     * filters are re-applied.
     */
    public void resetViewableMessages() {
        setLoadingState(false);
        if (account != null && isLocalSearch) return;
        MailAccount.FilterType filter = this.filterType;
        if (filter == MailAccount.FilterType.LATER || filter == MailAccount.FilterType.DONE) {
            applyFilter(8, true, this.filterType);
        }
    }

    public boolean isConversationMode() {
        return conversationMode;
    }

    public void addMessages(List<MessageItem> messages) {
        moveMessages(messages, conversationMode);
    }

    /**
     * Returns true only when a saved search was restored. An empty viewableMessages keeps the
     * current filterType; an unknown name makes valueOf throw.
     */
    public boolean restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return false;
        }

        restoreSelection(savedInstanceState);

        remoteSearchPerformed = savedInstanceState.getBoolean("remoteSearchPerformed");
        ignoreExecutionSettings = savedInstanceState.getBoolean("ignore_execution_settings");
        listState = savedInstanceState.getParcelable("listState");
        activeMessage = (MessageReference) savedInstanceState.getParcelable("activeMessage");
        String viewableMessages = savedInstanceState.getString("viewableMessages");
        if (!StringUtils.isEmpty(viewableMessages)) {
            this.filterType = MailAccount.FilterType.valueOf(viewableMessages);
        }
        localSearch = (LocalSearch) savedInstanceState.getParcelable("search");
        return localSearch != null;
    }

    /**
     * Cursor columns are read by fixed index: 13 is the id, 15 the thread id, 17 the subject and
     * 27 the contact id. Any change to the projection must keep these positions.
     */
    public void openCursorItem(final Cursor cursor, String folderName, String neighbourFolder, boolean splitView) {
        final MailAccount account = getFolderFromCursor(cursor);
        final long id = cursor.getLong(13);
        // A thread id of -1 marks a cluster rather than a single conversation
        if (cursor.getLong(15) == -1L) {
            cursor.getLong(31);
            final long contactId = cursor.getLong(27);
            try {
                // The cluster cursor is read on a pool thread after this method returns, so it
                // must not be moved or closed in the meantime. The catch only covers failure to
                // submit the task; exceptions thrown inside run() are not caught here.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        String from = getMessageName(account, id);
                        ConversationWrapper wrappedCursor = new ConversationWrapper((Conversation) InfraUtils.toConversation(cursor));
                        DisplayModeProvider displayListener = listener;
                        if (displayListener != null) {
                            displayListener.openCluster(account, wrappedCursor, from, contactId, id, filterType);
                        }
                    }
                });
            } catch (Exception e) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("description", "Trying to open a cluster that doesn't have contact id");
                Blue.notifyException(new Exception("Cluster without contact id"), data);
            }
        } else {
            String subject = cursor.getString(17);
            String name = splitView ? getMessageName(account, id) : subject;
            final MessageList.ConversationInfo info = buildMessageInfo(cursor, name);
            info.folderName = folderName;
            if (StringUtils.isEmpty(info.subject))
                info.subject = neighbourFolder;
            // Copied into a final local so the posted runnable sees the value from the moment of
            // the click.
            final boolean batch = batchMode;
            final boolean floatingDisplay;
            // Worked example: with grouping off, batchMode true and hasMoreMessages false,
            // floatingDisplay is true. With grouping off and batchMode false, it is false.
            if (!Blue.isGroupConversations() && (!batchMode || hasMoreMessages))
                floatingDisplay = false;
            else
                floatingDisplay = true;
            if (splitView) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.applyDisplayOptions(info, batch, floatingDisplay);
                    }
                });
            } else {
                // Both branches end on uiHandler, so applyDisplayOptions always runs on the UI
                // thread; this path only adds a pool hop first.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.applyDisplayOptions(info, batch, floatingDisplay);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Only selected rows count; column 9 is the flag and column 8 the read state. The scan stops
     * early once every flag pair has been seen.
     */
    public void prepareOptionsMenu(Menu menu) {
        binder.setRowCount(0);
        int count = cursorAdapter.getCount();
        boolean hasUnflagged = false;
        boolean hasFlagged = false;
        boolean hasUnread = false;
        boolean hasRead = false;
        boolean hasNotLater = false;
        boolean hasLater = false;
        for (int i = 0; i < count; i++) {
            Cursor current = (Cursor) cursorAdapter.getItem(i);
            long id1 = current.getLong(idColumnIndex);
            if (selectedIds.contains(id1)) {
                boolean isFlag = current.getInt(9) == 1;
                boolean isRead = current.getInt(8) == 1;
                long sortDate = getSortDate(current);
                // A row counts as "later" only when its row type is 1 and its sort date is 0.
                boolean isLater = getRowType(current) == 1 && sortDate == 0L;
                if (isFlag) {
                    hasFlagged = true;
                } else {
                    hasUnflagged = true;
                }
                if (isRead) {
                    hasRead = true;
                } else {
                    hasUnread = true;
                }
                if (isLater) {
                    hasLater = true;
                } else {
                    hasNotLater = true;
                }
                if (hasUnflagged && hasFlagged && hasUnread && hasRead && hasNotLater && hasLater) {
                    break;
                }
            }
        }

        boolean syncEnabled;
        boolean archiveEnabled;
        boolean spamEnabled;
        // In mark-all mode, flag, later, sync, archive and spam actions are all suppressed; the
        // read/unread state is kept.
        if (isMarkAllVisible()) {
            syncEnabled = false;
            archiveEnabled = false;
            hasUnflagged = false;
            hasFlagged = false;
            hasNotLater = false;
            hasLater = false;
            spamEnabled = false;
        } else {
            syncEnabled = true;
            archiveEnabled = true;
            spamEnabled = true;
        }

        actionModeCallback.updateSingleSelectionItems(menu);
        actionModeCallback.updateFlagItems(hasUnflagged, hasFlagged, menu);
        actionModeCallback.updateReadItems(hasUnread, hasRead, menu);
        actionModeCallback.updateForwardItem(menu);
        actionModeCallback.setSendAgainVisible(menu, isLocalSearch && account != null && account.isDraftOrSentFolder(folderName) && selectedIds.size() == 0);
        actionModeCallback.updateLaterItems(hasNotLater, hasLater, menu);
        if (!selectedIds.isEmpty() && !isOutboxOrRemote()) {
            if (syncEnabled) {
                if (actionModeCallback.isSyncSupported() && !selectedIds.isEmpty()) {
                    MailAccount selectedAccount = actionModeCallback.getSelectedAccount();
                    syncEnabled = messageController.shouldSync(selectedAccount);
                } else {
                    syncEnabled = false;
                }
            }
            actionModeCallback.setSyncActionVisible(menu, syncEnabled);
        } else {
            actionModeCallback.setSyncActionVisible(menu, false);
        }

        // The archive target rules here must stay in step with updateArchiveMenuItem.
        if (!selectedIds.isEmpty() && !isOutboxOrRemote() && archiveEnabled) {
            MailAccount selectedAccount = actionModeCallback.getSelectedAccount();
            if (selectedAccount == null) {
                actionModeCallback.setArchiveVisible(menu, false);
            } else {
                // A local search uses the current folder; otherwise the account default is used.
                // An empty target falls back to the default only while a filter is active.
                String target = isLocalSearch ? folderName : selectedAccount.getDefaultFolderName();
                if (StringUtils.isEmpty(target)) {
                    if (listener != null && listener.isFiltered()) {
                        target = selectedAccount.getDefaultFolderName();
                    }
                }
                if (TextUtils.isEmpty(target)) {
                    actionModeCallback.setArchiveVisible(menu, false);
                } else {
                    boolean show = selectedAccount.buildSwipeMenuActions(target, false).contains(Blue.SwipeMenuAction.ARCHIVE);
                    actionModeCallback.setArchiveVisible(menu, show);
                }
            }
        } else {
            actionModeCallback.setArchiveVisible(menu, false);
        }

        if (!selectedIds.isEmpty() && !isOutboxOrRemote() && spamEnabled) {
            MailAccount selectedAccount = actionModeCallback.getSelectedAccount();
            if (selectedAccount == null) {
                actionModeCallback.setSpamVisible(menu, false, false);
            } else {
                String target = isLocalSearch ? folderName : selectedAccount.getDefaultFolderName();
                if (StringUtils.isEmpty(target)) {
                    if (listener != null && listener.isFiltered()) {
                        target = selectedAccount.getDefaultFolderName();
                    }
                }
                if (TextUtils.isEmpty(target)) {
                    actionModeCallback.setSpamVisible(menu, false, false);
                } else if (selectedAccount.buildSwipeMenuActions(target, false).contains(Blue.SwipeMenuAction.SPAM)) {
                    // Inside the spam folder only "not spam" is offered
                    if (TextUtils.equals(target, selectedAccount.getSpamFolderName())) {
                        actionModeCallback.setSpamVisible(menu, false, true);
                    } else {
                        actionModeCallback.setSpamVisible(menu, true, false);
                    }
                } else {
                    actionModeCallback.setSpamVisible(menu, false, false);
                }
            }
        } else {
            actionModeCallback.setSpamVisible(menu, false, false);
        }
    }

    /**
     * Returns null without an app context, or when opening the folder throws.
     */
    public FolderAdapter createFolderView(String name, MailAccount account) {
        FolderAdapter folderView = null;
        if (appContext == null)
            return null;
        try {
            folderView = new FolderAdapter(appContext, account.getRemoteStore().getFolder(name), account);
        } catch (Exception e) {
            String log = "getFolder(" + name + ") goes boom: ";
        }
        return folderView;
    }

}
