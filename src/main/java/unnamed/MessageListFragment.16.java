package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.systemmsg.views.SystemMsgView;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Shows a message list and handles item clicks and long clicks, confirmation dialog results, view
 * clicks and state callbacks, including a multi-select edit mode.
 */
public class MessageListFragment extends AnimatedFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ConfirmationDialogFragment.ConfirmationListener, View.OnClickListener, StateListener {

    /**
     * Static, so all instances share it and it outlives any one fragment.
     */
    public static Cursor lastClosedCursor;

    /**
     * Static, so the active message is shared by all instances.
     */
    public static MessageReference activeMessage;

    public static int MIN_COLUMN_COUNT = 48;

    public static final String[] ignoredFolders = Utils.copyPrefix(MessageListFragment.messageColumns, 47);

    public static boolean isCompact;

    public List<FooterModel.ActionItem> folderItems;
    public CharacterStyle boldStyle;
    public CharacterStyle flaggedSpan;
    public CharacterStyle blackColorSpan;
    public String folderName;
    public CharacterStyle explainSpanStyle;
    public String activeAccountUuid;
    public int selectedPosition;
    public List<MessageItem> messageItems;
    public String lastSearchText;
    public View emptyView;
    public boolean isLocalSearch;
    public View headerView;
    public boolean needsRefresh;
    public ListView listView;
    public boolean dirty;
    public long lastRefreshTime;
    public MessageCursorAdapter cursorAdapter;
    public View systemMsgContainer;
    public SystemMsgView systemMsgView;
    public Context appContext;
    public boolean hasSelection;
    public boolean isFiltered;
    public View rootView;
    public boolean hasPendingLoad;
    public View.OnClickListener clickListener;
    public LinearLayout bottomLayout;
    public FolderAdapter[] adapters;
    public FrameLayout contentFrame;
    public LayoutInflater inflater;
    public MailController messageController;
    public MailAccount currentFolder;
    public String[] accountUuids;
    public MailAccount[] folders;
    public EditMode actionMode;
    public View footerView;
    public int[] loaderIds;
    public String accountUuid;
    public boolean isDragging;
    public Cursor[] cursors;
    public View stickyHeaderView;
    public boolean[] selectedFlags;
    /**
     * Auto refresh is off until set.
     */
    public boolean autoRefreshEnabled = false;
    public int highlightColor;
    public boolean isListLoaded;
    public boolean isFooterLoaded;
    public LocalSearch localSearch;
    public boolean isActionModeActive;
    public int selectedCount;
    public int actionState;
    public Set<Long> selectedIds;
    /**
     * This and the other final fields below must be set in the constructor.
     */
    public final Callable<Boolean> loadTask;
    public MailAccount.FilterType filterType;
    public final LoaderCallbacks loaderCallbacks;
    public final SystemMsgView.Listener systemMsgListener;

    public class MessageViewHolder extends ConversationItemHolder {
        public ImageView replyIcon;
        public ImageView avatarBadge;
        public TextView clusterCountText;
        public View clusterRow;
        public View badgeArea;
        public View badgeBottomSpace;
        public ImageView starIcon;
        public ImageView attachmentIcon;
        public ImageView answeredIcon;
        public ImageView flagIcon2;
        public ImageView answeredIcon2;
        public ImageView doneIndicatorNoContact;
        public ImageView encryptedIcon;
        public ImageView avatarIcon;
        public TextView dateText;
        public View actionRow;
        public ImageView checkIcon;
        public ImageView badgeIcon;
        public View clusterContainer;
        public ImageView archiveIcon;
        public ImageView errorIndicator;

        public MessageViewHolder() {
            super();
        }
    }

