package unnamed;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.base.model.Tag;
import com.belroria.blue.view.AppSwipeRefreshLayout;
import com.views.StatusBarView;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * MessageListFragment is the fragment that displays a list of messages.
 */
@SuppressWarnings("boxing")
public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ConfirmationDialogFragment.ConfirmationListener, View.OnClickListener, StateListener {
    public static int MIN_COLUMN_COUNT = 48;

    public int selectedPosition;
    public boolean hasPendingLoad;
    public boolean awaitingResult;
    public boolean needsRefresh;
    public boolean calledFromParentThread;
    public boolean isFooterLoaded;
    public boolean isListLoaded;
    public MessageCursorAdapter cursorAdapter;
    public FolderAdapter accountFolderStore;
    public ItemBinder binder;
    public ListCallbacks listener;
    public View contentView;
    public ListView listView;
    public AppSwipeRefreshLayout swipeRefreshLayout;
    public ActionModeCallback actionModeCallback;
    public int idColumnIndex;
    public View.OnClickListener clickListener;
    public ActionMode actionMode;
    public MailAccount currentFolder;
    public String folderName;
    public Folder2.FolderType folderType;
    public Tag[] tags;
    public View emptyView;
    public Folder2.ConversationItem pendingLoadPositionAlt;
    public ItemSelector bottomBar;
    public LayoutInflater inflater;

    public Set<Long> selectedIds;
    public Set<Integer> selectedPositions;
    public boolean[] selectedFlags;
    public int selectedCount;
    public int actionState;
    public int scrollPosition;
    public boolean isSwipeEnabled;
    public StatusBarView statusBar;
    public SlidingUpPanelLayout slidingPanel;
    public View footerView4;
    public ViewGroup.LayoutParams layoutParams;
    public FrameLayout container;
    public FrameLayout listContainer;
    public LinearLayout bottomLayout;
    public View dividerView;

    public SectionMap<String, CachedItemViews> itemCache;
    public MailAccount[] folders;
    public FolderAdapter[] adapters;
    public boolean hasSelection;
    public boolean isLocalSearch;
    public boolean conversationMode;
    public boolean clickPending;

    public final FilterChangeListener filterListener;

    public final MessageHandler uiHandler;

    public class CompactItemHolder extends SnoozeTarget {
        public ImageView actionIcon;
        public TextView linkSender;
        public TextView linkText;
        public TextView dateText;
        public ImageView avatarView;
        public View bottomSpace;
    }

    /**
     * In local search, only the single accountFolderStore can match. Otherwise the first adapter
     * whose name equals folder is updated, and a null folder changes nothing.
     */
    public final void setFolderRefreshing(String folder, boolean refreshing) {
        if (isLocalSearch) {
            if (accountFolderStore != null) {
                if (accountFolderStore.name.equals(folder)) {
                    accountFolderStore.refreshing = refreshing;
                }
            }
        } else if (adapters != null && adapters.length > 0 && folder != null) {
            FolderAdapter fp = null;
            for (int i = 0; i < adapters.length; i++) {
                if (folder.equals(adapters[i].name)) {
                    fp = adapters[i];
                    break;
                }
            }
            if (fp != null) {
                fp.refreshing = refreshing;
            }
        }
        // The empty view is shown only when a refresh ends on an empty list, so it does not flash
        // while loading.
        if (!refreshing && isListEmpty()) {
            showEmptyView();
        }
    }

    public View getEmptyViewIfThreaded() {
        return isThreaded() ? emptyView : null;
    }

    public boolean isLastReference(MessageReference ref) {
        // An empty adapter makes any non-null reference count as the last one.
        return ref != null && cursorAdapter != null && (cursorAdapter.isEmpty() || ref.equals(getReferenceAt(cursorAdapter.getCount() - 1)));
    }

    public final void archiveMessage(MessageItem messageItem) {
        archiveMessages(Collections.singletonList(messageItem));
    }

    public final void sendFoldersToListener() {
        if (listener != null) {
            Folder2.FolderType type;
            // The folder type is taken, in order, from currentFolder and folderName once the
            // footer is loaded, then from folderType, then INBOX.
            if (currentFolder != null && isFooterLoaded && !StringUtils.isEmpty(folderName)) {
                type = UiUtils.getFolderType(currentFolder, folderName);
            } else {
                if (folderType != null) {
                    type = folderType;
                } else {
                    type = Folder2.FolderType.INBOX;
                }
            }

            listener.setFolders(folders, type);
            // Swiping is enabled only after the listener has received the folders.
            isSwipeEnabled = true;
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        // listener must be non-null here. Pull-to-refresh stays off whenever a folder is loaded or
        // the list is threaded, whatever enabled says.
        if (!listener.isFolderLoaded() && !isThreaded()) {
            swipeRefreshLayout.setEnabled(enabled);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null when the menu has no such item, so only an existing translate item
        // is hidden.
        MenuItem menuItem = menu.findItem(R.id.gem_translate);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    public void setupSlidingLayout() {
        // Building happens once. Later calls only re-read the pull-back setting, and both
        // slidingPanel and bottomLayout must already exist.
        if (slidingPanel != null && bottomLayout != null) {
            slidingPanel.setTouchEnabled(Blue.isEnablePullBack());
        } else {
            // The panel and bottomLayout share this one LayoutParams instance.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            slidingPanel = new SlidingUpPanelLayout(getHostActivity());
            slidingPanel.setGravity(Gravity.BOTTOM);
            slidingPanel.setLayoutParams(layoutParams);
            slidingPanel.setPanelHeight(0);
            slidingPanel.setShadowHeight(0);
            slidingPanel.setTouchEnabled(Blue.isEnablePullBack());
            // The array must hold at least two ids: index 0 for the inflated view and index 1 for
            // the container.
            int[] layoutIds = getLayoutIds();

            footerView4 = inflater.inflate(getLayoutId(), null);
            footerView4.setId(layoutIds[0]);

            container = new FrameLayout(getHostActivity());
            container.setId(layoutIds[1]);

            bottomLayout = new LinearLayout(getHostActivity());
            bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            bottomLayout.setWeightSum(8);
            bottomLayout.setLayoutParams(layoutParams);
            bottomLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The width is forwarded only when the right edge moves, not on every layout
                    // pass.
                    if (right != oldRight) {
                        int left2 = getPanelView(MessageListFragment.this).getWidth();
                        listener.setSelectedCount(left2);
                    }
                }
            });

            dividerView = inflater.inflate(R.layout.split_msg_list_devider, null);
            // listener must be non-null when the layout is built for the first time.
            listener.onViewAttached(this, footerView4);
        }
    }

    public final void deselectFolder(String folderName) {
        // This has an effect only in local search, and only for the folder held by
        // accountFolderStore.
        if (isLocalSearch) {
            if (accountFolderStore != null) {
                if (accountFolderStore.name.equals(folderName)) {
                    applyFilterAction(8, false, null);
                }
            }
        }
    }

    public StatusBarView getStatusBar() {
        // The view is created lazily and reused, so repeated calls return the same instance.
        if (statusBar == null) {
            statusBar = new StatusBarView(getHostActivity());
        }
        return statusBar;
    }

    public boolean isClusterAt(int position) {
        Cursor cursor = (Cursor) cursorAdapter.getItem(position);
        return cursor != null && cursor.getInt(48) > 1;
    }

    public final void archiveMessages(final List<MessageItem> messages) {
        archiveThreads(messages, conversationMode);
    }

    public void performItemClickLater(final View view, final int position) {
        // The click is posted so it runs after the current event finishes, not inside it.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                int adapterPosition;
                int headerCount = listView.getHeaderViewsCount();
                adapterPosition = toListPosition(position);
                // The list receives the converted position, but the item id is looked up with the
                // raw adapter position.
                listView.performItemClick(view, adapterPosition, cursorAdapter.getItemId(position));
                view.setPressed(false);
                // The pending flag is cleared only after the click has been delivered.
                setClickPending(MessageListFragment.this, false);
            }
        });
    }

    /**
     * Enable or disable selection mode.
     *
     * @param enable true to enable selection mode, false to disable
     */
    public void setSelectionMode(boolean enable) {
        // Enabling selects every row in the adapter rather than starting with an empty selection.
        // Counters are reset first so that a repeated call does not add to earlier totals.
        if (enable) {
            // With no rows, this returns before the action mode starts and before
            // notifyDataSetChanged.
            if (cursorAdapter.getCount() == 0) {
                return;
            }

            selectedCount = 0;
            actionState = 0;

            binder.mapPosition(0);
            final int count = cursorAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Cursor cursor = (Cursor) cursorAdapter.getItem(i);
                long id = cursor.getLong(idColumnIndex);
                selectedIds.add(id);
                selectedPositions.add(i);

                // Column 48 is read only when the row has more than MIN_COLUMN_COUNT (48) columns,
                // which guarantees index 48 exists. Outside conversation mode every row counts as
                // one message.
                boolean hasChildren = conversationMode && shouldShowConversations()
                        && cursor.getColumnCount() > MIN_COLUMN_COUNT;
                // In cluster mode, a row is expanded only when column 15 is -1 as well. The same
                // test is repeated below for actionState.
                if (isClusterMode() && hasChildren) {
                    hasChildren = cursor.getLong(15) == -1;
                }
                // A row with a column-48 value above 1 adds that many messages, otherwise 1. For
                // example, rows with values 3, 0 and 1 give selectedCount 3 + 1 + 1 = 5.
                // actionState counts only the rows among these whose column 15 is -1.
                if (hasChildren) {
                    int messageCount = cursor.getInt(48);
                    selectedCount += messageCount > 1 ? messageCount : 1;
                    hasChildren = cursor.getLong(15) == -1;
                    if (hasChildren) {
                        actionState++;
                    }
                } else {
                    selectedCount++;
                }
            }

            // The action mode is started only once. A repeated enable just recounts and refreshes
            // the bars and menus.
            if (actionMode == null) {
                actionMode = ((AppCompatActivity) getHostActivity()).startSupportActionMode(actionModeCallback);
                showActionMode();
            }

            updateActionBarTitle();
            updateToolbarVisibility();
            refreshConversationState();
            updateSelectionBar();
            updateSelectionState();
            updateSelectionActions();
            updateFlagState();
            updateMenuState();
            refreshViews();
        } else {
            // Disabling clears both selection sets and both counters before finishing the action
            // mode. actionMode is set to null so the next enable starts a new one.
            selectedIds.clear();
            selectedPositions.clear();
            selectedCount = 0;
            actionState = 0;
            if (actionMode != null) {
                actionMode.finish();
                actionMode = null;
            }
        }
        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Flag and unflag finish the action mode directly and return, so the shared cleanup at
            // the end is skipped.
            case R.id.unflag:
                setMessageFlag(MessageFlag.FLAGGED, false);
                selectedCount = 0;
                if (actionMode != null) {
                    actionMode.finish();
                }
                return;
            case R.id.flag:
                setMessageFlag(MessageFlag.FLAGGED, true);
                selectedCount = 0;
                if (actionMode != null) {
                    actionMode.finish();
                }
                return;
            case R.id.menu_delete_all_btn:
                showDialog3(0);
                break;
            // When confirmation is on, this breaks before selectedCount is reset. The selection
            // survives while the dialog is open, and the cleanup below runs only if the count was
            // already zero.
            case R.id.menu_delete_btn:
                if (Blue.showDeleteConfirm()) {
                    showDialog3(3);
                    break;
                } else {
                    deleteMessages(getSelectedMessages());
                }
                selectedCount = 0;
                break;
            case R.id.menu_archive_btn:
                archiveMessages(getSelectedMessages());
                selectedCount = 0;
                break;
            // This toggles: it deselects when everything is already selected, otherwise it starts
            // loading. It returns so the selection counters stay untouched.
            case R.id.menu_mark_all_btn:
                if (hasAllSelected()) {
                    deselectAll();
                } else {
                    showLoadingState();
                }
                return;
            case R.id.menu_more_btn:
                AppCompatActivity activity = (AppCompatActivity) getHostActivity();
                Context context = activity.getSupportActionBar().getThemedContext();
                PopupMenu popup = new PopupMenu(context, view);
                popup.setOnMenuItemClickListener(actionModeCallback);
                popup.inflate(R.menu.message_list_multi_context);

                final StringResolver resolver = StringResolver.getInstance();

                Menu menu = popup.getMenu();
                // Titles come from the resolver by key, with the resource id as the fallback text.
                menu.findItem(R.id.mark_as_read).setTitle(resolver.getString("mark_as_read_action", R.string.mark_as_read_action));
                menu.findItem(R.id.mark_as_done).setTitle(resolver.getString("mark_as_done_action", R.string.mark_as_done_action));
                menu.findItem(R.id.mark_as_undone).setTitle(resolver.getString("mark_as_undone_action", R.string.mark_as_undone_action));
                menu.findItem(R.id.flag).setTitle(resolver.getString("flag_action", R.string.flag_action));
                menu.findItem(R.id.unflag).setTitle(resolver.getString("unflag_action", R.string.unflag_action));
                menu.findItem(R.id.spam).setTitle(resolver.getString("mark_as_spam_action", R.string.mark_as_spam_action));
                menu.findItem(R.id.unspam).setTitle(resolver.getString("unmark_as_spam_action", R.string.unmark_as_spam_action));
                menu.findItem(R.id.undelete).setTitle(resolver.getString("undelete_action", R.string.undelete_action));
                menu.findItem(R.id.select_all).setTitle(resolver.getString("edit_mark_all", R.string.edit_mark_all));
                menu.findItem(R.id.configure_menu).setTitle(resolver.getString("configure_menu_action", R.string.configure_menu_action));
                menu.findItem(R.id.menu_delete).setTitle(resolver.getString("delete_action", R.string.delete_action));
                menu.findItem(R.id.menu_delete_all).setTitle(resolver.getString("edit_delete_all", R.string.edit_delete_all));
                menu.findItem(R.id.menu_archive).setTitle(resolver.getString("archive_action", R.string.archive_action));
                menu.findItem(R.id.menu_move).setTitle(resolver.getString("move_action", R.string.move_action));

                // Single-item actions are offered only when something is selected in an outbox or
                // remote folder. Otherwise they are all hidden.
                if (selectedCount > 0 && isOutboxOrRemote()) {

                    prepareOptionsMenu(menu);
                } else {
                    menu.findItem(R.id.mark_as_read).setVisible(false);
                    menu.findItem(R.id.mark_as_done).setVisible(false);
                    menu.findItem(R.id.mark_as_undone).setVisible(false);
                    menu.findItem(R.id.flag).setVisible(false);
                    menu.findItem(R.id.unflag).setVisible(false);
                    menu.findItem(R.id.spam).setVisible(false);
                    menu.findItem(R.id.unspam).setVisible(false);
                    menu.findItem(R.id.undelete).setVisible(false);
                    menu.findItem(R.id.menu_archive).setVisible(false);
                    menu.findItem(R.id.menu_move).setVisible(false);
                    menu.findItem(R.id.menu_delete).setVisible(false);
                    MenuItem emptyTrash = menu.findItem(R.id.menu_delete_all);
                    // Empty-all is shown only in local search, in a draft or sent folder, with
                    // nothing selected and at least one row.
                    boolean showEmptyTrash = isLocalSearch && currentFolder != null && currentFolder.isDraftOrSentFolder(folderName)
                            && selectedIds.size() == 0 && cursorAdapter.getCount() > 0;
                    emptyTrash.setVisible(showEmptyTrash);
                }
                if (listener != null && listener.isFolderLoaded()) {
                    menu.findItem(R.id.configure_menu).setVisible(false);
                }
                configureMenu(menu);

                // This loop runs after configureMenu, so the actions listed in
                // Blue.getMultiEditViewActions() stay hidden in this popup whatever was set
                // before.
                for (Blue.SwipeMenuAction defaultAction : Blue.getMultiEditViewActions()) {
                    switch (defaultAction) {
                        case DELETE:
                            menu.findItem(R.id.menu_delete).setVisible(false);
                            menu.findItem(R.id.menu_delete_all).setVisible(false);
                            break;
                        case ARCHIVE:
                            menu.findItem(R.id.menu_archive).setVisible(false);
                            break;
                        case MOVE:
                            menu.findItem(R.id.menu_move).setVisible(false);
                            break;
                        case MARK_ALL:
                            menu.findItem(R.id.select_all).setVisible(false);
                            break;
                        case SPAM:
                            menu.findItem(R.id.spam).setVisible(false);
                            menu.findItem(R.id.unspam).setVisible(false);
                            break;
                    }
                }

                popup.show();
                return;
            case R.id.menu_spam_btn:
                showMarkAsSpamDialog(getSelectedMessages(), false);
                selectedCount = 0;
                break;
            case R.id.menu_unspam_btn:
                checkSpamAndProceed(getSelectedMessages());
                selectedCount = 0;
                break;
            case R.id.mark_as_done:
                submitConversations(getSelectedMessages());
                selectedCount = 0;
                break;
            case R.id.mark_as_undone:
                performActionOnItems(getSelectedMessages());
                selectedCount = 0;
                break;
            case R.id.message_list_link:
                if (listener != null) {
                    if (calledFromParentThread) {
                        listener.refreshList();
                        break;
                    }
                    if (currentFolder != null && pendingLoadPositionAlt != null) {
                        MessageList.ConversationInfo info = new MessageList.ConversationInfo(currentFolder, pendingLoadPositionAlt);
                        listener.applyDisplayOptions(info, false, true);
                    }
                }
                break;
            case R.id.mark_as_read:
                setMessageFlag(MessageFlag.SEEN, true);
                selectedCount = 0;
                break;
            case R.id.mark_as_unread:
                setMessageFlag(MessageFlag.SEEN, false);
                selectedCount = 0;
                break;
            case R.id.menu_move:
                addMessages(getSelectedMessages());
                selectedCount = 0;
                break;
        }

        // Cleanup runs only when the chosen action left the count at zero. Cases that return early
        // skip it.
        if (selectedCount == 0) {
            actionState = 0;
            cancelPendingTask();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The bottom bar is hidden in split view and shown in every other display mode.
        if (listener != null && bottomBar != null) {
            View parent = bottomBar.getView();
            if (parent != null) {
                MessageList.DisplayMode sort = listener.getSortType();
                if (sort == MessageList.DisplayMode.SPLIT_VIEW) {
                    parent.setVisibility(View.GONE);
                } else {
                    parent.setVisibility(View.VISIBLE);
                }
            }
        }

        updateEmptyView(newConfig.orientation);
        // After a configuration change, the list is re-enabled and refresh is re-evaluated, and
        // refresh may still end up off.
        listView.setEnabled(true);
        setRefreshEnabled(true);
        if (needsRefresh) {
            // The selection update runs 100 ms later on the UI thread rather than inside this
            // callback.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSelectionAndUpdate(true);
                }
            }, 100);

        }
    }

}
