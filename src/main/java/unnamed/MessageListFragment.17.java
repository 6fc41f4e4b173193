package unnamed;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.activity.SwipeMenuReorderActivity;
import com.belroria.blue.systemmsg.views.SystemMsgView;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ConfirmationDialogFragment.ConfirmationListener, View.OnClickListener,
        StateListener {
    public ListCallbacks listener;

    public ListView listView;
    public View emptyView;

    public LayoutInflater inflater;

    public Context appContext;

    public FolderAdapter accountFolderStore;

    public FooterModel resourceProvider;

    public MailAccount currentFolder;

    public String[] accountUuids;

    public ActionMode actionMode;

    public int scrollPosition;

    public int selectedCount;

    public int actionState;

    public Set<Long> selectedIds;

    public int selectedCount2;

    public BroadcastHelper contentCache;

    public View contentView;

    public final CursorLoaderCallbacks cursorLoaderCallbacks;

    public enum BulkAction {
        MOVE,
        ARCHIVE
    }

    /**
     * Builds the multi-edit button bar in the user-configured action order and turns button taps
     * and menu items into actions on the selected messages.
     */
    public class ActionModeCallback implements ActionMode.Callback, PopupMenu.OnMenuItemClickListener,
            View.OnClickListener, View.OnLongClickListener {
        public View deleteBtn, deleteLyt;
        public View archiveRow;
        public View editRow;
        public View unflagView;
        public View moreBtn;
        public View undoneRow;
        public View doneRow;
        public View archiveBtn;
        public View archiveLyt;
        public View markAllLyt;
        public View readLyt;
        public View markReadRow;
        public View markUnreadRow;

        public View markDoneLyt;
        public View doneView;

        public ImageView deleteIcon;
        public ImageView markReadIv;
        public ImageView markUnreadIv;
        public ImageView moveIcon;
        public ImageView markAllIcon;
        public ImageView markDoneIv;
        public ImageView markUndoneIv;
        public ImageView archiveIcon;

        public Drawable checkedDrawable;

        // Set once the bar's views have been looked up
        public boolean allSelected = false;

        /**
         * Returns false when contentView is not available, so no bar is built.
         */
        @Override
        public boolean onCreateActionMode2(ActionMode mode, Menu menu) {

            if (contentView == null) {
                return false;
            }

            LinearLayout buttonContainerLyt = (LinearLayout) contentView.findViewById(R.id.multi_edit_lyt);

            // Views are looked up only on the first call and then kept in fields. After
            // removeAllViews below they are detached from contentView, so a second findViewById
            // pass would no longer find them.
            if (!allSelected) {
                deleteBtn = contentView.findViewById(R.id.menu_delete_btn);

                archiveRow = contentView.findViewById(R.id.menu_delete_all_btn);
                archiveBtn = contentView.findViewById(R.id.menu_archive_btn);
                doneRow = contentView.findViewById(R.id.menu_spam_btn);
                undoneRow = contentView.findViewById(R.id.menu_unspam_btn);

                markReadIv = (ImageView) contentView.findViewById(R.id.mark_as_read);
                markUnreadIv = (ImageView) contentView.findViewById(R.id.mark_as_unread);

                deleteIcon = (ImageView) contentView.findViewById(R.id.large_mark_iv);
                doneView = contentView.findViewById(R.id.menu_move);

                moreBtn = contentView.findViewById(R.id.menu_more_btn);

                StringResolver sr = StringResolver.getInstance();
                moreBtn.setContentDescription(sr.getString("more_action", R.string.more_action));

                archiveIcon = (ImageView) contentView.findViewById(R.id.flag);

                moveIcon = (ImageView) contentView.findViewById(R.id.unflag);
                markAllIcon = (ImageView) contentView.findViewById(R.id.menu_mark_all_btn);

                markDoneIv = (ImageView) contentView.findViewById(R.id.mark_as_done);
                markUndoneIv = (ImageView) contentView.findViewById(R.id.mark_as_undone);

                archiveLyt = contentView.findViewById(R.id.menu_archive_btn_lyt);

                markUnreadRow = contentView.findViewById(R.id.menu_spam_btn_lyt);
                editRow = contentView.findViewById(R.id.menu_unspam_btn_lyt);

                unflagView = contentView.findViewById(R.id.menu_move_lyt);
                deleteLyt = contentView.findViewById(R.id.menu_delete_btn_lyt);

                readLyt = contentView.findViewById(R.id.menu_read_btn_lyt);
                markReadRow = contentView.findViewById(R.id.menu_star_lyt);

                markAllLyt = contentView.findViewById(R.id.menu_mark_all_lyt);

                markDoneLyt = contentView.findViewById(R.id.mark_as_done_lyt);

                allSelected = true;
            }

            // Each call rebuilds the bar from scratch. addView throws if a view still has a
            // parent, so the cached rows must be detached before they are added again.
            buttonContainerLyt.removeAllViews();

            StringResolver sr = StringResolver.getInstance();

            List<Blue.SwipeMenuAction> actions = Blue.getMultiEditViewActions();
            // Buttons appear in the order returned by getMultiEditViewActions; actions not listed
            // in the switch add nothing.
            for (int i = 0; i < actions.size(); i++) {
                Blue.SwipeMenuAction action = actions.get(i);
                switch (action) {
                    case READ:
                        buttonContainerLyt.addView(readLyt);

                        // The tag string is what onLongClick shows, so each button's tag must stay
                        // a String.
                        markReadIv.setTag(sr.getString("mark_as_read_action", R.string.mark_as_read_action));
                        markUnreadIv.setTag(sr.getString("mark_as_unread_action", R.string.mark_as_unread_action));

                        markReadIv.setOnLongClickListener(this);
                        markUnreadIv.setOnLongClickListener(this);

                        int color = getResources().getColor(R.color.disable_txt_color);

                        // mutate gives this drawable its own state, so the gray filter does not
                        // tint other drawables loaded from the same resource. checkedDrawable
                        // keeps this grayed read icon.
                        Drawable d = getActivity().getResources().getDrawable(R.drawable.swipe_read_icon);
                        d.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                        checkedDrawable = d;

                        setIconIfPresent(markUnreadIv, getIconDrawable(R.drawable.swipe_unread_icon, true));
                        setIconIfPresent(markReadIv, getIconDrawable(R.drawable.swipe_read_icon, true));

                        markReadIv.setContentDescription(sr.getString("mark_as_read_action", R.string.mark_as_read_action));
                        markUnreadIv.setContentDescription(sr.getString("mark_as_unread_action", R.string.mark_as_unread_action));

                        break;

                    case STAR:
                        buttonContainerLyt.addView(markReadRow);

                        archiveIcon.setTag(sr.getString("flag_action", R.string.flag_action));
                        moveIcon.setTag(sr.getString("unflag_action", R.string.unflag_action));

                        archiveIcon.setOnLongClickListener(this);
                        moveIcon.setOnLongClickListener(this);

                        archiveIcon.setContentDescription(sr.getString("flag_action", R.string.flag_action));
                        moveIcon.setContentDescription(sr.getString("unflag_action", R.string.unflag_action));
                        break;

                    case ARCHIVE:
                        buttonContainerLyt.addView(archiveLyt);

                        archiveBtn.setTag(sr.getString("archive_action", R.string.archive_action));

                        archiveBtn.setOnLongClickListener(this);

                        archiveBtn.setContentDescription(sr.getString("archive_action", R.string.archive_action));
                        break;

                    case MOVE:
                        buttonContainerLyt.addView(unflagView);

                        doneView.setTag(sr.getString("move_action", R.string.move_action));

                        doneView.setOnLongClickListener(this);

                        doneView.setContentDescription(sr.getString("move_action", R.string.move_action));
                        break;

                    case SPAM:

                        // Both spam rows are added here; updateSpamButtons then shows exactly one
                        // of them.
                        buttonContainerLyt.addView(markUnreadRow);
                        buttonContainerLyt.addView(editRow);

                        doneRow.setTag(sr.getString("mark_as_spam_action", R.string.mark_as_spam_action));
                        doneRow.setOnLongClickListener(this);

                        doneRow.setContentDescription(sr.getString("mark_as_spam_action", R.string.mark_as_spam_action));

                        undoneRow.setTag(sr.getString("unmark_as_spam_action", R.string.unmark_as_spam_action));
                        undoneRow.setOnLongClickListener(this);

                        undoneRow.setContentDescription(sr.getString("unmark_as_spam_action", R.string.unmark_as_spam_action));
                        break;

                    case DONE:

                        buttonContainerLyt.addView(markDoneLyt);

                        markDoneIv.setTag(sr.getString("mark_as_done_action", R.string.mark_as_done_action));
                        markUndoneIv.setTag(sr.getString("mark_as_undone_action", R.string.mark_as_undone_action));

                        markDoneIv.setOnLongClickListener(this);
                        markUndoneIv.setOnLongClickListener(this);

                        markDoneIv.setContentDescription(sr.getString("mark_as_done_action", R.string.mark_as_done_action));
                        markUndoneIv.setContentDescription(sr.getString("mark_as_undone_action", R.string.mark_as_undone_action));
                        break;

                    case DELETE:
                        buttonContainerLyt.addView(deleteLyt);

                        deleteBtn.setTag(sr.getString("delete_action", R.string.delete_action));

                        archiveRow.setTag(sr.getString("edit_delete_all", R.string.edit_delete_all));

                        deleteBtn.setOnLongClickListener(this);
                        archiveRow.setOnLongClickListener(this);

                        deleteBtn.setContentDescription(sr.getString("delete_action", R.string.delete_action));
                        archiveRow.setContentDescription(sr.getString("edit_delete_all", R.string.edit_delete_all));
                        break;

                    case MARK_ALL:
                        buttonContainerLyt.addView(markAllLyt);
                        markAllIcon.setTag(sr.getString("edit_mark_all", R.string.edit_mark_all));

                        markAllIcon.setOnLongClickListener(this);
                        break;

                    default:
                        break;
                }
            }


            // The more button's FrameLayout parent always goes last, after the configured actions.
            // The cast requires that parent to be a FrameLayout. It must also be a child of this
            // container or unattached, since removeAllViews only detaches the container's own
            // children.
            buttonContainerLyt.addView((FrameLayout)moreBtn.getParent());

            return true;
        }

        @SuppressLint("NewApi")
        public final void hideBar(final Animator.AnimatorListener listener) {

            if (!isBarHidden(MessageListFragment.this)) {

                ViewPropertyAnimator propertyAnimator = contentView.animate();
                // Any running bar animation is cancelled first so the new target is not fought
                // over.
                propertyAnimator.cancel();
                // Moves the bar down by its own height.
                propertyAnimator.translationY(barHeight(MessageListFragment.this));
                if (listener != null) {
                    propertyAnimator.setListener(listener);
                }

                setBarAnimating(MessageListFragment.this, true);

            } else {
                // Already hidden: the listener is called at once with a null animator, so callers
                // always get onAnimationEnd.
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
            }

        }

        public final void showBar() {
            showBarWithListener(null);
        }


        @SuppressLint("NewApi")
        public final void showBarWithListener(final Animator.AnimatorListener listener) {

            // Showing is skipped while the bar is visible or flagged as animating. The listener
            // then fires at once with a null animator.
            if (isBarHidden(MessageListFragment.this) && !isBarAnimating(MessageListFragment.this)) {

                ViewPropertyAnimator propertyAnimator = contentView.animate();
                propertyAnimator.cancel();
                propertyAnimator.translationY(0);
                if (listener != null) {
                    propertyAnimator.setListener(listener);
                }

                setBarAnimating(MessageListFragment.this, false);

            } else {
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
            }

        }

        /**
         * In the dark theme, icons are inverted only for enabled buttons and only when the invert
         * setting is on. Disabled icons keep the plain drawable and get the gray filter in
         * styleButton.
         */
        public final Drawable getIconDrawable(int resId, boolean enable) {
            ThemeSettings themeSettings = ThemeSettings.getInstance();
            if (!themeSettings.darkTheme || !enable) {
                return getResources().getDrawable(resId);
            }

            if (Blue.isDarkThemeInvertIcons()) {
                return UiUtils.getInvertedDrawable(resId);
            }
            return getResources().getDrawable(resId);
        }

        /**
         * Items with no holder or no account are ignored, so a null or empty list returns true.
         * UUIDs are compared with TextUtils.equals, so two null UUIDs count as equal.
         */
        public boolean hasSameAccount() {
            List<MessageItem> items = getSelectedMessages();
            String accountUuid = null;
            if (items != null && items.size() > 0) {
                for (MessageItem item : items) {
                    if (item.getAccountHolder() != null) {
                        final MailAccount account = (MailAccount) item.getAccountHolder().getAccount();

                        if (account != null) {
                            if (accountUuid == null) {
                                accountUuid = account.getUuid();
                            } else if (!TextUtils.equals(accountUuid, account.getUuid())) {
                                return false;
                            }
                        }
                    }
                }

            }
            return true;
        }

        /**
         * Returns the first found account when all selected accounts share a UUID. Returns null
         * for a null or empty list, for mixed accounts, or when no item has an account.
         */
        public MailAccount getCommonFolder() {
            List<MessageItem> items = getSelectedMessages();
            MailAccount folderSele = null;
            if (items != null && items.size() > 0) {
                for (MessageItem item : items) {
                    if (item.getAccountHolder() != null) {
                        final MailAccount account = (MailAccount) item.getAccountHolder().getAccount();

                        if (account != null) {
                            if (folderSele == null) {
                                folderSele = account;
                            } else if (!TextUtils.equals(folderSele.getUuid(), account.getUuid())) {
                                return null;
                            }
                        }
                    }
                }
                return folderSele;
            }
            return null;
        }

        /**
         * Like the other update methods, this does nothing outside action mode or before
         * onCreateActionMode2 has looked up the views.
         */
        public void updateDeleteButton(boolean enable) {
            if (actionMode == null) return;
            if (deleteBtn != null) {
                Drawable watermelon = getIconDrawable(R.drawable.swipe_del_icon, enable);
                styleButton(deleteBtn, watermelon, enable);
            }
        }

        public void updateDeleteAllButton(boolean enable) {
            if (actionMode == null) return;
            if (archiveRow != null) {
                Drawable watermelon = getIconDrawable(R.drawable.edit_mode_del_all, enable);
                styleButton(archiveRow, watermelon, enable);

                if (enable) {
                    archiveRow.setOnClickListener(this);
                }
            }
        }

        public void updateSpamButtons(boolean enable, boolean unspam) {
            if (actionMode == null) return;
            if (doneRow != null && undoneRow != null && markUnreadRow != null && editRow != null) {
                // An unspam selection always gets an enabled button.
                enable = enable || unspam;

                if (unspam) {
                    markUnreadRow.setVisibility(View.GONE);
                    editRow.setVisibility(View.VISIBLE);

                    Drawable watermelon = getIconDrawable(R.drawable.swipe_spam_icon, enable);
                    styleButton(undoneRow, watermelon, enable);

                } else {
                    editRow.setVisibility(View.GONE);
                    markUnreadRow.setVisibility(View.VISIBLE);

                    Drawable watermelon = getIconDrawable(R.drawable.swipe_spam_icon, enable);
                    styleButton(doneRow, watermelon, enable);

                }
            }
        }

        public void updateArchiveButton(boolean enable) {
            if (actionMode == null) return;
            if (archiveBtn != null) {
                Drawable watermelon = getIconDrawable(R.drawable.swipe_archive_icon, enable);
                styleButton(archiveBtn, watermelon, enable);
            }
        }

        public void updateMoveButton(boolean enable) {
            if (actionMode == null) return;
            if (doneView != null) {
                Drawable watermelon = getIconDrawable(R.drawable.swipe_move_icon, enable);
                styleButton(doneView, watermelon, enable);

                if (!selectedIds.isEmpty()) {
                    isOutboxOrRemote();
                }
            }
        }

        public final void styleButton(View btn, Drawable d, boolean enable) {
            if (!enable) {
                int color = getResources().getColor(R.color.disable_txt_color);
                // mutate keeps the gray filter from reaching other users of the same icon
                // resource.
                d.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            ((ImageView) btn).setImageDrawable(d);
            btn.setOnClickListener(this);

            // With nothing selected, every button stays enabled so that a tap reaches onClick and
            // shows the no-selection dialog.
            if (selectedIds.isEmpty()) {
                btn.setEnabled(true);
            } else {
                // The disabled state is kept in the focusable flag, not in enabled. The button
                // still receives taps, and onClick reads isFocusable to explain why the action is
                // unavailable.
                btn.setFocusable(enable);
            }
        }

        public final void setIconIfPresent(ImageView iv, Drawable d) {
            if (iv != null) {
                iv.setImageDrawable(d);
            }
        }

        @Override
        public void onClick(View view) {
            boolean noselected;
            // Checks run in this order: empty selection, move not allowed, button disabled,
            // cluster confirmation. The action runs only in the last branch or after the cluster
            // dialog is confirmed.
            if (selectedIds.isEmpty() || isOutboxOrRemote()) {
                noselected = true;
            } else {
                noselected = false;
            }

            boolean disableMove = false;


            boolean hasCluster = hasClusterSelected();
            // Move gets its own message only when something is selected, no cluster is among the
            // selection, and the move button was styled disabled.
            if (doneView != null && view.getId() == doneView.getId() && !noselected
                    && !hasCluster &&  !doneView.isFocusable()) {
                disableMove = true;
            }

            if (selectedIds.isEmpty()) {
                StringResolver sr = StringResolver.getInstance();
                new AlertDialog.Builder(getActivity())
                        .setTitle(sr.getString("multi_edit_no_selected_item_title",
                                R.string.multi_edit_no_selected_item_title))
                        .setMessage(sr.getString("multi_edit_no_selected_item_msg",
                                R.string.multi_edit_no_selected_item_msg))
                        .setPositiveButton(sr.getString("okay_action", R.string.okay_action), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else if (disableMove) {
                StringResolver sr = StringResolver.getInstance();
                new AlertDialog.Builder(getActivity())
                        .setTitle(sr.getString("multi_edit_no_selected_item_title",
                                R.string.multi_edit_no_selected_item_title))
                        .setMessage(sr.getString("multi_edit_disable_move_item_msg",
                                R.string.multi_edit_disable_move_item_msg))
                        .setPositiveButton(sr.getString("okay_action", R.string.okay_action), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else if (!view.isFocusable()) {
                StringResolver sr = StringResolver.getInstance();
                new AlertDialog.Builder(getActivity())
                        .setTitle(sr.getString("multi_edit_no_selected_item_title",
                                R.string.multi_edit_no_selected_item_title))
                        .setMessage(sr.getString("multi_edit_disable_item_msg",
                                R.string.multi_edit_disable_item_msg))
                        .setPositiveButton(sr.getString("okay_action", R.string.okay_action), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else if (hasCluster && Blue.isShowExecuteClusterConfirm()) {
                StringResolver sr = StringResolver.getInstance();

                View checkBoxView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dont_ask_again, null);

                final CheckBox dontAskAgain = (CheckBox) checkBoxView.findViewById(R.id.dialog_skip);
                dontAskAgain.setText(sr.getString("dialog_dont_ask_again", R.string.dialog_dont_ask_again));

                new AlertDialog.Builder(getActivity())
                        .setView(checkBoxView)
                        .setTitle(sr.getString("multi_edit_no_selected_item_title",
                                R.string.multi_edit_no_selected_item_title))
                        .setMessage(sr.getString("multi_edit_clusters_selected_msg",
                                R.string.multi_edit_clusters_selected_msg))
                        .setPositiveButton(sr.getString("yes_action", R.string.yes_action), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();

                                // The action still runs when the box is unchecked; the box only
                                // decides whether this dialog appears again.
                                if (dontAskAgain.isChecked()) {
                                    Blue.setShowExecuteClusterConfirm(false);

                                    if (listener != null) {
                                        listener.showLoading();
                                    }
                                    // commit writes synchronously, so saving is moved off the main
                                    // thread. The in-memory setting changed above takes effect at
                                    // once.
                                    Executor ex = AsyncTask.THREAD_POOL_EXECUTOR;
                                    ex.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            SharedPreferences prefs = BluePreferences.getInstance(appContext).getPreferences();
                                            SharedPreferences.Editor editor = prefs.edit();
                                            Blue.save(editor);
                                            editor.commit();

                                        }
                                    });
                                }
                                // The fragment itself performs the action of the clicked button
                                MessageListFragment.this.onClick(view);
                            }
                        })
                        .setNegativeButton(sr.getString("no_action", R.string.no_action), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else {
                MessageListFragment.this.onClick(view);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_archive: {
                    List<MessageItem> messageItems = getSelectedMessages();

                    archiveMessages(MessageListFragment.this, messageItems);
                    selectedCount = 0;
                    break;
                }
                case R.id.menu_move:
                case R.id.move: {
                    List<MessageItem> messageItems = getSelectedMessages();
                    addMessages(messageItems);
                    selectedCount = 0;

                    break;
                }
                case R.id.mark_as_done: {
                    List<MessageItem> messageItems = getSelectedMessages();
                    submitConversations(messageItems);
                    selectedCount = 0;
                    break;
                }
                case R.id.mark_as_undone: {
                    List<MessageItem> messageItems = getSelectedMessages();
                    performActionOnItems(messageItems);
                    selectedCount = 0;

                    break;
                }
                case R.id.spam: {

                    List<MessageItem> items = getSelectedMessages();

                    showMarkAsSpamDialog(items, false);


                    selectedCount = 0;

                    break;
                }

                case R.id.unspam: {
                    List<MessageItem> items = getSelectedMessages();

                    unmarkSpam(MessageListFragment.this, items);
                    selectedCount = 0;

                    break;
                }

                case R.id.undelete: {
                    List<MessageItem> items = getSelectedMessages();

                    AccountIdentity identity = currentFolder;
                    // Restore is skipped when there is no current folder, but the selection count
                    // is still reset.
                    if (identity != null) {
                        restoreMessages(items, identity.getPath());
                    }
                    selectedCount = 0;

                    break;
                }
                case R.id.menu_delete_all: {
                    showDialog3(0);
                    break;
                }
                case R.id.flag: {
                    setMessageFlag(MessageFlag.FLAGGED, true);
                    selectedCount = 0;

                    break;
                }
                case R.id.unflag: {
                    setMessageFlag(MessageFlag.FLAGGED, false);
                    selectedCount = 0;
                    break;
                }
                case R.id.mark_as_read: {
                    setMessageFlag(MessageFlag.SEEN, true);
                    selectedCount = 0;

                    break;
                }
                case R.id.mark_as_unread: {
                    setMessageFlag(MessageFlag.SEEN, false);
                    selectedCount = 0;

                    break;
                }

                // select_all and configure_menu return early and skip the reset at the end.
                case R.id.select_all: {
                    if (hasAllSelected()) {
                        selectAll();
                    } else {
                        showLoadingState();
                    }
                    return true;
                }
                case R.id.configure_menu:{
                    selectedCount = 0;
                    cancelPendingTask();

                    Intent intent = new Intent(getActivity(), SwipeMenuReorderActivity.class);
                    intent.putExtra(SwipeMenuReorderActivity.EXTRA_MENU_TYPE, SwipeMenuReorderActivity.MenuType.MULTI_EDIT);
                    // The result comes back under request code 13. overridePendingTransition(0, 0)
                    // turns off the activity transition animation.
                    getActivity().startActivityForResult(intent, 13);
                    getActivity().overridePendingTransition(0, 0);
                    return true;
                }
                case R.id.menu_delete: {
                    if(Blue.showDeleteConfirm()) {
                        // With confirmation on, deletion is left to dialog 3 and the selection
                        // count is kept.
                        showDialog3(3);
                    } else {
                        List<MessageItem> messageItems = getSelectedMessages();
                        deleteMessages(messageItems);
                        selectedCount = 0;
                    }

                    break;
                }
                default:
                    break;
            }
            // The state returns to 0 and the pending task is cancelled only when selectedCount is
            // zero here. Delete-all and delete-with-confirmation do not reset the count, so while
            // their dialog is open they leave both alone unless the count was already zero.
            if (selectedCount == 0) {
                actionState = 0;
                cancelPendingTask();
            }
            return true;
        }

        @Override
        public boolean onLongClick(View v) {
            Object obj = v.getTag();

            // Only String tags are shown; any other tag gives no message.
            if (obj != null && obj instanceof String) {
                String title = (String) obj;
                UiUtils.showMessage(v.getContext(), title, false).show();
            }

            // Returning true consumes the long press, so no click follows it.
            return true;
        }

    }

    public final SystemMsgView.BroadcastListener systemMsgListener;

    public static int MIN_COLUMN_COUNT = 48;

    public static int fullThreadCountColumn = 49;

    public static MessageReference activeMessage;

    public static boolean isCompact;

    public FrameLayout contentFrame;
}