    /**
     * Handles filter choice from a radio group, a list or a spinner.
     */
    public class FilterChangeListener implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener,
            AdapterView.OnItemClickListener {
        public boolean onFilterChosen(int position, long id) {
            resetListView();
            MailAccount.FilterType filterType = MailAccount.FilterType.fromCode(position);
            getFolderType();

            // In a local search, ALL is stored as SEARCH. The check below therefore compares the
            // mapped value, and picking ALL during a search is not a change.
            if (isLocalSearch() && filterType == MailAccount.FilterType.ALL) {
                filterType = MailAccount.FilterType.SEARCH;
            }
            // Only a real change resets state and reloads. resetListView above and
            // notifyListSelected below run either way.
            if (!filterType.equals(getFolderType())) {
                MessageListFragment.this.filterType = filterType;
                clearSelectedFlags(false);

                // Only outside a search: loader ids are replaced by an array of nulls as long as
                // the cursor array, snooze time goes to 0, and folder state is reset.
                if (!isLocalSearch) {
                    setLoaderIds(MessageListFragment.this, new Long[getCursors(MessageListFragment.this).length]);
                    setSnoozeTime(MessageListFragment.this, 0L);
                    resetFolderState(MessageListFragment.this);
                }

                BluePreferences preferences = BluePreferences.getPreferences(appContext);
                // In a search, per-folder prefs are saved only when folderName matches the current
                // folder's name and the view is unified. UNREAD then empties the search flag map
                // and FLAGGED empties the flagged filter map.
                if (isLocalSearch && currentFolder != null) {
                    if (folderName != null && folderName.equals(currentFolder.getName())) {
                        if (isUnifiedView(MessageListFragment.this)) {
                            currentFolder.setViewableMessages(MessageListFragment.this.filterType);
                            currentFolder.saveAccountPreferences(preferences);
                        }

                        if (MessageListFragment.this.filterType == MailAccount.FilterType.UNREAD) {
                            currentFolder.getSearchFlagMap().clear();
                        } else if (MessageListFragment.this.filterType == MailAccount.FilterType.FLAGGED) {
                            currentFolder.getFlaggedFilterMap().clear();
                        }
                    }
                    resetViewableMessages();
                } else {
                    // Outside a search, the unified filter is a global setting. It is written
                    // through Blue.save and a blocking commit before the new filter is applied.
                    if (isUnifiedView(MessageListFragment.this)) {
                        SharedPreferences.Editor editor = preferences.getSharedPreferences().edit();

                        Blue.setUnifiedViewableMessages(MessageListFragment.this.filterType);

                        Blue.save(editor);
                        editor.commit();
                    }
                    applyFilterType(0, true, MessageListFragment.this.filterType);
                }

                if (getMoreView(MessageListFragment.this) != null && MessageListFragment.this.filterType != MailAccount.FilterType.DONE) {
                    MailAccount.FilterType laterFilter = MailAccount.FilterType.LATER;
                }

                // Selection is emptied and turned off before the loader restarts, so no ids are
                // kept from the old filter. The list then scrolls to the top.
                if (getSelectedIdSet(MessageListFragment.this) != null) {
                    getSelectedIdSet(MessageListFragment.this).clear();
                }
                setSelectionState(MessageListFragment.this, false);

                startLoader();
                listView.setSelection(0);
            }

            notifyListSelected();

            return true;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The window token comes from the radio group, so the keyboard closes for the window
            // that holds it. Flag 0 means no special hide rules.
            InputMethodManager inputManager = (InputMethodManager)
                    getHostActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(
                    group.getWindowToken(), 0);
            startLoader();
        }

        /**
         * Clicks and selections both go to onFilterChosen, and the position is used as the filter
         * code.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onFilterChosen(position, id);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            onFilterChosen(position, id);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public static class ItemKeys {
        public String first;
        public String second;
        public String third;

        public ItemKeys() {
        }
    }

    // Callbacks from the hosting activity to and from the list.
    public interface DisplayModeProvider {

        void onMessageDetailsChanged(MessageItem message, String oldThreadId, String newThreadId);

        void attachListView(ListView listView);

        boolean isFiltered();

        void startSearch(MailAccount account, AbstractThread thread, String folderName, long threadTime, long queryTime, MailAccount.FilterType filterType);

        void refreshList();

        void addHeaderView(ViewGroup container, MessageListFragment fragment);

        MessageList.ConversationInfo getDisplayOptions();

        void hideUi();

        void onListChanged();

        void onMessageOpened(MessageReference message);

        void showLoading();

        void onFolderSelected(MailAccount account);

        void setFolders(MailAccount[] folders, FolderOperations.FolderOperationListener listener);

        void attachListFragment(MessageListFragment fragment);

        void onViewAttached(MessageListFragment fragment, View view);

        void onRefresh();

        Blue.ContactPictureSize getContactPictureSize();

        void setCurrentPage(int page);

        void setSelectedCount(int count);

        int getMessageCount();

        List<View> getMessageViews();

        boolean isMessageViewVisible();

        void closeSearch();

        void updateSearchState();

        void setMessageRead(MessageItem message, boolean read);

        void prepareMenu(Menu menu);

        void clearUnreadFlags();

        void setLoading(boolean loading);

        void changeConversationSort(MenuItem sortMenuItem);

        void onMessageSelected(MessageItem message);

        void onMessageChanged(MessageItem message);

        void updateMessageFolder(MessageItem message, String newFolder);

        void onMessageMoved(String destinationFolder, MailAccount account, MessageItem message, String originalSrcFolder);

        void onMessageAdded(MessageItem message);

        boolean isPositionSelected(int position);

        void openMessage(MessageReference messageReference);

        boolean isFolderLoaded();

        void applyFolderAction(MailAccount account, Address from, long uid, boolean updateList);

        void hideMenu();

        boolean isLoadingMore();

        boolean onOptionsItemSelected(MenuItem item);

        void setButtonsVisible(boolean visible, boolean animate);

        void registerListener(StateListener listener);

        void setSlidingPanel(SlidingUpPanelLayout slidingUpPanelLayout);

        void setSwipeEnabled(boolean enable);

        MessageList.SortType getSortType();

        void setTitleText(String title);

        void setListView(ListView listView);

        void setSortMode(int mode);

        MailAccount.FilterType getFilter();

        void applyDisplayOptions(MessageList.ConversationInfo conversationInfo, boolean updatePrefs, boolean updateUi);

        void onMessageRemoved(MessageItem message);

        void setListPosition(int position);
    }

    public class ActionModeCallback implements EditMode.ActionBarListener, PopupMenu.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener {
        public View markAllLyt;
        public View readLyt;
        public View markReadRow;
        public View markUnreadRow;
        public View undoneRow;
        public View deleteLyt;
        public Drawable checkedDrawable;
        public View unflagView;
        public View editRow;
        public View doneView;
        public View markDoneLyt;
        public View doneRow;
        public ImageView markReadIv;
        public ImageView markUnreadIv;
        public ImageView moveIcon;
        public ImageView markDoneIv;
        public ImageView markUndoneIv;
        public ImageView archiveIcon;
        public ImageView deleteIcon;
        public ImageView markAllIcon;
        public View archiveLyt;
        public View archiveBtn;
        public View deleteBtn;
        public View moreBtn;
        public View archiveRow;
        public boolean allSelected = false;

        /**
         * Runs from the toolbar hide animation's end listener in onCreateActionMode.
         */
        public static void dismissMode(ActionModeCallback callback) {
            callback.showBar();
        }

        /**
         * Each item is shown only when its enable flag is set and its icon is not already on
         * screen, so the same action is never shown twice. Nothing changes while no action mode
         * exists.
         */
        public void updateMarkReadItems(boolean enableMarkRead, boolean enableMarkUnread, Menu menu) {
            if (actionMode == null) {
                return;
            }

            MenuItem mi = menu.findItem(R.id.mark_as_read);
            if (mi != null) {
                mi.setVisible(!(markReadIv != null && markReadIv.isShown()) && enableMarkRead);
            }
            mi = menu.findItem(R.id.mark_as_unread);
            if (mi != null) {
                mi.setVisible(!(markUnreadIv != null && markUnreadIv.isShown()) && enableMarkUnread);
            }
        }

        /**
         * Undelete is hidden when the selection is non-empty, all of it is in one account, and the
         * folder syncs. Otherwise it is shown only when folderName equals the current folder's
         * name and that folder does not sync. The menu must contain R.id.undelete.
         */
        public void updateUndeleteItem(Menu menu) {
            if (actionMode == null) {
                return;
            }

            MenuItem undoItem = menu.findItem(R.id.undelete);
            if ((hasSameAccount() && !selectedIds.isEmpty()) && messageController.shouldSync(currentFolder)) {
                undoItem.setVisible(false);
            } else {
                undoItem.setVisible((currentFolder != null && folderName != null) && (currentFolder.getFolderName().equals(folderName)) && !messageController.shouldSync(currentFolder));
            }
        }

        public void updateMoveItem(Menu menu, boolean visible) {
            MenuItem item = menu.findItem(R.id.menu_move);
            if (item != null) {
                item.setVisible(visible);
            }
        }

        /**
         * Returns when the flag is already at the requested value, so the icon, tag and title
         * change only on a real change.
         */
        public void setAllSelected(boolean allSelected) {
            if (isAllSelected(MessageListFragment.this) == allSelected) {
                return;
            }

            setAllSelectedFlag(MessageListFragment.this, allSelected);

            if (actionMode != null && markAllIcon != null) {
                String str = allSelected ? Localizer.getInstance().getString("edit_mark_all", R.string.edit_mark_all) : Localizer.getInstance().getString("edit_unmark_all", R.string.edit_unmark_all);
                markAllIcon.setContentDescription(str);
                int res = allSelected ? R.drawable.swipe_mark_all : R.drawable.swipe_unmark_all;

                if (allSelected) {
                    markAllIcon.setTag(Localizer.getInstance().getString("edit_mark_all", R.string.edit_mark_all));
                } else {
                    markAllIcon.setTag(Localizer.getInstance().getString("edit_unmark_all", R.string.edit_unmark_all));
                }

                // With the dark theme and inverted icons on, the icon is tinted. Otherwise the
                // plain resource is used.
                if (Blue.isDarkThemeInvertIcons() && ThemeManager.getInstance().isDarkTheme) {
                    Utils.setTintedImageResource(markAllIcon, res);
                } else {
                    markAllIcon.setImageResource(res);
                }
            }

            if (getMenuItem(MessageListFragment.this) != null) {
                getMenuItem(MessageListFragment.this).setTitle(allSelected ?
                        Localizer.getInstance().getString("edit_mark_all_action_bar", R.string.edit_mark_all_action_bar) :
                        Localizer.getInstance().getString("edit_unmark_all_action_bar", R.string.edit_unmark_all_action_bar));
            }
        }

        /**
         * The select_all item is always hidden here, yet its title is still kept up to date. The
         * menu must contain R.id.select_all.
         */
        public void updateSelectAllItem(boolean selectAll, Menu menu) {
            if (actionMode != null && menu != null) {
                MenuItem mi = menu.findItem(R.id.select_all);
                mi.setVisible(false);
                String str = selectAll ? Localizer.getInstance().getString("edit_mark_all", R.string.edit_mark_all) : Localizer.getInstance().getString("edit_unmark_all", R.string.edit_unmark_all);
                mi.setTitle(str);
            }
        }

        /**
         * Both spam items are always hidden. The menu must contain both ids.
         */
        public void hideSpamItems(Menu menu) {
            if (actionMode == null) {
                return;
            }
            MenuItem spamItem = menu.findItem(R.id.spam);
            MenuItem unspamItem = menu.findItem(R.id.unspam);
            spamItem.setVisible(false);
            unspamItem.setVisible(false);
        }

        public void updateSpamItems(Menu menu, boolean spamVisible, boolean unspamVisible) {
            MenuItem mi = menu.findItem(R.id.spam);
            if (mi != null) {
                mi.setVisible(spamVisible);
            }
            mi = menu.findItem(R.id.unspam);
            if (mi != null) {
                mi.setVisible(unspamVisible);
            }
        }

        /**
         * Every action except select_all sets selectedCount to 0, so the check after the switch
         * closes the mode. With delete confirmation on, delete only shows dialog 3 and leaves
         * selectedCount alone, so the mode stays open while the dialog is up. An unknown id also
         * reaches that check and ends the mode only if selectedCount is already 0.
         */
        @Override
        public boolean onActionItemClicked(EditMode mode, MenuItem item) {

            List<MessageItem> selection;
            switch (item.getItemId()) {
                case R.id.delete:
                    if (Blue.showDeleteConfirm()) {
                        showDialog3(3);
                    } else {
                        selection = getSelectedMessages();
                        deleteMessages(selection);
                        selectedCount = 0;
                    }
                    break;
                case R.id.undelete:
                    selection = getSelectedMessages();
                    if (currentFolder != null) {
                        undeleteMessages(selection, currentFolder.getName());
                    }
                    selectedCount = 0;
                    break;
                case R.id.spam:
                    selection = getSelectedMessages();
                    showMarkAsSpamDialog(selection, false);
                    selectedCount = 0;
                    break;
                case R.id.mark_as_read:
                    setMessageFlag(MessageFlag.SEEN, true);
                    selectedCount = 0;
                    break;
                case R.id.mark_as_unread:
                    setMessageFlag(MessageFlag.SEEN, false);
                    selectedCount = 0;
                    break;
                case R.id.flag:
                    setMessageFlag(MessageFlag.FLAGGED, true);
                    selectedCount = 0;
                    break;
                case R.id.unflag:
                    setMessageFlag(MessageFlag.FLAGGED, false);
                    selectedCount = 0;
                    break;
                case R.id.archive:
                    selection = getSelectedMessages();
                    archiveSelected(MessageListFragment.this, selection);
                    selectedCount = 0;
                    break;
                case R.id.unspam:
                    selection = getSelectedMessages();
                    unspamList(MessageListFragment.this, selection);
                    selectedCount = 0;
                    break;
                case R.id.move:
                    selection = getSelectedMessages();
                    addMessages(selection);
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
                // Returns at once, so choosing select all or deselect all never ends the mode.
                case R.id.select_all:
                    if (!hasAllSelected()) {
                        showLoadingState();
                    } else {
                        deselectAll();
                    }
                    return true;
                default:
                    break;
            }

            // actionState goes back to 0 before finish(), which ends in onDestroyActionMode.
            if (selectedCount == 0) {
                actionState = 0;
                actionMode.finish();
            }

            return true;
        }

        /**
         * actionMode is cleared first, so the update methods above return early from here on. The
         * adapter is notified so rows redraw in normal mode.
         */
        @Override
        public void onDestroyActionMode(EditMode mode) {
            actionMode = null;
            setEditModeEnabled(false);
            setMenuItem(MessageListFragment.this, null);
            setStatusText(MessageListFragment.this, null);
            isActionModeActive = false;
            setEditingState(MessageListFragment.this, true);
            ((BaseAdapter) getListAdapter()).notifyDataSetChanged();

            // This mirrors onCreateActionMode. The bar is marked hidden before the animation
            // starts, and host UI is restored only when the animation ends and a dismiss is
            // pending. Tabs come back on top only when they are not docked to the bottom, and the
            // bottom bar and tabs return only while no message view is showing.
            if (!isBarHidden(MessageListFragment.this)) {
                AnimatorListenerAdapter l = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isPendingDismiss(MessageListFragment.this)) {
                            FragmentActivity activity = MessageListFragment.this.getHostActivity();
                            if (activity != null && activity instanceof MessageList) {
                                MessageList m = (MessageList) activity;
                                m.restoreActionBar();
                                if (!m.isMessageViewVisible()) {
                                    m.showBottomBar();
                                    if (!Blue.isDockTabsToBottom()) {
                                        m.showTopTabs();
                                    }
                                    m.setTabsEnabled(true);
                                }
                            }
                        }
                    }
                };
                setBarHidden(MessageListFragment.this, true);
                hideBar(l);
            }
        }

        /**
         * The bar is marked not hidden and the toolbar hides. When that animation ends,
         * dismissMode runs. Host steps run only when the activity is a MessageList: the search
         * view closes, the drawer locks, tabs are disabled, and the bottom bar hides unless a
         * message view is showing.
         */
        @Override
        public boolean onCreateActionMode(EditMode mode, Menu menu) {
            AnimatorListenerAdapter l = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    dismissMode(ActionModeCallback.this);
                }
            };

            setBarHidden(MessageListFragment.this, false);
            FragmentActivity activity = MessageListFragment.this.getHostActivity();
            if (activity != null && activity instanceof MessageList) {
                MessageList m = (MessageList) activity;
                m.closeSearchView();
                m.hideToolbar(l);
                m.lockDrawer();
                if (!Blue.isDockTabsToBottom()) {
                    hideStickyBar(true);
                }
                if (!m.isMessageViewVisible()) {
                    m.hideBottomBar();
                }
                m.setTabsEnabled(false);
            }

            // Gives a 20 ms buzz when the setting is on. appContext must be set by now.
            if (Blue.isVibrateInMultiEdit()) {
                Vibrator v = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(20L);
            }

            return true;
        }
    }
}
