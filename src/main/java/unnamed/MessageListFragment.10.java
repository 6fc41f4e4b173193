package unnamed;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.alexandrius.accordionswipelayout.library.CustomViewSwipeLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.base.model.BaseContact;
import com.belroria.blue.base.model.Tag;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.systemmsg.views.SystemMsgView;
import com.views.swipebtn.SwipeBaseActionView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class MessageListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ConfirmationDialogFragment.ActionListener, View.OnClickListener, ActionHandler {
    private static final String ARG_THREADED_LIST = "threadedList";

    private static final String ARG_IS_THREAD_DISPLAY = "isThreadedDisplay";

    private static final String PREFERENCE_THREAD_ID = "threadId";

    private static final String PREFERENCE_THREAD_PARENT_ID = "threadParentId";

    private static final String PREFERENCE_THREAD_GROUP_ID = "threadGroupId";

    private static final String PREFERENCE_THREAD_PARENT_GROUP_ID = "threadParentGroupId";

    private static final String PREFERENCE_THREAD_CONTACT_ID = "threadContactId";

    private static final String PREFERENCE_THREAD_CALLED_FROM_PARENT = "isCalledFromParentThread";

    private static final String CONTACT_BUNDLE = "contactPerAccount";

    public static MessageReference activeMessage;

    public List<ColorHelper.ListChangeListener> folderItems;
    public boolean[] expandedMessages;
    public ColorHelper.ListChangeListener noteFooterItem;
    public CharacterStyle explainSpanStyle;
    public int idColumnIndex;
    public CharacterStyle accentColorSpan;
    public CharacterStyle flaggedSpan;
    public String folderName;
    public MessageReference cachedReference;
    public TextSource messageActionsState;
    public int highlightColor;
    public DisplayModeProvider listener;
    public boolean conversationMode;
    public boolean batchMode;
    public boolean isLocalSearch;
    public boolean isFooterLoaded;
    public ListView listView;
    public boolean calledFromParentThread;
    public ItemBinder binder;
    public Bundle contactBundle;
    public BaseAdapter2 cursorAdapter;
    public Folder2.ConversationItem accountRef;
    public View footerView2;
    public SystemMsgView systemMsgView;
    public boolean awaitingResult;
    public ActionMenuHelper actionMenuHelper;
    public Context appContext;
    public View statusView;
    public boolean needsRefresh;
    public SlidingUpPanelLayout slidingPanel;
    public boolean hasSelection;
    public Tag[] tags;
    public View footerView4;
    public View headerView2;
    public boolean isDirty;
    public FrameLayout container;
    public View.OnClickListener clickListener;
    public View footerView5;
    public LinearLayout bottomLayout;
    public FolderListItem accountFolderStore;
    public View dividerView;
    public FolderListItem[] adapters;
    public boolean isSwipeEnabled;
    public FrameLayout contentFrame;
    public LayoutInflater inflater;
    public ViewGroup.LayoutParams layoutParams;
    public ColorHelper resourceProvider;
    public BatchSelector actionHandler;
    public Account2 currentFolder;
    public View footerLayout;
    public String[] accountUuids;
    public View footerView3;
    public Account2[] folders;
    public ActionModeHelper actionMode;
    public Boolean cachedFlag;
    public int selectedPosition;
    public int selectedCount;
    public LocalSearch localSearch;
    public Folder2.FolderType folderType;
    public int scrollPosition;
    public AppState messageController;
    public long currentMessageId;
    public long lastFetchTime;
    public long lastOpenTime;
    public long lastPageTime;
    public long lastLoadTime;
    public boolean processing;
    public Account2.FilterType filterType;

    public static class ListRowHolder {
        public TextView subjectView;

        public TextView dateView;
        public ImageView avatarView;
        public Button actionButton;
        public ProgressBar progressBar;

        public boolean selected;
        public boolean expanded;
        public View contentView;
        public View checkView;
        public View actionContainer;
    }

    public class CompactItemHolder extends BaseHolder {
        public ImageView avatarView;
        public ImageView actionIcon;
        public TextView dateText;
        public TextView linkSender;
        public TextView linkText;
        public View bottomSpace;
    }

    public class ExpandableItemHolder extends MessageViewHolder {
        public ViewGroup container;
        public RecyclerView recyclerView;

        public boolean isExpanded;
        public SwipeItemHolder checkboxHolder;

        public ExpandableItemHolder() {
            super();
        }
    }

    public class SwipeItemHolder extends BaseHolder implements View.OnClickListener {

        public CustomViewSwipeLayout swipeLayout;
        public List<SwipeBaseActionView> actionViews = new ArrayList<>();
        public View actionsContainer;
        public CheckBox checkBox;

        @Override
        public void onClick(View viewMask) {
            // Only checkbox clicks on a bound row (index above -1) toggle selection.
            if (index > -1 && viewMask.getId() == R.id.selected_checkbox) {
                int position2 = index;
                ItemBinder itemBinder = MessageListFragment.this.binder;
                if (itemBinder != null) {
                    itemBinder.mapPosition(position2);
                }
                MessageListFragment.this.onCheckboxToggled(position2);
            }
        }
    }

    public void updateSwipeActions(Account2 account, SwipeItemHolder holder, String folder, boolean localSearch,
                                   boolean showOffline, boolean read, boolean marked, boolean spam, boolean anySelected) {
        // Action codes are enum ordinals, so reordering Blue.SwipeMenuAction changes which views
        // count as enabled.
        final Set<Integer> actionCodes = account.getSwipeMenuActionCodes(folder, localSearch, anySelected);
        for (SwipeBaseActionView actionView : holder.actionViews) {
            // The chip color is set only when it differs, which avoids redundant updates on
            // rebinding.
            if (actionView.b() != account.getChipColor()) {
                actionView.setChipColor(account.getChipColor());
            }
            final Blue.SwipeMenuAction action = actionView.c();
            if (actionCodes.contains(action.ordinal())) {
                actionView.setBackgroundColor(highlightColor);
                actionView.setOnClickListener(clickListener);
                actionView.setEnabled(true);
            } else {
                actionView.setOnClickListener(null);
                actionView.setEnabled(false);
            }

            if (actionView instanceof SwipeBaseActionView.b) {
                SwipeBaseActionView.b checkable = (SwipeBaseActionView.b) actionView;
                switch (action) {
                    case READ:
                        if (checkable.isChecked() != read || !checkable.a()) {
                            checkable.setChecked(read);
                        }
                        break;
                    case STAR:
                        if (checkable.isChecked() != marked || !checkable.a()) {
                            checkable.setChecked(marked);
                        }
                        break;
                    case SPAM:
                        if (checkable.isChecked() != spam || !checkable.a()) {
                            checkable.setChecked(spam);
                        }
                        break;
                    case DONE:
                        // The DONE toggle follows the showOffline argument, not a done flag of its
                        // own.
                        if (checkable.isChecked() != showOffline || !checkable.a()) {
                            checkable.setChecked(showOffline);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns the row index of the message, or -1 if no row matches. Without doSearch, a cached
     * position above -1 wins and no scan runs. With doSearch, a found index is written back to
     * message.position.
     */
    public int searchMessagePosition(final MessageReference message, boolean doSearch, boolean fallbackSearch) {
        if (!doSearch) {
            int cachedPosition = message.position;
            if (cachedPosition > -1) {
                return cachedPosition;
            }
        }
        TextSource actionsState = messageActionsState;
        if (actionsState != null) {
            final String uid = message.uid;
            actionsState.getText();
            throw null;
        }
        ItemBinder itemBinder = binder;
        if (itemBinder != null) {
            itemBinder.mapPosition(0);
        }
        // With no adapter the count is 0, so the loop ends at once and the result is -1.
        int count = cursorAdapter != null ? cursorAdapter.getCount() : 0;
        int lookupPosition = 0;
        while (true) {
            if (lookupPosition >= count) {
                lookupPosition = -1;
                break;
            }
            Cursor cursor = (Cursor) cursorAdapter.getItem(lookupPosition);
            cursor.getString(16);
            cursor.getString(17);
            cursor.getLong(13);
            // Column 1 holds the row uid that is compared with message.uid.
            String rowUid = cursor.getString(1);
            cursor.getString(39);

            // An empty row uid never counts as an exact match. Each row is tested exactly, then by
            // prefix, so the first row passing either test wins, even if a later row matches
            // exactly.
            if (!StringUtils.isEmpty(rowUid) && rowUid.equals(message.uid)) {
                break;
            }

            if (fallbackSearch) {
                try {
                    // fall back to matching the uid part before its last dot
                    String lastThreadNumber = rowUid.substring(0, rowUid.lastIndexOf("."));
                    // Example: row uid "123.4" gives the prefix "123", which matches a message uid
                    // of "123.7".
                    if (message.uid.startsWith(lastThreadNumber)) {
                        break;
                    }
                } catch (Exception e) {
                }
            }
            lookupPosition++;
        }

        // Only a found position is cached, so a later call without doSearch still rescans after a
        // miss.
        if (doSearch && lookupPosition > -1) {
            message.position = lookupPosition;
        }
        return lookupPosition;
    }

    public boolean isNotThreadedDisplay() {
        return !batchMode;
    }

    public void flagAt(int position) {
        applyFlagAction(MessageFlag.FLAGGED, 9, position);
    }

    public final void addNoteFooter() {
        // The note item is created and added only once. Later calls are no-ops.
        if (noteFooterItem == null) {
            Resources resources = getResources();
            int bottomBarItemsColor = Blue.getBottomBarItemsColor(getHostContext());
            // The dark main color is used only when the dark theme and icon inversion are both on.
            int noteColor = ThemeManager.getInstance().isDarkTheme && Blue.isDarkThemeInvertIcons()
                    ? resources.getColor(R.color.blue_main_color_dark) : bottomBarItemsColor;
            int markerColor = ThemeManager.getInstance().accentColor;
            StringResolver stringCache = StringResolver.getInstance();
            noteFooterItem = new ColorHelper.ListChangeListener();
            noteFooterItem.color = markerColor;
            noteFooterItem.iconResId = R.drawable.ic_personal_note;
            noteFooterItem.iconColor = noteColor;
            noteFooterItem.label = stringCache.getString("imail_footer_note_self", R.string.imail_footer_note_self);
            noteFooterItem.viewId = R.id.note;
            folderItems.add(noteFooterItem);
        }
    }

    // Updates the list footer for the given loading progress and filter.
    public void updateFooter(int progress, boolean knownLast, final Account2.FilterType filter, boolean persist) {

        // Without a footer view there is nothing to update. LATER and DONE filters also leave the
        // footer untouched.
        if (footerView2 == null) {
            return;
        }

        if (filter != Account2.FilterType.LATER && filter != Account2.FilterType.DONE) {
            // While loading is in progress and not every expandedMessages flag is set, the footer
            // is left as is. With persist, the progress and knownLast values are kept in
            // selectedPosition and hasSelection.
            if (progress != 0 && !areAllFlagsSet()) {
                if (persist) {
                    selectedPosition = progress;
                    hasSelection = knownLast;
                }
                return;
            }
            if (persist) {
                selectedPosition = -1;
            }

            // Inbox and drafts in a local search, or an outbox folder, always count as sent
            // folders, whatever knownLast says.
            boolean isSentFolder = knownLast;
            if (currentFolder != null && isLocalSearch) {
                if (!currentFolder.getInboxFolderName().equals(folderName)
                        && !currentFolder.getDraftsFolderName().equals(folderName)) {
                    if (currentFolder.isExchangeAccount() && filter != Account2.FilterType.ALL) {
                        // For Exchange accounts outside inbox and drafts with a filter other than
                        // ALL, progress is forced to 8, which turns off the progress bar below.
                        progress = 8;
                    }
                } else {
                    isSentFolder = true;
                }
            } else if (folderType != null && folderType == Folder2.FolderType.OUTBOX) {
                isSentFolder = true;
            }
            String selection = folderName;
            // Until the footer is loaded, the folder is the first search folder that is not the
            // account default. If the choice is empty, the first folder is used.
            if (!isFooterLoaded) {
                List<String> folderNames = localSearch.getFolderNames();
                if (folderNames != null) {
                    for (String mSaveActiveFolder : folderNames) {
                        if (!currentFolder.getDefaultFolderName().equals(mSaveActiveFolder)) {
                            selection = mSaveActiveFolder;
                            break;
                        }
                    }
                    if (StringUtils.isEmpty(selection) && folderNames.size() > 0) {
                        selection = folderNames.get(0);
                    }
                }
            }

            int leaf;
            boolean isGroupedSync;
            // progress doubles as a View visibility (0 VISIBLE, 4 INVISIBLE, 8 GONE). A value of 4
            // is turned into GONE and marked as grouped sync, so the bar is never left invisible
            // but still taking space.
            if (progress == 4) {
                leaf = 8;
                isGroupedSync = true;
            } else {
                leaf = progress;
                isGroupedSync = false;
            }

            if (isLocalSearch && currentFolder != null && currentFolder.isExchangeAccount() &&
                    !Blue.isNoOfflineSyncLimit(currentFolder, selection)) {
                isGroupedSync = true;
            }

            final ListRowHolder holder = (ListRowHolder) footerView2.getTag();
            if (holder != null) {
                holder.selected = false;
                holder.expanded = leaf == 8;

                // hasActions is true while the progress bar shows. In that state the avatar and
                // subject are hidden and only the bar is seen.
                final boolean hasActions = leaf != 8;

                holder.avatarView.setVisibility(hasActions ? View.GONE : View.VISIBLE);
                holder.subjectView.setVisibility(hasActions ? View.GONE : View.VISIBLE);
                holder.progressBar.setVisibility(leaf);
                holder.checkView.setClickable(false);

                // hide giant compose button if option is disabled
                int composeVis = View.GONE;
                if (Blue.isStickyCompose()) {
                    composeVis = View.VISIBLE;
                }

                holder.contentView.setVisibility(composeVis);

                final StringResolver stringSource = StringResolver.getInstance();
                Account2 currentAccount = isLocalSearch ? currentFolder : null;
                if (!hasActions) {
                    // Exchange accounts that are not limited by the sync window get the "synced N
                    // days" note, unless the user hides it.
                    if (isGroupedSync && !Blue.isHideDaysToSyncFooter()) {

                        boolean knownOffline = false;
                        if (currentAccount != null) {
                            // Outside a local search, the note applies if any listed account is
                            // Exchange.
                            knownOffline = currentAccount.isExchangeAccount();
                        } else if (folders != null) {
                            for (Account2 a : folders) {
                                if (a.isExchangeAccount()) {
                                    knownOffline = true;
                                    break;
                                }
                            }
                        }

                        if (knownOffline) {
                            int days = Blue.getDaysToSync(currentAccount, selection);

                            SpannableStringBuilder spannable = new SpannableStringBuilder(stringSource.getFormattedString("status_offline_synced", R.string.status_offline_synced, days));
                            int end1 = spannable.length();
                            spannable.setSpan(explainSpanStyle, 0, end1, 0);
                            String tap = stringSource.getString("status_offline_synced_tap", R.string.status_offline_synced_tap);
                            spannable.append("\n").append(tap);
                            // Skips the newline added between the two parts. Example: a
                            // 20-character status gets the explain span over 0 to 20, the newline
                            // sits at 20, and the accent span runs from 21 to the end.
                            int start2 = end1 + 1;
                            spannable.setSpan(accentColorSpan, start2, spannable.length(), 0);
                            holder.subjectView.setText(spannable);
                            holder.avatarView.setVisibility(View.VISIBLE);
                            holder.checkView.setClickable(true);
                        }
                        // The sync button is hidden when no Exchange account applies.
                        updateFooterVisibility(!knownOffline, false);
                    } else {
                        if (isSentFolder) {
                            holder.selected = true;
                        }

                        String emptyMessage = stringSource.getString("status_no_more_messages", R.string.status_no_more_messages);

                        // The text is chosen from the fragment's filterType field, not the filter
                        // argument.
                        if (filterType == Account2.FilterType.UNREAD) {
                            emptyMessage = stringSource.getString("status_no_more_messages_unread", R.string.status_no_more_messages_unread);
                        } else if (filterType == Account2.FilterType.FLAGGED) {
                            emptyMessage = stringSource.getString("status_no_more_messages_starred", R.string.status_no_more_messages_starred);
                        }

                        if (isSentFolder) {
                            holder.subjectView.setText(emptyMessage);
                        } else {
                            // Filtered groups with more than 10 members get the large-group
                            // failure text.
                            if (listener != null && listener.isFiltered() && listener.getGroupSize() > 10) {
                                holder.subjectView.setText(stringSource.getString("status_loading_failure_large_group", R.string.status_loading_failure_large_group));
                            } else {
                                holder.subjectView.setText(stringSource.getString("status_loading_failure", R.string.status_loading_failure));
                            }
                        }
                        holder.avatarView.setVisibility(View.GONE);
                    }
                } else {
                    // isSwipeEnabled still holds its value from the previous call here, because it
                    // is reassigned only after the footer is drawn.
                    if (isSwipeEnabled) {
                        clearSelectedFlags(false);
                    }
                }
            }

            isSwipeEnabled = !isSentFolder;
            // Per-folder counts and the sent flag are stored only for a local search with a named
            // folder.
            if (persist && currentFolder != null && isLocalSearch && !StringUtils.isEmpty(folderName)) {
                currentFolder.recordFilterCount(folderName, filter, progress);
                currentFolder.getUnreadCountMap().put(folderName, isSentFolder);
            }
        }
    }

    public final void attachSlidingPanel() {
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The panel goes into contentFrame first. footerView4 is then added as the main child and
        // container as the sliding child, since SlidingUpPanelLayout treats its first child as
        // content and its second as the panel.
        contentFrame.addView(slidingPanel, layoutParams);
        slidingPanel.addView(footerView4, panelParams);
        slidingPanel.addView(container, panelParams);
        listener.setSlidingPanel(slidingPanel);
    }

    public final void saveThreadState() {
        // Nothing to save without arguments.
        Bundle args = getArguments();
        // Each key holds exactly one field, and some names differ from the field (threadParentId
        // holds lastFetchTime), so readers must use the same pairing.
        if (args == null) {
            return;
        }
        args.putBoolean(ARG_THREADED_LIST, conversationMode);
        args.putBoolean(ARG_IS_THREAD_DISPLAY, batchMode);
        args.putLong(PREFERENCE_THREAD_ID, currentMessageId);
        args.putLong(PREFERENCE_THREAD_PARENT_ID, lastFetchTime);
        args.putLong(PREFERENCE_THREAD_GROUP_ID, lastOpenTime);
        args.putLong(PREFERENCE_THREAD_PARENT_GROUP_ID, lastPageTime);
        args.putLong(PREFERENCE_THREAD_CONTACT_ID, lastLoadTime);
        args.putBoolean(PREFERENCE_THREAD_CALLED_FROM_PARENT, calledFromParentThread);
        args.putParcelable("searchObject", localSearch);
        // A null contactBundle leaves any bundle already stored under this key in place.
        if (contactBundle != null) {
            args.putBundle(MessageListFragment.CONTACT_BUNDLE, contactBundle);
        }
    }

    /**
     * Gets the position of the message in the list.
     *
     * @param message
     */
    public int getMessagePosition(final MessageReference message) {
        // Always forces a fresh scan and caches the position it finds.
        int cachedResult = resolveMessagePosition(message, true);
        return cachedResult;
    }

    /**
     * Checks whether the reference matches the first item of the list.
     *
     * @param reference
     * @return true if this message ref matches that of the first item
     */
    public boolean isReferenceAtTop(MessageReference reference) {
        // With an empty adapter any non-null reference counts as being at the top. A null
        // reference or a null adapter gives false.
        if (reference != null && cursorAdapter != null) {
            int topPosition = 0;
            if (!cursorAdapter.isEmpty()) {
                binder.mapPosition(topPosition);
                MessageReference topMsg = getReferenceAt(topPosition);
                if (!reference.equals(topMsg)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Snoozes the item at the given list position.
     *
     * @param position   list position of the item
     * @param datePicker time to snooze until
     * @param header     passed on with the snooze request
     */
    public void snoozeItem(int position, Calendar datePicker, String header) {

        // Positions past the end are ignored. Example: with 5 items, position 5 returns here.
        if (listView.getAdapter().getCount() < position + 1) {
            return;
        }

        final Object item = listView.getItemAtPosition(position);
        Cursor cursor = null;
        // An item may be a conversation wrapper around a cursor or the cursor itself. Column 0 is
        // the id and column 1 is passed as the snippet.
        if (item instanceof ConversationMessageItem) {
            ConversationMessageItem messageListInfo = (ConversationMessageItem) item;
            cursor = messageListInfo.getCursor();
        } else {
            cursor = (Cursor) item;
        }
        if (cursor == null) {
            return;
        }
        int _id = cursor.getInt(0);
        String snippet = cursor.getString(1);

        ContentResolver cr = ((MessageList) getActivity()).getContentResolver();
        scheduleSnooze(snippet, _id, datePicker, cr, false, appContext, "Item_Snoozed", header);

        listener.onMessageOpened(activeMessage);
    }

    /**
     * Marks the message at the given list position as seen.
     *
     * @param listPosition
     */
    public void markSeen(int listPosition) {
        applyFlagAction(MessageFlag.SEEN, 8, listPosition);
    }

    public void refreshView() {
        // Headers are rebuilt before the optional selection update, so the update sees the final
        // header set.
        updateSearchBar();
        addStatusBarHeader();
        addSystemMsgHeader();
        if (needsRefresh) {
            setSelectionAndUpdate(true);
        }
    }

    public final void attachFooterLayout() {
        // Widths come from the weights: footerView4 takes 3/8 and container 5/8 of what is left
        // after the 1px divider. On 800px that is about 300px and 499px.
        contentFrame.addView(bottomLayout, layoutParams);
        footerView4.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        bottomLayout.addView(footerView4, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3.0f));
        bottomLayout.addView(dividerView, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        bottomLayout.addView(container, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 5.0f));
        listener.addHeaderView(container, this);
    }

    public void selectPosition2(int listPos) {
        onCheckboxToggled(listPos);
    }

    public int findMessagePosition(MessageReference message, boolean cache, boolean useGrouping) {
        int cachedResult = searchMessagePosition(message, cache, useGrouping);

        return cachedResult;
    }

    public void onContactUpdated(FlaggedLabel label) {
        String email = label.getLabel();
        boolean drawerOpen = label.isEnabled();

        try {
            if (accountRef != null) {
                // Only the open batch view for this account's address reacts. With no accountRef
                // the whole adapter is refreshed. Exceptions are swallowed so a contact event
                // cannot break the list.
                if (UiUtils.normalizeAddress(accountRef.getEmail()).equals(email) && batchMode && headerView2 != null) {
                    if (drawerOpen) {
                        headerView2.setVisibility(View.VISIBLE);
                        EmailAddress address = label.getTarget();
                        BaseContact contacts = AddressContacts.getInstance(currentFolder.getUuid()).getContact(address.getAddress());
                        EmailAddress localEmail = new EmailAddress(address);
                        if (contacts != null && !StringUtils.isEmpty(contacts.getName())) {
                            localEmail.setName(contacts.getName());
                        }
                        final ImageView avatarImageView = (ImageView) headerView2.findViewById(R.id.contact_avatar);
                        loadAvatar(avatarImageView, localEmail);
                    } else {
                        headerView2.setVisibility(View.GONE);
                    }
                }
            } else {
                if (cursorAdapter != null) {
                    cursorAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
    }

    public void setScrollListener(AbsListView.OnScrollListener getGroupItemHeader) {
        // ScrollListView keeps several listeners. A plain ListView holds only one, so setting it
        // replaces the old one.
        if (listView instanceof ScrollListView) {
            if (getGroupItemHeader != null) {
                ((ScrollListView) listView).addScrollListener(getGroupItemHeader);
            } else {
                ((ScrollListView) listView).removeScrollListener(getGroupItemHeader);
            }
        } else {
            listView.setOnScrollListener(getGroupItemHeader);
        }
    }

    // Adds or removes the search bar header of the list.
    public final void updateSearchBar() {
        // When the option is off, the header is removed and the reference dropped, so turning it
        // back on inflates a new one.
        if (Blue.isDontShowSearchBar()) {
            // remove view if option disabled
            if (footerLayout != null && listView != null) {
                listView.removeHeaderView(footerLayout);
                footerLayout = null;
            }
            return;
        }

        // The search bar shows only outside threaded and search views, and only while the host has
        // no folder loaded.
        if (!isThreaded() && !isSearching() && (listener == null || !listener.isFolderLoaded())) {

            if (footerLayout == null) {
                LayoutInflater inflater = LayoutInflater.from(((AppCompatActivity) getActivity()).k2().i());
                footerLayout = inflater.inflate(R.layout.search_view_lyt, new FrameLayout(getActivity()));
            }

            if (footerLayout == null) {
                return;
            }

            View searchLayout = footerLayout.findViewById(R.id.search_view_lyt);

            if (Blue.isDockTabsToBottom()) {
                int padding = UiUtils.dp(2.0F);
                // With tabs docked at the bottom, the bar gets 8dp of top padding instead of 2dp.
                int topPadding = UiUtils.dp(8.0F);
                searchLayout.setPadding(padding, topPadding, padding, padding);
            } else {
                int padding = UiUtils.dp(2.0F);
                searchLayout.setPadding(padding, padding, padding, padding);
            }

            Resources.Theme theme = getActivity().getTheme();
            TypedValue typedValue = new TypedValue();
            theme.resolveAttribute(R.attr.search_bar_text_color, typedValue, true);
            final int searchBarTextColor = typedValue.data;

            theme.resolveAttribute(R.attr.search_bar_icon_color, typedValue, true);
            final int searchBarIconColor = typedValue.data;

            theme.resolveAttribute(R.attr.search_bar_inner_bg_color, typedValue, true);
            final int searchBarInnerColor = typedValue.data;

            theme.resolveAttribute(R.attr.search_bar_outer_bg_color, typedValue, true);
            final int searchBarOuterColor = typedValue.data;

            // set the search_view_inner bg color to use the color indicated by the theme
            GradientDrawable rect = (GradientDrawable) getResources().getDrawable(R.drawable.gray_rect);
            rect.setColor(searchBarInnerColor);
            UiUtils.setBackground(footerLayout.findViewById(R.id.search_view_inner), rect);

            searchLayout = footerLayout.findViewById(R.id.search_view_lyt);
            UiUtils.setBackground(searchLayout, new ColorDrawable(searchBarOuterColor));

            ImageView searchIcon = (ImageView) searchLayout.findViewById(R.id.search_view_iv);
            TextView searchText = (TextView) searchLayout.findViewById(R.id.search_view_tv);
            searchText.setTextColor(searchBarTextColor);
            StringResolver stringSource = StringResolver.getInstance();
            searchText.setText(stringSource.getString("search_action", R.string.search_action));
            AppContext resources = AppContext.getInstance();
            Drawable tinted = resources.getResources().getDrawable(R.drawable.ic_search_api);
            // mutate() keeps the tint from affecting other users of the same resource drawable.
            tinted.mutate().setColorFilter(searchBarIconColor, PorterDuff.Mode.SRC_ATOP);
            searchIcon.setImageDrawable(tinted);
            if (listView != null) {
                // Removing the header before adding it again keeps repeated calls from stacking
                // duplicate headers.
                listView.removeHeaderView(footerLayout);
                listView.addHeaderView(footerLayout, null, true);
                searchLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSearch(MessageListFragment.this);
                    }
                });
                listView.requestFocus();
            }
        }
    }

    public void loadAvatarAsync(final ExpandableItemHolder expandableItemHolder, final ConversationData conversationData,
                                final int position, final ImageView imageView, final String from, final long contactId) {
        // The contacts call runs on Blue.threadPool, so it does not block the calling thread.
        Blue.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                ContactsApi.getClusterTopConvs(from, contactId);
            }
        });
    }

    public int findPositionById(long id) {
        binder.mapPosition(0);

        // Linear scan on the id column. Returns -1 when no row has the id.
        for (int i = 0, count = cursorAdapter.getCount(); i < count; ++i) {
            Cursor c = ((Cursor) cursorAdapter.getItem(i));
            if (c.getLong(idColumnIndex) == id) {
                return i;
            }
        }

        return -1;
    }

    public boolean areAllFlagsSet() {
        // A null array means no flags are set. An empty array yields true, because the result
        // starts as true.
        if (expandedMessages == null) {
            return false;
        } else {
            boolean result = true;

            for (int i = 0; i < expandedMessages.length; i++) {
                result &= expandedMessages[i];
            }

            return result;
        }
    }

    public final void applyActionAt(int position) {
        AbstractMessage message = getMessage(toListPosition(position));
        if (message != null) {
            applyAction(Collections.singletonList(message));
            UsageTracker.logAction(getSwipeDescription());
            listener.onMessageOpened(activeMessage);
        }
    }

    public void applyAction(List<AbstractMessage> messages) {
        boolean swipeEnabled = isSwipeEnabled();
        boolean clusterMode = isClusterMode();
        boolean threaded = conversationMode;
        if (actionMode != null) {
            // In action mode, settings override the defaults. Conversation without cluster turns
            // off swipe, which also clears the cluster argument below. Cluster alone forces
            // cluster mode. Neither one makes the action apply to single messages.
            if (Blue.isExecuteOnConversation()) {
                if (!Blue.isExecuteOnCluster()) {
                    swipeEnabled = false;
                }
            } else if (Blue.isExecuteOnCluster()) {
                clusterMode = true;
            } else {
                threaded = false;
            }
        }
        if (threaded && shouldShowConversations()) {
            actionHandler.applyToThreads(messages, Blue.isGroupConversations(), swipeEnabled, clusterMode && swipeEnabled);
        } else {
            actionHandler.applyToMessages(messages);
        }
    }

    public final void updateFooterVisibility(boolean hideSyncButton, boolean showDate) {
        View view = footerView2;
        if (view == null) {
            return;
        }
        ListRowHolder holder = (ListRowHolder) view.getTag();
        // Hiding the footer actions takes precedence over all other footer visibility rules.
        if (shouldHideFooterActions()) {
            holder.actionContainer.setVisibility(View.GONE);
            return;
        }
        if (holder != null) {
            holder.checkView.setVisibility(hideSyncButton ? View.GONE : View.VISIBLE);
            // The action row shows only when every expandedMessages flag is set.
            holder.actionContainer.setVisibility(areAllFlagsSet() ? View.VISIBLE : View.GONE);
            if (hideSyncButton) {
                // INVISIBLE keeps the date's space, so the layout does not shift when it is
                // hidden.
                holder.dateView.setVisibility(showDate ? View.VISIBLE : View.INVISIBLE);
            } else {
                holder.dateView.setVisibility(View.VISIBLE);
            }
        }
    }
}
