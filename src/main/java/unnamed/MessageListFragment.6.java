package unnamed;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.android.flexbox.FlexboxLayout;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.base.model.Tag;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.InfraItem;
import com.belroria.blue.view.AttachmentView;
import com.belroria.blue.webview.AddTagsComponent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This fragment shows a list of messages.
 */
public class MessageListFragment extends AnimatedFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ConfirmationDialogFragment.ConfirmationListener,
        View.OnClickListener, StateListener {
    public static Cursor lastClosedCursor;
    // Reference the current message for global usage
    public static MessageReference activeMessage;
    /**
     * Cluster rows must have more columns than this, so that index 48 can be read.
     */
    public static int MIN_COLUMN_COUNT = 48;
    public CharacterStyle boldStyle;
    public List<MessageItem> pendingMoveMessages;
    public int idColumnIndex;
    public boolean moveAwaitingResult;
    public String folderName;
    public MessageReference cachedReference;
    public CharacterStyle blackColorSpan;
    public ListStateStore listState;
    public DisplayModeProvider listener;
    public boolean conversationMode;
    public boolean batchMode;
    public boolean isLocalSearch;
    public ListView listView;
    public boolean isListLoaded;
    public AbsListView.OnScrollListener scrollListener;
    public boolean pendingRefresh;
    public View.OnTouchListener touchListener;
    public MessageListHandler handler;
    public t5 cursorAdapter;
    public View footerView;
    public View headerView;
    public ConvertionListAdapter conversationAdapter;
    public AttachmentView pendingAttachmentView;
    public boolean listInitialized;
    public View bottomBar;
    public ListController listController;
    public int bottomBarHeight;
    public Context appContext;
    public View zeroInboxView;
    public boolean editBarVisible;
    public boolean zeroInboxShown;
    public boolean restoreSelection;
    public Tag[] selectedTags;
    public View.OnClickListener itemClickListener;
    public View progressView;
    public MailFolder folder;
    public FrameLayout listContainer;
    public LayoutInflater inflater;
    public ListHelper listHelper;
    public MessagingController messageController;
    public MailAccount account;
    public String[] accountUuids;
    public MailAccount[] accounts;
    public v6 actionMode;
    public View emptyView;
    public boolean[] selectedFlags;
    public Boolean cachedFlag;
    public ListSync.Callback syncCallback;
    public boolean isActionModeActive;
    public int selectedCount;
    public int actionState;
    public Set<Long> selectedIds;
    public Set<Integer> selectedPositions;
    public boolean editMode;
    public MessageDataManager dataManager;
    public boolean ignoreExecutionSettings;
    public boolean ignoreSelect;
    public ActionModeCallback actionModeCallback;
    public long activeId;
    public MailAccount.SpecialFolder specialFolder;
    public ListFilter.Mode filterMode;

    /**
     * The holder for the header row's views.
     */
    public static class ConversationViewHolder {
        public TextView mainText;
        public View linkContainer;
        public ImageView avatarView;
        public TextView linkText;
        public TextView dateView;
        public ImageView optionsIcon;
        public ImageView attachView;
        public ImageView flagView;
        public FlexboxLayout labelsLayout;
        public ImageView gemAction;
    }

    /**
     * Flips the selection of the row at position and keeps selectedIds, selectedPositions,
     * selectedCount and actionState in step. A position of -1 skips the row but still starts the
     * action mode and refreshes the selection UI.
     */
    public void onCheckboxToggled(int position) {
        boolean isSelected = false;
        int clusterCount = 0;
        boolean isCluster = false;
        int incSize = 0;
        if (position != -1) {
            Cursor cursor = null;
            try {
                cursor = (Cursor) cursorAdapter.getItem(position);
                long uniqueId = cursor.getLong(idColumnIndex);
                isSelected = selectedIds.contains(uniqueId);
                if (isSelected) {
                    selectedIds.remove(uniqueId);
                    selectedPositions.remove(position);
                } else {
                    selectedIds.add(uniqueId);
                    selectedPositions.add(position);
                }
                incSize = 1;

                // A cluster row counts as all the messages it holds
                isCluster = conversationMode && isClusterMode() && cursor.getColumnCount() > MIN_COLUMN_COUNT;

                if (isClusterSelectionAllowed()) {
                    if (isCluster) {
                        isCluster = cursor.getLong(15) == -1;
                    }
                }

                if (isCluster) {
                    isCluster = cursor.getLong(15) == -1 ? Blue.isExecuteOnCluster() : Blue.isExecuteOnConversation();
                }

                // Only rows whose column 15 is -1 count as clusters from here on. A conversation
                // row that passed the setting check above is dropped here and counts as a single
                // item.
                if (isCluster) {
                    isCluster = cursor.getLong(15) == -1;
                    // The column-count check above guarantees that index 48 exists. A cursor with
                    // more than 48 columns has indices 0 to 48, and column 48 holds the number of
                    // messages the cluster row stands for.
                    incSize = cursor.getInt(48);
                    clusterCount = incSize;
                    // A count of 0 or 1 still moves selectedCount by one. clusterCount keeps the
                    // raw value, so actionState only changes for clusters holding two or more
                    // messages.
                    if (incSize <= 1) {
                        incSize = 1;
                    }
                }

            } catch (CursorIndexOutOfBoundsException exception) {
                Map<String, String> map = new HashMap<>();
                map.put("email", account != null ? account.getEmail() : "Unified Inbox");
                Blue.notifyException(exception, map);
            }

        }

        // The action mode is created lazily on the first toggle and then reused for later toggles.
        if (actionMode == null) {
            // Start the CAB using the ActionMode.Callback defined in actionModeCallback
            actionMode = ((AppCompatActivity) Q0()).r2(actionModeCallback);
            onActionModeStarted();
            isActionModeActive = true;
        }

        // isSelected is the state before the toggle, so true means this call removed the row. For
        // example, deselecting a cluster of 5 lowers selectedCount by 5 and actionState by 1.
        if (isSelected) {
            selectedCount -= incSize;
            if (isCluster && clusterCount > 1) {
                actionState--;
            }
        } else {
            selectedCount += incSize;
            if (isCluster && clusterCount > 1) {
                actionState++;
            }
        }

        // This must run after the counters are updated, because the title and subtitle are built
        // from selectedCount and actionState.
        updateActionBarTitle();
        actionMode.k();

        updateSelectionBar();
        updateSelectionState();
        updateSelectionActions();
        updateToolbarVisibility();
        refreshConversationState();
        updateMenuState();
        updateArchiveMenuItem();
        updateFlagState();
        // Redraw last so the rows show the new checkbox state.
        cursorAdapter.notifyDataSetChanged();
    }

    /**
     * The flag passed on is true when the list is empty or when not every item is selected.
     */
    public void refreshConversationState() {
        boolean allSelected = hasAllSelected();
        boolean isMarkAllVisible = getListAdapter().getCount() > 0;
        if (isMarkAllVisible) {
            isMarkAllVisible = !allSelected;
        } else {
            isMarkAllVisible = true;
        }
        actionModeCallback.setAllSelected(isMarkAllVisible);
    }

    /**
     * The header is built once and cached, and later calls return the same view. listener must be
     * set by the time it is built, because the header takes its subject and sender from it.
     */
    public final View createHeaderView(ViewGroup listView) {
        if (headerView == null) {
            headerView = inflater.inflate(R.layout.message_list_item_header, listView, false);
            headerView.setId(R.id.message_list_item_header);
            // The holder is stored as the header's tag.
            final ConversationViewHolder h = new ConversationViewHolder();
            h.mainText = (TextView) headerView.findViewById(R.id.main_text);
            h.linkContainer = headerView.findViewById(R.id.message_list_link);
            h.avatarView = (ImageView) headerView.findViewById(R.id.link_icon);
            ImageView fwdLinkImage = (ImageView) headerView.findViewById(R.id.link_fwd_icon);
            h.linkText = (TextView) headerView.findViewById(R.id.link_txt);
            TextView senderText = (TextView) headerView.findViewById(R.id.link_sender_txt);
            h.optionsIcon = (ImageView) headerView.findViewById(R.id.header_options);
            h.gemAction = (ImageView) headerView.findViewById(R.id.gem_action);
            h.attachView = (ImageView) headerView.findViewById(R.id.conv_sort_btn);
            View tagActionTv = headerView.findViewById(R.id.add_tag);
            h.dateView = (TextView) tagActionTv.findViewById(R.id.add_tag_tv);
            h.flagView = (ImageView) headerView.findViewById(R.id.read_indicator);
            h.labelsLayout = (FlexboxLayout) headerView.findViewById(R.id.tags_container);
            headerView.setTag(h);
            // Subject and sender of the linked conversation, if any
            String fromLinkAddr = null;
            String linkSubject = null;
            MessageList.ConversationHeader listenerInfo = listener.getDisplayOptions();
            if (listenerInfo != null) {
                linkSubject = listenerInfo.subject;
                fromLinkAddr = listenerInfo.sender;
            }
            bindHeader(h, linkSubject, fromLinkAddr);
            UiUtils.setIcon(h.avatarView, R.drawable.message_link_backwards);
            h.linkContainer.setOnClickListener(this);
            updateSortIcon(h.attachView);
            if (h.gemAction != null) {
                GemManager.getInstance().setupGemButton(h.gemAction, new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        onGemClicked(v1);
                    }
                }, p1());
            }
            h.optionsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    PopupMenu popupMenu = new OptionsPopupMenu(Q0(), h.optionsIcon);
                    Menu menu = popupMenu.getMenu();
                    popupMenu.getMenuInflater().inflate(R.menu.conversation_option, menu);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            return listener.onOptionsItemSelected(menuItem);
                        }
                    });
                    listener.prepareMenu(menu);
                    popupMenu.show();
                }
            });
            h.attachView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.changeConversationSort(null);
                    MessageListFragment.refreshSortIcon(MessageListFragment.this, h.attachView);
                }
            });
            h.flagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyFlag(MessageFlag.SEEN);
                }
            });
            int normalBgColor = p1().getColor(R.color.list_view_bg);
            // The dim theme replaces the normal list background colour.
            if (ThemeSettings.getInstance().dimTheme) {
                normalBgColor = p1().getColor(R.color.white_dark);
            }
            headerView.findViewById(R.id.subject_lyt).setBackgroundColor(normalBgColor);
            UiUtils.setIcon(h.optionsIcon,
                    R.drawable.ic_action_overflow);
        }
        return headerView;
    }

    /**
     * Each edit bar button is wired through setClickListenerById. Nothing happens until bottomBar
     * has been found.
     */
    public void hideEditBarItems() {
        if (bottomBar != null) {
            setClickListenerById(R.id.menu_more_btn);
            setClickListenerById(R.id.menu_delete_btn);
            setClickListenerById(R.id.menu_delete_all_btn);
            setClickListenerById(R.id.menu_archive_btn);
            setClickListenerById(R.id.menu_spam_btn);
            setClickListenerById(R.id.menu_unspam_btn);
            setClickListenerById(R.id.mark_as_read);
            setClickListenerById(R.id.mark_as_unread);
            setClickListenerById(R.id.menu_move);
            setClickListenerById(R.id.menu_mark_all_btn);
            setClickListenerById(R.id.flag);
            setClickListenerById(R.id.unflag);
        }

    }

    public void updateViews() {
        onListReset();
    }

    public final void applyTagsToConversations(String tags) {
        ConvertionListAdapter adapter = this.conversationAdapter;
        if (adapter != null) {
            for (MessageItemHolder mh : adapter.getItems()) {

                // Only conversation message items are updated, and other holders are skipped.
                if (mh instanceof ConvertionListAdapter.ConversationMessageItem) {
                    ConvertionListAdapter.ConversationMessageItem mItem = (ConvertionListAdapter.ConversationMessageItem) mh;

                    // Angle brackets are stripped from the message id. The uid comes from the
                    // first message of each conversation, so every conversation item must hold at
                    // least one message.
                    String referenceId = mItem.getMessageId().replace("<", "").replace(">", "");
                    Notifier.updateTags(account, tags, referenceId, mItem
                            .getMessages()[0].getUid(), UiUtils.parseId(mItem.getThreadId()), UiUtils.parseId(mItem.getFolderId()));
                }
            }
        }
    }

    public void updateActionBarTitle() {
        v6 mode = actionMode;
        if (mode != null) {
            View view = mode.d();
            if (view != null) {
                TextView titleTv = view.findViewById(R.id.custom_action_bar_text_tv);
                titleTv.setText(StringResolver.getInstance().formatString("actionbar_selected",
                        R.string.actionbar_selected, selectedCount));
                TextView subTitleTv = view.findViewById(R.id.custom_action_bar_sub_text_tv);

                // The subtitle appears only while at least one multi-message cluster is selected.
                if (actionState > 0) {
                    subTitleTv.setVisibility(View.VISIBLE);
                    subTitleTv.setText(StringResolver.getInstance().formatString("actionbar_selected_clusters_v2",
                            R.string.actionbar_selected_clusters_v2, actionState));
                } else {
                    subTitleTv.setVisibility(View.GONE);
                }
            }
        }
    }

    public void updateArchiveMenuItem() {
        refreshArchiveAction();
        refreshTagAction();
    }

    public void showEditBottomBar(View layout) {
        bottomBar = layout.findViewById(R.id.edit_bottom_bar);
        // Measuring with 0, 0 gives an unspecified spec, so the bar reports its natural height
        // before layout. Translating by that height moves it fully below its resting place. For
        // example, a bar measured at 120 px gets a translationY of 120.
        bottomBar.measure(0, 0);
        bottomBarHeight = bottomBar.getMeasuredHeight();
        bottomBar.setTranslationY(bottomBarHeight);
        editBarVisible = true;
        editMode = true;
        hideEditBarItems();
    }

    public void openCluster(MessageItem messageItem) {
        ignoreSelect = false;
        listener.onMessageAdded(messageItem);
    }

    /**
     * activeMessage is static, so every instance of this fragment sees the same active message.
     */
    public void setActiveMessage(MessageReference messageRef) {
        activeMessage = messageRef;
        // redraw so active item gets highlighted
        BaseAdapter adapter = cursorAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // notify local store about the change:
        MailAccount storedAccount;

        // A local search notifies only its own account. Otherwise every listed account that allows
        // EAS is notified, and accounts that cannot be found are skipped.
        if (isLocalSearch && account != null) {
            try {
                account.getRemoteStore().notifyChange();
            } catch (MessagingException e) {

                Map<String, String> map = new HashMap<>();
                map.put("email", account.getEmail());
                Blue.notifyException(
                        new Exception("Failed notifying change on local store, while setting active message", e), null);
            }
        } else if (accountUuids != null) {

            for (String accountId : accountUuids) {
                storedAccount = BluePreferences.getPreferences(appContext).getAccount(accountId);
                if (storedAccount != null && storedAccount.isEasAllowed(appContext)) {
                    try {
                        storedAccount.getRemoteStore().notifyChange();
                    } catch (MessagingException e) {

                        Map<String, String> map = new HashMap<>();
                        map.put("email", storedAccount.getEmail());
                        Blue.notifyException(new Exception("Failed notifying change on local store, while setting active message",
                                e), null);
                    }
                }
            }
        }

        // The cached reference is only dropped when the active message is cleared.
        if (activeMessage == null) {
            cachedReference = null;
        }
    }

    /**
     * An activeId of 0 means no active message. If the id is not in the cursor, it is reset to 0
     * and any open context menu is closed. The cursor is left on the matching row, or past the
     * last row when none matches.
     */
    public final void ensureActiveMessageVisible(Cursor cursor) {
        if (activeId == 0) {
            return;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getLong(idColumnIndex) == activeId) {
                return;
            }
            cursor.moveToNext();
        }
        activeId = 0L;

        Activity activity = Q0();
        if (activity != null) {
            activity.closeContextMenu();
        }
    }

    @Override
    public void Q1(Bundle savedInstanceState) {
        super.Q1(savedInstanceState);
        // The store is obtained with the application context, not the activity.
        listState = ListStateStore.getInstance(Q0().getApplicationContext());
        // Outside batch mode, the hosting activity must be a MessageList.
        if (!batchMode) {
            ((MessageList) Q0()).initFragmentState();
        }
    }

    public void updateFlagState() {
        boolean enableMove = false;
        boolean space = selectedIds.isEmpty();
        // Move is enabled only when something is selected, the list is neither outbox nor remote,
        // the selection shares a common folder, and the controller allows sync for that folder's
        // account.
        if (!space && !isOutboxOrRemote()) {
            if (actionModeCallback.hasCommonFolder()) {
                if (!selectedIds.isEmpty()) {
                    MailAccount commonAccount = actionModeCallback.getCommonFolder();
                    enableMove = messageController.shouldSync(commonAccount);
                }
            }
            actionModeCallback.updateMoveButton(enableMove);
        } else {
            actionModeCallback.updateMoveButton(false);
        }
    }

    public int[] getLayoutIds() {
        int layoutId = R.id.message_list_container;
        return new int[]{layoutId, getContainerId()};
    }

    public void setupListView() {
        listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        listView.setLongClickable(true);
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        T2(listView);
        DisplayModeProvider provider = listener;
        // The listener is told about the list only after all list settings are applied.
        if (provider != null) {
            provider.onListViewCreated(listView);
        }
    }

    public void notifyAdapterChanged() {
        BaseAdapter adapter = cursorAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void updateZeroInboxView(boolean show) {
        if (!Blue.isEnableZeroInboxImage()) {
            show = false;
        }
        if (zeroInboxView == null) {
            zeroInboxView = inflater.inflate(R.layout.zero_inbox_view, listView, false);
        }
        StringResolver resolver = StringResolver.getInstance();
        TextView titleView = (TextView) zeroInboxView.findViewById(R.id.zero_inbox_txt);
        ImageView imageView = (ImageView) zeroInboxView.findViewById(R.id.zero_inbox_img);
        if (Blue.getDefaultPeopleFilter() == ListFilter.Mode.PEOPLE.getValue()) {
            titleView.setText(resolver.getString("zero_unread_people_title", R.string.zero_unread_people_title));
            imageView.setImageResource(R.drawable.zero_unread_people);
        } else {
            titleView.setText(resolver.getString("zero_inbox_title_v2", R.string.zero_inbox_title_v2));
            imageView.setImageResource(R.drawable.zero_inbox);
        }
        // Removing the view first means repeated calls never add it twice.
        listView.removeHeaderView(zeroInboxView);
        zeroInboxShown = false;
        if (show) {
            int height = listView.getHeight();
            int headersHeight = 0;
            // Header heights are read from the first visible children, which only line up with the
            // headers while the list is scrolled to the top.
            for (int i = 0; i < listView.getHeaderViewsCount(); i++) {
                View childAt = listView.getChildAt(i);
                if (childAt != null) {
                    headersHeight += childAt.getHeight();
                }
            }
            View footer = footerView;
            // Fill whatever height the headers and footer leave free
            int remaining = height - (footer != null ? headersHeight + footer.getHeight() : headersHeight);
            if (remaining > 0) {
                zeroInboxView.getLayoutParams().height = remaining;
                listView.addHeaderView(zeroInboxView, null, false);
            }
            zeroInboxShown = true;
        }
    }

    @Override
    public void R1(int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request codes: 1 is the folder chooser for a move, 3 saves a pending attachment, and
        // 2707 comes from the tag editor started in styleTagButton.
        if (requestCode != 1) {
            if (requestCode != 3) {
                if (requestCode == 2707) {
                    String tags = intent.getStringExtra("tags");
                    if (intent.hasExtra("single_view")) {
                        TagsUpdatedEvent event = new TagsUpdatedEvent(tags);
                        j00.c().h(event);
                    }
                    setTags(null);
                    applyTagsToConversations(tags);
                }
            } else {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // From API 29 on, no Downloads directory is passed and saveTo receives null.
                    File file = Build.VERSION.SDK_INT < 29
                            ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) : null;
                    AttachmentView attachmentView = this.pendingAttachmentView;
                    if (attachmentView != null) {
                        attachmentView.saveTo(file, true);
                    }
                }
                // The pending attachment is cleared whether or not it was saved.
                this.pendingAttachmentView = null;
            }
        } else {
            if (intent == null) {
                return;
            }
            String newFolder = intent.getStringExtra("com.belroria.blue.ChooseFolder_newfolder");
            List<MessageItem> list = pendingMoveMessages;
            boolean awaitingResult = moveAwaitingResult;
            // The pending move state is only consumed when both the chosen folder and the message
            // list are present. Otherwise it stays for a later result.
            if (newFolder != null && list != null) {
                pendingMoveMessages = null;
                moveAwaitingResult = false;
                if (list.size() > 0) {
                    ((MailAccount) list.get(0).getFolder().getAccount()).setLastMoveFolder(newFolder);
                }
                if (requestCode == 1) {
                    moveToFolder(list, newFolder, awaitingResult, ignoreExecutionSettings);
                    ignoreExecutionSettings = false;
                    ignoreSelect = false;
                    if (list.size() > 0) {
                        // The wording depends on whether clusters are shown and whether one item
                        // or several were moved.
                        String message = showsClusters()
                                ? list.size() == 1 ? StringResolver.getInstance().getString("cluster_moved", R.string.cluster_moved)
                                : StringResolver.getInstance()
                                .formatString("clusters_moved", R.string.clusters_moved,
                                Integer.valueOf(list.size()))
                                : list.size() == 1 ? StringResolver.getInstance().getString("mail_moved", R.string.mail_moved)
                                : StringResolver.getInstance()
                                .formatString("mails_moved", R.string.mails_moved, Integer.valueOf(list.size()));
                        UiUtils.makeToast(Q0(), message, true).show();
                    }
                }
            }
        }
    }

    public void updateSelectionBar() {
        handler.update(0);
        int count = cursorAdapter.getCount();
        boolean hasUnset = false;
        boolean hasSet = false;
        for (int i = 0; i < count; i++) {
            Cursor item = (Cursor) cursorAdapter.getItem(i);
            long uniqueId = item.getLong(idColumnIndex);
            if (selectedIds.contains(uniqueId)) {
                // Column 8 equal to 1 counts as set. The scan stops as soon as both states have
                // been seen among the selected rows.
                if (item.getInt(8) == 1) {
                    hasSet = true;
                } else {
                    hasUnset = true;
                }
                if (hasUnset && hasSet) {
                    break;
                }
            }
        }
        actionModeCallback.updateStateButtons(hasUnset, hasSet);
    }

    public InfraItem getInfraItem(int position) {
        // A position of -1 means no row and yields null.
        if (position == -1) {
            return null;
        }
        return InfraUtils.fromCursor((Cursor) cursorAdapter.getItem(position));
    }

    public void initListView() {
        t5 current = cursorAdapter;
        // A new adapter is only built when there is none, or when its cursor is missing or closed.
        // An adapter with an open cursor is kept.
        if (current == null || current.b() == null || cursorAdapter.b().isClosed()) {
            cursorAdapter = createAdapter();
            // The observer keeps the empty view in step with every data change.
            cursorAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    updateEmptyState();
                }
            });
            // A cursor left over from a previous close is handed to the new adapter.
            if (lastClosedCursor != null) {
                restoreLastClosedCursor();
            }
        }
        String name = folderName;
        if (name != null) {
            MailAccount mailAccount = this.account;
            if (mailAccount != null) {
                folder = getFolder(name, mailAccount);
            }
        }
        tryInitLoader();
        setAdapter(cursorAdapter);
        setScrollListener(scrollListener);
        listView.setOnTouchListener(touchListener);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        // Any focus change on the list hides the soft keyboard.
        listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Context context = Q0();
                if (context != null) {
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        });
    }

    public void closeCluster(MessageItem messageItem) {
        ignoreSelect = false;
        listener.onMessageChanged(messageItem);
    }

    public final void styleTagButton(TextView view) {
        if (view == null) {
            return;
        }
        int bottomBarItemsColor = Blue.getBottomBarItemsColor(AppTheme.current());
        // Dark themes with inverted icons use the dark main colour for both the outline and the
        // text.
        if (ThemeSettings.getInstance().darkTheme && Blue.isDarkThemeInvertIcons()) {
            bottomBarItemsColor = view.getResources().getColor(R.color.blue_main_color_dark);
        }
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setShape(new RectShape());
        drawable.getPaint().setColor(bottomBarItemsColor);
        // A 2 dp stroke-only rectangle draws the button as an outline.
        drawable.getPaint().setStrokeWidth(UiUtils.dpToPx(2.0F));
        drawable.getPaint().setStyle(Paint.Style.STROKE);
        view.setBackground(drawable);
        view.setTextColor(bottomBarItemsColor);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Q0(), AddTagsComponent.class);
                // If serialising the tags or starting the editor throws, the tap does nothing.
                try {
                    intent.putExtra("tags", new SF().u(getTags(), Tag[].class));
                    startActivityForResult(intent, 2707);
                } catch (Exception e) {}
            }
        });
    }

    public void updateEmptyState() {
        BaseAdapter adapter = cursorAdapter;
        boolean isEmpty = adapter == null || adapter.isEmpty();
        if (emptyView != null) {
            int visibility = isEmpty ? View.VISIBLE : View.GONE;
            // Visibility is only set when it actually changes.
            if (emptyView.getVisibility() != visibility) {
                emptyView.setVisibility(visibility);
            }
        }
        if (footerView != null) {
            MailAccount.SpecialFolder special = this.specialFolder;
            // An empty list lets the owning account(s) update the folder
            if (special != MailAccount.SpecialFolder.LATER && special != MailAccount.SpecialFolder.DONE && !isSearchResult() && isEmpty) {
                if (account != null && isLocalSearch && !StringUtils.isEmpty(folderName)) {
                    account.updateFolderCount(folderName, this.specialFolder);
                } else {
                    MailAccount[] allAccounts = this.accounts;
                    if (allAccounts != null) {
                        for (MailAccount mailAccount : allAccounts) {
                            // The loop stops at the first account whose update returns 0.
                            if (mailAccount != null && mailAccount.updateFolderCount(folderName, this.specialFolder) == 0) {
                                return;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }
}
