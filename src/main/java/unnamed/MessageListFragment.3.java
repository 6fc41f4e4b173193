package unnamed;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.base.model.Tag;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.Conversation;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Message list screen. It handles row clicks and long clicks, the answers from confirmation
 * dialogs, and view clicks. Every dialog it shows is tagged "dialog-" plus its id.
 */
public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ConfirmationDialogFragment.ConfirmationListener,
        View.OnClickListener, StateListener {

    /**
     * getRowType only reads column 48 when the cursor has more columns than this value.
     */
    public static int MIN_COLUMN_COUNT = 48;
    public Long pendingMessageId;
    public List<MessageItem> selectedMessages;
    public int lastPosition;
    public String folderName;
    public MessageListListener listener;
    public boolean conversationMode;
    public boolean batchMode;
    public boolean isLocalSearch;
    public ListView listView;
    public Parcelable listState2;
    public long lastRefreshTime;
    public MessageCursorAdapter cursorAdapter;
    public FolderOperations.AccountRef accountRef;
    public View emptyView;
    public AbstractThread messageSource;
    public boolean refreshing;
    public Context appContext;
    public boolean restored;
    public Tag[] tags;
    public View headerView;
    public View emptyView2;
    public FolderInfo folderInfo;
    public FolderInfo[] folderInfos;
    public FooterModel resourceProvider;
    public MailController messageController;
    public MailAccount currentFolder;
    public View footerLayout;
    public String[] accountUuids;
    public SelectionMode mActionMode;
    public Set<String> expandedKeys;
    public MessageItem pendingArchiveMessage;
    public boolean[] checkedStates;
    public int idColumnIndex;
    public FolderOperations.FolderOperationListener folderType;
    public int selectedCount;
    public Set<Long> selectedIds;
    public int defaultColor;
    public KeyedCache<String, SectionInfo> itemCache;
    public DataManager dataManager;
    public boolean shouldScroll;
    public boolean ignoreSelect;
    public MailAccount.FilterType filterType;
    public final FilterSelectionListener filterListener;

    public static class ListRowHolder {
        public TextView titleView;
        public ImageView iconView;
        public ProgressBar progressBar;
        public View contentView;
        public View actionContainer;
        public View dividerView;
        public TextView messageView;
        public Button actionButton;
        public boolean selected;
        public boolean expanded;
    }

    public class ClusterHolder extends ExtendedMessageHolder {
        public BaseItemHolder innerHolder;
        public ViewGroup container;
        public RecyclerView recyclerView;
        public boolean expanded;

        public ClusterHolder() {
            super();
        }
    }

    public class MessageHolder extends BaseItemHolder {
        public boolean loading;
        public String messageUid;
        public ThumbnailLoader.Request thumbnailRequest;
        public boolean selected;
        public RowBinder binder;
        public ImageView avatarView;
        public View flagView;
        public View attachmentView;
        public View unreadView;
        public ProgressBar progressBar;
        public ImageView statusIcon;
        public ImageView replyIcon;
        public long messageId;

        public MessageHolder() {
            super();
        }

        // Stops listening once the first event arrives.
        public void onEvent(ListEvent event) {
            j00.c().p(this);
        }
    }

    public void showDialog(int dialogId) {
        if (E1() || !D1()) {
            return;
        }

        ConfirmationDialogFragment fragment;
        switch (dialogId) {
            case 0: {
                // The title falls back to folderName. The current account's display name is used
                // only in local search with an account set; otherwise the folder-type listener's
                // toString() is used when that listener is present.
                String title = folderName;
                if ((currentFolder != null) && isLocalSearch) {
                    title = currentFolder.getFolderDisplayName(title);
                } else if (folderType != null) {
                    title = folderType.toString();
                }

                fragment =
                        ConfirmationDialogFragment.newInstance(0,
                        StringResolver.getInstance().getString("delete_all_title",
                                com.belroria.blue.R.string.delete_all_title), StringResolver.getInstance()
                        .getFormattedString("delete_all_message",
                                com.belroria.blue.R.string.delete_all_message, title),
                                StringResolver.getInstance().getString("okay_action",
                                        com.belroria.blue.R.string.okay_action), StringResolver.getInstance().getString("cancel_action", com.belroria.blue.R.string.cancel_action));
                break;
            }
            case 1:
                fragment =
                        ConfirmationDialogFragment.newInstance(1, "",
                                StringResolver.getInstance().getString("delete_message_text", com.belroria.blue.R.string.delete_message_text),
                                StringResolver.getInstance().getString("okay_action", com.belroria.blue.R.string.okay_action),
                                StringResolver.getInstance().getString("cancel_action", com.belroria.blue.R.string.cancel_action));
                break;
            case 2:
                fragment =
                        ConfirmationDialogFragment.newInstance(2, "",
                                StringResolver.getInstance().getString("archive_message_text", com.belroria.blue.R.string.archive_message_text),
                                StringResolver.getInstance().getString("okay_action", com.belroria.blue.R.string.okay_action),
                                StringResolver.getInstance().getString("cancel_action", com.belroria.blue.R.string.cancel_action));
                break;
            case 3:
                fragment =
                        ConfirmationDialogFragment.newInstance(3,
                                "",
                                StringResolver.getInstance().getFormattedString("delete_multi_messages_text", com.belroria.blue.R.string.delete_multi_messages_text,
                                        selectedCount),
                                StringResolver.getInstance().getString("okay_action", com.belroria.blue.R.string.okay_action),
                                StringResolver.getInstance().getString("cancel_action", com.belroria.blue.R.string.cancel_action));
                break;

            case 4:
                fragment =
                        ConfirmationDialogFragment.newInstance(3,
                                "",
                                StringResolver.getInstance().getFormattedString("archive_multi_messages_text", com.belroria.blue.R.string.archive_multi_messages_text,
                                        selectedCount),
                                StringResolver.getInstance().getString("okay_action", com.belroria.blue.R.string.okay_action),
                                StringResolver.getInstance().getString("cancel_action", com.belroria.blue.R.string.cancel_action));
                break;

            case 5:
                fragment =
                        ConfirmationDialogFragment.newInstance(5,
                                StringResolver.getInstance().getString("forward_attachment_title",
                                        com.belroria.blue.R.string.forward_attachment_title),
                                StringResolver.getInstance().getString("forward_attachment_message", com.belroria.blue.R.string.forward_attachment_message),
                                StringResolver.getInstance().getString("yes_action", com.belroria.blue.R.string.yes_action),
                                StringResolver.getInstance().getString("no_action", com.belroria.blue.R.string.no_action));
                break;

            // Java rejects duplicate case labels, so this resource id can never equal one of the
            // numeric ids used by the other cases.
            case com.belroria.blue.R.id.dialog_confirm_spam:
                String title = StringResolver.getInstance().getString("dialog_confirm_spam_title",
                        com.belroria.blue.R.string.dialog_confirm_spam_title);
                // selectedMessages must be non-null here. Its size picks the plural form and also
                // fills the count placeholder.
                int selectionSize = selectedMessages.size();
                String message =
                        p1().getQuantityString(com.belroria.blue.R.plurals.dialog_confirm_spam_message,
                                selectionSize, selectionSize);
                String confirmText = StringResolver.getInstance().getString("dialog_confirm_spam_confirm_button",
                        com.belroria.blue.R.string.dialog_confirm_spam_confirm_button);
                String cancelText = StringResolver.getInstance().getString("dialog_confirm_spam_cancel_button",
                        com.belroria.blue.R.string.dialog_confirm_spam_cancel_button);

                fragment =
                        ConfirmationDialogFragment.newInstance(dialogId, title, message,
                                confirmText, cancelText);
                break;

            case 8:
                fragment =
                        ConfirmationDialogFragment.newInstance(8,
                                StringResolver.getInstance().getString("forward_partial_title", com.belroria.blue.R.string.forward_partial_title),
                                StringResolver.getInstance().getString("forward_partial_message", com.belroria.blue.R.string.forward_partial_message),
                                StringResolver.getInstance().getString("yes_action", com.belroria.blue.R.string.yes_action),
                                StringResolver.getInstance().getString("no_action", com.belroria.blue.R.string.no_action));
                break;

            case 6:
                fragment =
                        ConfirmationDialogFragment.newInstance(6, StringResolver
                                        .getInstance()
                                        .getString("spam_dialog_title",
                                        com.belroria.blue.R.string.spam_dialog_title),
                                StringResolver.getInstance().getFormattedString("spam_dialog_message_v2", com.belroria.blue.R.string.spam_dialog_message_v2,
                                        StringResolver.getInstance().getAppName()),
                                StringResolver.getInstance().getString("okay_action", com.belroria.blue.R.string.okay_action),
                                StringResolver.getInstance().getString("cancel_action", com.belroria.blue.R.string.cancel_action));
                break;

            case 7:
                fragment =
                        ConfirmationDialogFragment.newInstance(7,
                                StringResolver.getInstance().getString("unmark_as_spam_action", com.belroria.blue.R.string.unmark_as_spam_action),
                                StringResolver.getInstance().getString("unspam_dialog_message", com.belroria.blue.R.string.unspam_dialog_message),
                                StringResolver.getInstance().getString("okay_action", com.belroria.blue.R.string.okay_action),
                                StringResolver.getInstance().getString("cancel_action", com.belroria.blue.R.string.cancel_action));
                break;

            // Ids 9 to 13 share one dialog layout with a "don't ask again" option; only the title
            // changes per id. The inner default is unreachable because only 9 to 13 get here, so
            // the generic title is never used.
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                String clusterTitle = StringResolver.getInstance().getString("cluster_action_dialog_title", com.belroria.blue.R.string.cluster_action_dialog_title);

                switch (dialogId) {
                    case 9:
                        clusterTitle = StringResolver.getInstance().getString("cluster_delete_action_dialog_title", com.belroria.blue.R.string.cluster_delete_action_dialog_title);
                        break;

                    case 10:
                        clusterTitle = StringResolver.getInstance().getString("cluster_mark_read_action_dialog_title", com.belroria.blue.R.string.cluster_mark_read_action_dialog_title);
                        break;

                    case 11:
                        clusterTitle = StringResolver.getInstance().getString("cluster_mark_unread_action_dialog_title", com.belroria.blue.R.string.cluster_mark_unread_action_dialog_title);
                        break;

                    case 12:
                        clusterTitle = StringResolver.getInstance().getString("cluster_move_action_dialog_title", com.belroria.blue.R.string.cluster_move_action_dialog_title);
                        break;

                    case 13:
                        clusterTitle = StringResolver.getInstance().getString("cluster_archive_action_dialog_title", com.belroria.blue.R.string.cluster_archive_action_dialog_title);
                        break;

                    default:
                        break;
                }

                fragment =
                        ConfirmationDialogFragment.newInstance(dialogId, clusterTitle,
                                StringResolver.getInstance().getString("cluster_action_dialog_text", com.belroria.blue.R.string.cluster_action_dialog_text),
                                StringResolver.getInstance().getString("cluster_action_dialog_opt1", com.belroria.blue.R.string.cluster_action_dialog_opt1),
                                StringResolver.getInstance().getString("cluster_action_dialog_opt2", com.belroria.blue.R.string.cluster_action_dialog_opt2),
                                true,
                                StringResolver.getInstance().getString("dialog_dont_ask_again", com.belroria.blue.R.string.dialog_dont_ask_again),
                                true);

                break;

            // An id without a case throws, so every new dialog id needs its own branch here.
            default:
                throw new RuntimeException(
                        "Called showDialog(int) with unknown dialog id.");
        }
        fragment.j3(this, dialogId);
        fragment.A3(h1(), dialogTag(dialogId));

    }

    /**
     * Only acts once rootView exists. It re-enables list input after starting the row-removal
     * animation.
     */
    public void resetListView() {
        if (rootView != null) {
            animateRowRemoval(rootView);
            listView.setEnabled(true);
            setListInteractionEnabled(true);
        }
    }

    /**
     * Reads tags under the fragment's lock, so writers must take the same lock to publish a new
     * array.
     */
    public synchronized Tag[] getTags() {
        return this.tags;
    }

    /**
     * Detaches footerLayout from the list's header views. Does nothing before listView exists.
     */
    public void removeListHeader() {
        if (listView != null) {
            listView.removeHeaderView(footerLayout);
        }
    }

    /**
     * Returns whether a filter rule exists for the sender of the row at the given position.
     */
    public boolean isSpamAtPosition(int position) {
        // A null cursor at this position means no rule.
        Cursor cursor = (Cursor) cursorAdapter.getItem(position);

        if (cursor == null)
            return false;

        MailAccount account = getFolderFromCursor(cursor);
        String key = formatFolderPath(cursor);
        // Only section info already in the cache is used. A miss, a missing address or an unknown
        // account all give false.
        SectionInfo si = itemCache.lookup(key);

        if (si != null) {
            Address address = si.address;

            if (address != null && account != null) {
                String email = address.getEmail();

                // When the address has no separate email part, the whole address string is used
                // for the rule lookup.
                if (StringUtils.isEmpty(email)) {
                    email = si.address.toString();
                }

                // The account's rules are loaded before the lookup, so findRule sees them.
                FilterRuleRegistry.loadRules(account.getEmail());

                return FilterRuleRegistry.findRule(account.getEmail(), email) != null;
            }
        }

        return false;
    }

    /**
     * The checks run in order and at most one dialog appears. A partially downloaded POP3 message
     * asks with dialog 8; otherwise a message with attachments asks with dialog 5. While a dialog
     * is up, the message is held in pendingArchiveMessage. A null message skips both checks and
     * goes straight to the listener.
     */
    public void openMessage(MessageItem message) {
        boolean ignore = false;
        ignoreSelect = false;

        if (message != null && message.hasFlag(Flag.X_DOWNLOADED_PARTIAL)) {
            MailAccount current = null;
            // In local search the account comes from the current account; otherwise it comes from
            // the message's folder. A message with no folder gets no POP3 prompt.
            if (isLocalSearch && this.currentFolder != null) {
                current = this.currentFolder;
            } else {
                MessageFolder folder = message.getFolder();
                if (folder != null) {
                    current = (MailAccount)folder.getAccount();
                }
            }
            if (current != null && current.getAccountType() == Store.StoreType.POP3) {
                this.pendingArchiveMessage = message;
                showDialog(8);
                ignore = true;
            }
        }

        if (!ignore && message != null && message.hasAttachments()) {
            this.pendingArchiveMessage = message;
            showDialog(5);
            ignore = true;
        }

        if (!ignore) {
            ignoreSelect = false;
            this.listener.openMessage(message, false);
        }
    }

    /**
     * listView must be non-null whenever emptyView2 is set.
     */
    public void removeListFooter() {
        if (emptyView2 != null) {
            listView.removeHeaderView(emptyView2);
        }
    }

    // Shows the empty-inbox image only when the list is empty and it is showing an inbox.
    public void updateZeroInbox() {
        if (!Blue.isEnableZeroInboxImage()) {
            return;
        }
        // The image can only show with zero rows and a filter of ALL or INCOMING, or with PEOPLE
        // as the default people filter.
        int count = getListAdapter().getCount();
        boolean showImage = true;
        if (count == 0) {
            MailAccount.FilterType type = this.filterType;
            if (type == MailAccount.FilterType.ALL || type == MailAccount.FilterType.INCOMING
                    || Blue.getDefaultPeopleFilter() == FilterManager.FilterMode.PEOPLE.getValue()) {
                BaseAccount account;
                // In local search the current folder must be non-special and named like the
                // account's inbox. Otherwise every entry in folderInfos must be non-special, and a
                // null or empty array hides the image.
                if (isLocalSearch && (account = this.currentFolder) != null) {
                    FolderInfo info = this.folderInfo;
                    if (info == null || info.isSpecial || !account.getInboxFolderName().equals(this.folderInfo.name)) {
                        showImage = false;
                    }
                } else {
                    FolderInfo[] infos = this.folderInfos;
                    if (infos != null && infos.length > 0) {
                        for (int i = 0; i < this.folderInfos.length; i++) {
                            if (this.folderInfos[i].isSpecial) {
                                showImage = false;
                            }
                        }
                    } else {
                        showImage = false;
                    }
                }
            } else {
                showImage = false;
            }
        } else {
            showImage = false;
        }
        final boolean visible = showImage;
        // Posting runs the visibility change on the UI thread, after the current message has been
        // handled.
        listView.post(new Runnable() {
            @Override
            public void run() {
                setZeroInboxVisible(visible);
            }
        });
    }

    /**
     * Returns true only if an action mode was active. The reference is cleared, so a second call
     * returns false.
     */
    public boolean finishActionMode() {
        SelectionMode mode = mActionMode;
        boolean finished;
        if (mode != null) {
            mode.finish();
            mActionMode = null;
            finished = true;
        } else {
            finished = false;
        }
        return finished;
    }

    public final String dialogTag(int dialogId) {
        return "dialog-" + dialogId;
    }

    /**
     * Column 1 is the uid and column 17 the folder key. setupContextMenu has to run first, because
     * it hides show_error. The item is shown again only for a failed send that is not already
     * planned to be sent.
     */
    public void populateContextMenu(ContextMenu menu, Cursor cursor) {
        MailAccount folderAccount = getFolderFromCursor(cursor);
        this.setupContextMenu(menu, folderAccount);
        String uid = cursor.getString(1);
        String folderKey = cursor.getString(17);
        if (InfraUtils.isSendFailed(uid, folderKey)
                && !this.messageController.isDraftPlannedToSend(uid)) {
            menu.findItem(com.belroria.blue.R.id.show_error).setVisible(true);
        }
    }

    /**
     * The gem is marked only on its first click. With the gem menu turned off, the click opens the
     * conversation directly. With an active sync it summarizes; otherwise it logs the event and
     * shows the menu.
     */
    public void onGemClicked(View view) {
        if (!Blue.isGemClickedForTheFirstTime()) {
            GemManager.markGemClicked();
        }

        if (!FeatureFlags.gemMenuEnabled) {
            launchConversation();
            return;
        }

        if (hasActiveSync()) {
            summarizeConversation();
        } else {
            Analytics.logEvent("conversation_view", "", "gem_menu");

            showGemMenu(view);
        }
    }

    /**
     * Selecting the first row is posted so it runs after any pending layout. The saved list state
     * is cleared so an old scroll position is not restored over the jump to the top.
     */
    public void scrollToTop() {

        if (listView != null) {
            listView.clearFocus();
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            });

            listState2 = null;
        }
    }

    /**
     * Returns true only when a visible footer was actually hidden.
     */
    public boolean dismissFooter() {
        // If any Footer is shown, it should disappear.
        if (resourceProvider != null && resourceProvider.isShowing()) {
            resourceProvider.setShowing(false, 1L);
            return true;
        }

        return false;
    }

    /**
     * Column 1 is the uid, 15 the root uid, 18 and 30 two row-type columns, and 48 the location
     * count. Without a matching conversation, or with swipe on in conversation mode, a single
     * standalone row (count <= 1 and root -1) takes column 30 and any other row takes column 18.
     * With a conversation, the type stays 1 unless specialFolder is not -1, in which case it
     * becomes 0.
     */
    public final int getRowType(Cursor cursor) {
        int locationCount = 1;
        int lastRowId = 0;
        int rowType = 1;

        String uid = cursor.getString(1);

        Conversation conversation = findConversation(uid);
        if (conversation == null || (isSwipeEnabled() && conversationMode)) {
            // Column 48 is read only when getColumnCount() > MIN_COLUMN_COUNT (48). At 49 columns
            // the last index is 48, so the read stays in range.
            if (this.shouldShowConversations() && cursor.getColumnCount() > MIN_COLUMN_COUNT) {
                locationCount = cursor.getInt(48);
            }
            long rootUid = cursor.getLong(15);
            if (locationCount <= 1 && rootUid == -1) {
                rowType = cursor.getInt(30);
            } else {
                rowType = cursor.getInt(18);
            }
        } else {
            if (conversation.specialFolder != -1) {
                rowType = lastRowId;
            }
        }
        return rowType;
    }

    /**
     * The inflated menu gets its titles from StringResolver. view_profile and mute are always
     * hidden, and show_error starts hidden.
     */
    public void setupContextMenu(ContextMenu menu, MailAccount account) {
        MenuInflater inflater = this.Q0().getMenuInflater();
        inflater.inflate(com.belroria.blue.R.menu.message_list_item_context, menu);

        StringResolver sr = StringResolver.getInstance();

        menu.findItem(com.belroria.blue.R.id.show_all_messages).setTitle(
                sr.getString("show_all_messages_action", com.belroria.blue.R.string.show_all_messages_action));
        menu.findItem(com.belroria.blue.R.id.reply_all).setTitle(sr.getString("reply_all_action", com.belroria.blue.R.string.reply_all_action));
        menu.findItem(com.belroria.blue.R.id.reply).setTitle(sr.getString("reply_action", com.belroria.blue.R.string.reply_action));
        menu.findItem(com.belroria.blue.R.id.forward).setTitle(sr.getString("forward_action", com.belroria.blue.R.string.forward_action));
        menu.findItem(com.belroria.blue.R.id.delete).setTitle(sr.getString("delete_action", com.belroria.blue.R.string.delete_action));
        menu.findItem(com.belroria.blue.R.id.archive).setTitle(sr.getString("archive_action", com.belroria.blue.R.string.archive_action));
        menu.findItem(com.belroria.blue.R.id.mark_as_read).setTitle(
                sr.getString("mark_as_read_action", com.belroria.blue.R.string.mark_as_read_action));
        menu.findItem(com.belroria.blue.R.id.mark_as_unread).setTitle(
                sr.getString("mark_as_unread_action", com.belroria.blue.R.string.mark_as_unread_action));

        menu.findItem(com.belroria.blue.R.id.move).setTitle(sr.getString("move_action", com.belroria.blue.R.string.move_action));
        menu.findItem(com.belroria.blue.R.id.flag).setTitle(sr.getString("flag_action", com.belroria.blue.R.string.flag_action));
        menu.findItem(com.belroria.blue.R.id.unflag).setTitle(sr.getString("unflag_action", com.belroria.blue.R.string.unflag_action));
        menu.findItem(com.belroria.blue.R.id.spam).setTitle(sr.getString("mark_as_spam_action", com.belroria.blue.R.string.mark_as_spam_action));
        menu.findItem(com.belroria.blue.R.id.unspam).setTitle(
                sr.getString("unmark_as_spam_action", com.belroria.blue.R.string.unmark_as_spam_action));
        menu.findItem(com.belroria.blue.R.id.undelete).setTitle(sr.getString("undelete_action", com.belroria.blue.R.string.undelete_action));
        menu.findItem(com.belroria.blue.R.id.later).setTitle(sr.getString("swipe_btn_later_options", com.belroria.blue.R.string.swipe_btn_later_options));
        menu.findItem(com.belroria.blue.R.id.quick_reply).setTitle(sr.getString("quick_reply_action", com.belroria.blue.R.string.quick_reply_action));

        // Sent and trash folders never offer send-alternate.
        boolean isSentOrTrash = false;

        if (account != null && !StringUtils.isEmpty(folderName)
                && (folderName.equals(account.getSentFolderName())
                || folderName.equals(account.getTrashFolderName()))) {
            isSentOrTrash = true;
        }

        boolean shouldShowSendISM =
                UiUtils.isSendAlternateEnabled() && !isSentOrTrash;

        menu.findItem(com.belroria.blue.R.id.share_more_email)
                .setTitle(sr.getString("send_alternate_action", com.belroria.blue.R.string.send_alternate_action))
                .setVisible(shouldShowSendISM);

        menu.findItem(com.belroria.blue.R.id.view_profile)
                .setTitle(sr.getString("view_profile_action", com.belroria.blue.R.string.view_profile_action))
                .setVisible(false);

        menu.findItem(com.belroria.blue.R.id.mute)
                .setTitle(sr.getString("mute_cluster_action", com.belroria.blue.R.string.mute_cluster_action))
                .setVisible(false);

        menu.findItem(com.belroria.blue.R.id.show_error).setTitle(sr.getString( "show_error_action", com.belroria.blue.R.string.show_error_action)).setVisible(false);

        // Move follows shouldSync for this account, which may be null, and is always hidden in
        // drafts. Undelete shows only in trash, and only for an account that is not synced.
        boolean undeleteState = false, moveState;
        moveState = messageController.shouldSync(account);
        if (account != null && !StringUtils.isEmpty(folderName)) {
            if (folderName.equals(account.getDraftsFolderName())) {
                moveState = false;
            }
            if (folderName.equals(account.getTrashFolderName())) {
                if (!messageController.shouldSync(account)) {
                    undeleteState = true;
                }
            }
        }

        menu.findItem(com.belroria.blue.R.id.move)
                .setVisible(moveState);
        menu.findItem(com.belroria.blue.R.id.undelete).setVisible(undeleteState);

        boolean archiveShow = false;

        // In local search, archive needs an archivable folder other than the archive folder
        // itself. Otherwise it follows the inbox archivability of the account loaded by uuid, and
        // a missing uuid or account hides it.
        if (isLocalSearch && currentFolder != null) {
            archiveShow =
                    !StringUtils.isEmpty(folderName)
                            && currentFolder.isArchivable(folderName)
                            && !folderName.equals(currentFolder.getArchiveFolderName());
        } else {
            String accountUuid = account != null ? account.getUuid() : null;
            if (!StringUtils.isEmpty(accountUuid)) {
                BluePreferences prefs = BluePreferences.getPreferences(appContext);
                MailAccount currentAccount = prefs.getAccount(accountUuid);
                if (currentAccount != null) {
                    archiveShow = currentAccount.isArchivable(currentAccount.getInboxFolderName());
                }
            }
        }

        menu.findItem(com.belroria.blue.R.id.archive).setVisible(archiveShow);
    }

    /**
     * Does nothing without accountRef. The key stays null when there is no message source or it
     * has no participants.
     */
    public void launchConversation() {
        if (accountRef != null) {
            String cKey = null;


            if (messageSource != null) {
                if (messageSource.getParticipants() != null) {
                    cKey = AddressUtil.toAddressString(messageSource.getParticipants());
                }
            }

            this.listener.showConversation(accountRef, cKey, "conversation_view");
        }
    }

    // Sends the database details of every row in the list to support by mail.
    public void reportConversation() {
        // Runs only in batch mode. The report is built on the calling thread because it reads the
        // adapter; only the sending goes to the background pool.
        if (!batchMode) {
            return;
        }

        final StringBuilder report = new StringBuilder();

        for (int i = 0; i < cursorAdapter.getCount(); i++) {
            report.append("Message at position: ").append(i).append("\n");
            report.append("-----").append("\n");

            Cursor cursor = (Cursor) cursorAdapter.getItem(i);

            if (cursor != null) {
                // Column map used here: 0 id, 27 thread id, 15 root, 35 parent, 33 group root, 20
                // Message-ID, 1 uid, 17 folder, 14 preview.
                report.append("ID (DB): ").append(cursor.getString(0)).append("\n");
                report.append("THREAD-ID (DB): ").append(cursor.getString(27)).append("\n");
                report.append("ROOT (DB): ").append(cursor.getString(15)).append("\n");
                report.append("PARENT (DB): ").append(cursor.getString(35)).append("\n");
                report.append("GROUP_ROOT (DB): ").append(cursor.getString(33)).append("\n");
                report.append("Message-ID: ").append(cursor.getString(20)).append("\n");
                report.append("UID: ").append(cursor.getString(1)).append("\n");
                report.append("Folder: ").append(cursor.getString(17)).append("\n");
                report.append("Preview (First 20 letters): ");

                String preview = cursor.getString(14);

                if (preview != null) {
                    // A preview longer than 20 characters is cut to its first 20; a 35-character
                    // preview keeps characters 0 to 19.
                    if (preview.length() > 20) {
                        preview = preview.substring(0, 20);
                    }

                    report.append(preview);
                }

                report.append("\n");
            } else {
                report.append("Couldn't get data");
            }

            report.append("\n");
            report.append("-----").append("\n");
        }

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageFactory.OutgoingMessage message = MessageFactory.create(currentFolder);
                    message.setSentDate(new Date());
                    message.setFrom(new AddressUtil(currentFolder.getEmail(), currentFolder.getInfraAccountName()));
                    message.setRecipients(AddressUtil.parse("support@vendor.example"));
                    message.setSubject("Reported Conversation");
                    message.addHeader("User-Agent", StringResolver.getInstance().getString("message_header_mua", com.belroria.blue.R.string.message_header_mua));


                    Random random = new Random();
                    // 100 * (1..9) + (0..99) always gives three digits, 100 to 999. With draws 2
                    // and 5 it gives 305. The suffix is two separate digits, e.g. "4" + "7" =
                    // "47", so the header reads "305" + user id + "47".
                    int uid = 100 * (random.nextInt(9) + 1) + random.nextInt(100);
                    String hash = Integer.toString(random.nextInt(10)) + random.nextInt(10);
                    message.addHeader("X-UID", Integer.toString(uid) + Blue.getUserId() + hash);

                    // The same report goes out twice, as HTML and as plain text. Each part's
                    // composed length is its own character count.
                    String htmlBody = Html.toHtml(new SpannableString(report.toString()));

                    TextBody pBody = new TextBody(htmlBody);
                    pBody.setComposedLength(htmlBody.length());

                    TextBody pNoHtmlBody = new TextBody(report.toString());
                    pNoHtmlBody.setComposedLength(report.length());

                    MultipartBody mpsBody = new MultipartBody();
                    mpsBody.setSubType("alternative");

                    mpsBody.addPart(new MessagePart(pBody, "text/html"));

                    mpsBody.addPart(new MessagePart(pNoHtmlBody, "text/plain"));

                    // The alternative pair is wrapped inside an outer multipart, which becomes the
                    // message body.
                    BaseMultipart body = new MultipartBody();
                    body.addPart(new MessagePart(mpsBody));

                    message.setBody(body);

                    MailController.SendOptions options = new MailController.SendOptions();

                    MailController controller = MailController.getInstance(App.getContext());

                    controller.sendMessage(currentFolder, message, options, null);
                } catch (MailException e) {
                    Blue.notifyException(e, null);
                }
            }
        });
    }

}
