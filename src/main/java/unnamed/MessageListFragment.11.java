package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.alexandrius.accordionswipelayout.library.CustomViewSwipeLayout;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.base.model.Tag;
import com.belroria.blue.infra.models.InfraFolder;
import com.belroria.blue.systemmsg.views.SystemMsgView;
import com.belroria.blue.view.AppSwipeRefreshLayout;
import com.views.StatusBarView;
import com.views.swipebtn.SwipeBaseActionView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ConfirmationDialogFragment.ConfirmationListener,
        android.view.View.OnClickListener, StateListener {
    public static int MIN_COLUMN_COUNT = 48;
    public MessageItem pendingActionMessage;
    public List<MessageItem> selectedMessages;
    public MessageList.ConversationInfo pendingConversationInfo;
    public String folderName;
    public MessageReference pendingMessageReference;
    public String openedThreadUid;
    public MessageSnapshot pendingMessageSnapshot;
    public ThreadSnapshot pendingThreadSnapshot;
    public MessageListCallbacks listener;
    public boolean conversationMode;
    public boolean singleFolderMode;
    public View fragmentView;
    public ListView listView;
    public AbsListView.OnScrollListener scrollListener;
    public View.OnTouchListener touchListener;
    public boolean showAllFolders;
    public AppSwipeRefreshLayout.CanRefreshListener refreshListener;
    public MessageCursorAdapter cursorAdapter;
    public LocalStore.LocalMessage displayedMessage;
    public View footerView;
    public SystemMsgView systemMessageView;
    public Context appContext;
    public boolean listShown;
    public Tag[] tags;
    public boolean loadingMore;
    public boolean bottomBarHidden;
    public View.OnClickListener innerClickListener;
    public BroadcastManager broadcastManager;
    public BroadcastReceiver broadcastReceiver;
    public FrameLayout listFrame;
    public MessagingController messageController;
    public StatusBarView statusBarView;
    public MailAccount currentFolder;
    public String[] accountUuids;
    public View loadingView;
    public MessageItem pendingForwardMessage;
    public boolean refreshPending;
    public int selectedPosition;
    public int scrollOffset;
    public final MessageHandler uiHandler;
    public boolean loading;
    public boolean bottomBarEnabled;
    public int bottomBarHeight;
    public int scrollState;
    public View.OnClickListener itemClickListener;
    public View.OnLongClickListener itemLongClickListener;
    public final Callable<Boolean> swipeEnabledCheck;
    public MessageListDecorator listDecorator;
    public int pendingReadPosition;
    public long currentFolderId;
    public final ControllerListener controllerListener;
    public boolean remoteSearch;
    public HashSet<String> hiddenIds;
    public final FilterChangeListener filterChangeListener;
    public MessageActions.Callback actionCallback;
    public final LoaderCallbacks loaderCallbacks;

    public static class ListRowHolder {
        public TextView textView;
        public ImageView iconView;
        public ProgressBar progressBar;
        public View containerView;
        public View loadingView;
        public View actionView;
        public TextView secondaryTextView;
        public Button actionButton;
        public boolean showingMessage;
        public boolean showingAction;
    }

    public class ConversationItemHolder extends SwipeItemHolder {
        public boolean expanded;
        public String threadKey;
        public ThreadDetails.ThreadRecordInfo avatarInfo;
        public boolean checked;
        public ThreadRecord contactInfo;
        public ImageView accountIconView;
        public View rowView;
        public View attachmentView2;
        public View attachmentView;
        public ProgressBar loadingBar;
        public ImageView iconView;
        public ImageView flagIcon;
        public long lastTimestamp;

        public ConversationItemHolder() {
            super();
        }

        public void onEvent(RefreshEvent event) {
            // Unregisters on the first RefreshEvent, so each holder handles at most one.
            EventHub.getDefault().unregister(this);
        }
    }

    public class SwipeItemHolder extends SnoozeTarget implements View.OnClickListener {
        public CustomViewSwipeLayout swipeLayout;
        public CheckBox checkBox;
        public View actionsContainer;
        public List<SwipeBaseActionView> actionViews = new ArrayList<>();

        @Override
        public void onClick(View view) {
            // index is -1 while the holder is unbound, so only a bound row's checkbox toggles the
            // selection.
            if (index > -1 && view.getId() == com.belroria.blue.R.id.selected_checkbox) {
                int position = index;
                PositionMapper mapper = MessageListFragment.this.positionMapper;
                if (mapper != null) {
                    mapper.mapPosition(position);
                }
                MessageListFragment.this.onCheckboxToggled(position);
            }
        }
    }

    public final void handleBarAction(int actionId) {
        LocalStore.LocalMessage message = displayedMessage;
        // With no displayed message, every bar action is ignored.
        if (message == null) {
            return;
        }
        switch (actionId) {
            case com.belroria.blue.R.id.forward:
                listener.onForward(message, false);
                break;
            case com.belroria.blue.R.id.message_more_actions:
                {
                    StringResolver strings = StringResolver.getInstance();
                    String[] items = {strings.getString("reply_blank", com.belroria.blue.R.string.reply_blank),
                            strings.getString("quick_reply_action", com.belroria.blue.R.string.quick_reply_action),
                            strings.getString("configure_bar_button", com.belroria.blue.R.string.configure_bar_button)};
                    new AlertDialog.Builder(Q0()).setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which follows the order of the items array: 0 is blank reply, 1 is
                            // quick reply, 2 is configure. Reordering one means reordering the
                            // other.
                            if (which != 0) {
                                if (which != 1) {
                                    if (which == 2) {
                                        MessageListFragment fragment = MessageListFragment.this;
                                        fragment.listener.onConfigureBarButtons(fragment);
                                    }
                                } else {
                                    MessageListFragment fragment = MessageListFragment.this;
                                    // The displayed message is read again when the item is tapped,
                                    // so it may differ from the one captured when the dialog
                                    // opened.
                                    fragment.listener.onQuickReply(MessageListFragment.getDisplayedMessage(fragment));
                                }
                            } else {
                                MessageListFragment fragment = MessageListFragment.this;
                                fragment.listener.onReplyBlank(MessageListFragment.getDisplayedMessage(fragment));
                            }
                        }
                    }).show();
                    break;
                }
            case com.belroria.blue.R.id.note:
                addNote();
                break;
            case com.belroria.blue.R.id.reply:
                listener.onReply(message);
                break;
            case com.belroria.blue.R.id.reply_all:
                listener.onReplyAll(message);
                break;
            default:
                break;
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public final void checkSpamStatus(MessageItem messageItem) {
        // Stored before any dialog opens, because the positive buttons below read selectedMessages
        // when they are clicked, not this parameter.
        selectedMessages = Collections.singletonList(messageItem);
        StringResolver strings = StringResolver.getInstance();

        if (messageItem != null) {
            Address addr[] = messageItem.getFrom();
            FilterRule filterRule = null;
            String fromSender;
            if (addr != null && addr.length > 0 && addr[0] != null) {
                // The rule lookup uses currentFolder when it is set and otherwise the account of
                // the message's own folder. With neither, no rule is found.
                AccountIdentity msgFolder1 = currentFolder;
                if (msgFolder1 == null) {
                    Folder2 messageOrigFolder1 = messageItem.getFolder();
                    if (messageOrigFolder1 != null) {
                        msgFolder1 = messageOrigFolder1.getAccount();
                    }
                }
                fromSender = addr[0].getAddress();
                // An empty address, or the literal text "null", falls back to the formatted
                // address.
                if (StringUtils.isEmpty(fromSender) || "null".equalsIgnoreCase(fromSender)) {
                    fromSender = UiUtils.formatAddress(addr[0]);
                }
                if (msgFolder1 != null) {
                    FilterRuleRegistry.loadRules(msgFolder1.getEmail());
                    filterRule = FilterRuleRegistry.findRule(msgFolder1.getEmail(), fromSender);
                }
            } else {
                fromSender = null;
            }
            if (filterRule != null) {
                String title = strings.getString("unmark_as_spam_action", com.belroria.blue.R.string.unmark_as_spam_action);
                String message;
                // Types 0, 1 and 2 ask first, naming the sender, its normalized domain or that
                // domain's TLD. Confirming runs markAsSpam on selectedMessages. Any other type, or
                // no rule at all, passes 1 straight away without asking.
                switch (filterRule.getType()) {
                    case 0:
                        message = TextUtils.isEmpty(fromSender) ?
                                strings.getString("unspam_dialog_message", com.belroria.blue.R.string.unspam_dialog_message) :
                                strings.getFormattedString("unspam_dialog_message_show_sender", com.belroria.blue.R.string.unspam_dialog_message_show_sender, fromSender);
                        new AlertDialog.Builder(Q0()).setTitle(title).setMessage(message)
                                .setPositiveButton(strings.getString("okay_action", com.belroria.blue.R.string.okay_action), (dialog, which) -> {
                                    markAsSpam(selectedMessages);
                                    dialog.dismiss();
                                }).setNegativeButton(strings.getString("cancel_action", com.belroria.blue.R.string.cancel_action), (dialog, which) -> dialog.dismiss()).create().show();
                        break;
                    case 1:
                        message = strings.getFormattedString("unspam_dialog_message_domain", com.belroria.blue.R.string.unspam_dialog_message_domain, FilterRuleRegistry.normalizeDomain(fromSender));
                        new AlertDialog.Builder(Q0()).setTitle(title).setMessage(message)
                                .setPositiveButton(strings.getString("okay_action", com.belroria.blue.R.string.okay_action), (dialog, which) -> {
                                    markAsSpam(selectedMessages);
                                    dialog.dismiss();
                                }).setNegativeButton(strings.getString("cancel_action", com.belroria.blue.R.string.cancel_action), (dialog, which) -> dialog.dismiss()).create().show();
                        break;
                    case 2:
                        String domainImpactedBySpam = FilterRuleRegistry.normalizeDomain(fromSender);
                        String tldImpactedBySpam = FilterRuleRegistry.getTld(domainImpactedBySpam);

                        message = strings.getFormattedString("unspam_dialog_message_tld", com.belroria.blue.R.string.unspam_dialog_message_tld, tldImpactedBySpam);
                        new AlertDialog.Builder(Q0()).setTitle(title).setMessage(message)
                                .setPositiveButton(strings.getString("okay_action", com.belroria.blue.R.string.okay_action), (dialog, which) -> {
                                    markAsSpam(selectedMessages);
                                    dialog.dismiss();
                                }).setNegativeButton(strings.getString("cancel_action", com.belroria.blue.R.string.cancel_action), (dialog, which) -> dialog.dismiss()).create().show();
                        break;
                    default:
                        FilterRuleRegistry.applyRuleToAccount(currentFolder, 1, fromSender);
                        UiUtils.notifyRulesChanged(Q0());
                        break;
                }
            } else {
                FilterRuleRegistry.applyRuleToAccount(currentFolder, 1, fromSender);
                UiUtils.notifyRulesChanged(Q0());
            }
        } else {
            // A null item shows dialog 7 instead. The selection was already set to a list holding
            // null.
            showDialog3(7);
        }
    }

    public final void showLoadingFooter(boolean loadingMore) {
        this.loadingMore = loadingMore;
        View view = footerView;
        if (view != null) {
            // The footer's tag must be a ListRowHolder. The footer is switched to show only the
            // loading row and its spinner.
            ListRowHolder holder = (ListRowHolder) view.getTag();
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.showingAction = false;
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.GONE);
            holder.textView.setVisibility(View.GONE);
            holder.actionView.setVisibility(View.GONE);
        }
    }

    public void collapseView(View view) {
        animateCollapse(view, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // After the collapse, the parent row's holder becomes the swiped one, or null if
                // the row holds none. When the view has no parent, that value is left unchanged.
                // Either way the swipe is marked finished.
                View parent = (View) view.getParent();
                if (parent != null) {
                    Object tag = parent.getTag();
                    if (tag != null && tag instanceof ConversationItemHolder) {
                        MessageListFragment.setSwipedHolder(MessageListFragment.this, (ConversationItemHolder) parent.getTag());
                    } else {
                        MessageListFragment.setSwipedHolder(MessageListFragment.this, null);
                    }
                }
                MessageListFragment.setSwipeFinished(MessageListFragment.this, true);
                MessageListFragment.this.animationRunning = false;
            }
        });
    }

    public final void loadAvatar(ImageView view, Address address) {
        // A null view skips loading entirely.
        if (view != null) {
            ContactImageLoader.getInstance(b1()).loadImage(address, view);
        }
    }

    public final MessageReference getMessageReferenceAt(int position) {
        MessageCursorAdapter adapter = cursorAdapter;
        if (adapter != null) {
            return buildMessageReference((Cursor) adapter.getItem(position), position);
        }
        return null;
    }

    public boolean isRemoteSearch() {
        return remoteSearch;
    }

    public final void checkSpamAndProceed(List<MessageItem> messageItems) {
        // The first message with a sender address and a resolvable account applies the rule and
        // returns at once. The remaining messages are not looked at.
        for (MessageItem messageItem : messageItems) {
            Address addr[] = messageItem.getFrom();
            if (addr != null && addr.length > 0 && addr[0] != null) {
                AccountIdentity msgFolder1 = currentFolder;
                if (msgFolder1 == null) {
                    Folder2 messageOrigFolder1 = messageItem.getFolder();
                    if (messageOrigFolder1 != null) {
                        msgFolder1 = messageOrigFolder1.getAccount();
                    }
                }
                String fromSender = addr[0].getAddress();
                if (msgFolder1 != null) {
                    FilterRuleRegistry.applyRuleToAccount(currentFolder, 1, fromSender);
                    UiUtils.notifyRulesChanged(Q0());
                    return;
                }
            }
        }
        // The selection is stored, and dialog 7 shown, only when no message qualified above.
        selectedMessages = messageItems;
        showDialog3(7);
    }

    public void hideBottomBar(boolean force) {
        // && binds tighter than ||, so force skips every check, including the null check on
        // statusBarView. The bar is still only touched inside the later null checks.
        if (this.statusBarView != null && !bottomBarHidden && bottomBarEnabled || force) {
            // The height is measured once and cached, and measure(0, 0) asks for the natural size
            // with no limits. If the bar measures 0, it is measured again on the next call.
            if (bottomBarHeight == 0) {
                FrameLayout bar = this.statusBarView;
                if (bar != null) {
                    bar.measure(0, 0);
                    bottomBarHeight = this.statusBarView.getMeasuredHeight();
                }
            }
            FrameLayout bar = this.statusBarView;
            if (bar != null) {
                ViewPropertyAnimator animator = bar.animate();
                // Cancelling first stops a running show animation from pulling the bar back while
                // this one runs.
                animator.cancel();
                // Moving down by the bar's own height puts it fully below its laid-out position.
                animator.translationY(bottomBarHeight);
            }
            bottomBarHidden = true;
            if (!Blue.isStickyCompose()) {
                ((MessageList) Q0()).onBottomBarHidden();
            }
        }
    }

    public final void loadAccountAvatar(ImageView view, MailAccount account) {
        // account must be non-null. Its email and name become the address used for the avatar
        // lookup.
        loadAvatar(view, new Address(account.getEmail(), account.getName()));
    }

    public View getListFrame() {
        return listFrame;
    }

    public boolean isBottomBarEnabled() {
        return bottomBarEnabled;
    }

    public void markAsSpam(List<MessageItem> messages) {
        for (Map.Entry<MailAccount, List<MessageItem>> entry : groupByAccount(messages).entrySet()) {
            MailAccount account = entry.getKey();
            String spamFolder = account.getSpamFolderName();
            // Only the first message of each account group is read here. It must be a
            // LocalStore.LocalMessage in a LocalStore.LocalFolder, or the casts throw. An empty
            // group makes get(0) throw.
            InfraFolder folder = ((LocalStore.LocalFolder) ((LocalStore.LocalMessage) entry.getValue().get(0)).getFolder()).getInfraFolder();
            // An account whose spam folder is "-NONE-" is skipped entirely: nothing is moved, no
            // rule runs and no refresh happens.
            if (!"-NONE-".equals(spamFolder)) {
                moveMessagesToFolder(entry.getValue(), spamFolder);
                // Each sender runs its rule action at most once per account, even when several
                // selected messages share that sender.
                HashSet handledSenders = new HashSet<>();
                Iterator<MessageItem> iterator = entry.getValue().iterator();
                while (true) {
                    boolean hasNext = iterator.hasNext();
                    String sender = null;
                    if (!hasNext) {
                        break;
                    }
                    Address[] from = iterator.next().getFrom();
                    if (from != null && from.length > 0 && from[0] != null) {
                        sender = from[0].getAddress();
                        // An empty address, or the literal text "null", falls back to the
                        // formatted form of the address.
                        if (StringUtils.isEmpty(sender) || "null".equalsIgnoreCase(sender)) {
                            sender = UiUtils.formatAddress(from[0]);
                        }
                    }
                    if (!TextUtils.isEmpty(sender) && !handledSenders.contains(sender)) {
                        FilterRuleRegistry.loadRules(account.getEmail());
                        FilterRule rule = FilterRuleRegistry.findRule(account.getEmail(), sender);
                        if (rule != null) {
                            // Type 0 acts on the sender. Every other type goes through the domain
                            // call and passes its type along.
                            if (rule.getType() == 0) {
                                messageController.moveSenderToSpam(account, sender, spamFolder, rule.getType());
                            } else {
                                messageController.moveDomainToSpam(account, sender, account.getSpamFolderName(), rule.getType());
                            }
                            handledSenders.add(sender);
                        }
                    }
                }
                // The inbox is refreshed only when the first message's folder is an inbox.
                if (InfraFolder.FolderType.inbox == folder.type) {
                    InfraBridge.refreshFolder(folder.id, null, "default", 50);
                }
            }
        }
    }

    public void setRefreshListener(AppSwipeRefreshLayout.CanRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public boolean k2(MenuItem item) {
        switch (item.getItemId()) {
            case com.belroria.blue.R.id.gem_action:
                AppEvents.logEvent("conversation_view", "reply", "gem_generate");
                generateGemReply();
                break;
            case com.belroria.blue.R.id.gem_summarize:
                summarizeMessage();
                break;
            case com.belroria.blue.R.id.gem_summarize_conv:
                summarizeConversation();
                break;
            case com.belroria.blue.R.id.select_all:
                selectAll();
                // Only select_all reports the item as handled. The gem actions run but still
                // return false.
                return true;
            default:
                break;
        }
        return false;
    }

    public void showBottomBar(boolean force) {
        if (this.statusBarView != null && bottomBarHidden && bottomBarEnabled || force) {
            FrameLayout bar = this.statusBarView;
            if (bar != null && bottomBarHeight == 0) {
                bar.measure(0, 0);
                bottomBarHeight = this.statusBarView.getMeasuredHeight();
            }
            FrameLayout currentBar = this.statusBarView;
            if (currentBar != null) {
                ViewPropertyAnimator animator = currentBar.animate();
                animator.cancel();
                // Zero returns the bar to its laid-out position, undoing hideBottomBar.
                animator.translationY(0.0F);
            }
            bottomBarHidden = false;
            if (!Blue.isStickyCompose()) {
                ((MessageList) Q0()).onBottomBarShown();
            }
        }
    }

    public void setupSwipeLayout(View view, SwipeItemHolder holder) {
        bindSwipeActions(view, holder, Blue.getRightSwipeActions(), Blue.getLeftSwipeActions());
    }

    public Bundle getSearchBundle() {
        Bundle bundle = new Bundle();
        // Falls back to the unified inbox when not in single-folder mode or when there is no
        // account. The folder key is written only together with the account.
        if (singleFolderMode) {
            MailAccount account = this.currentFolder;
            if (account != null) {
                bundle.putString("com.belroria.blue.search_account", account.getUuid());
                bundle.putString("com.belroria.blue.search_folder", folderName);
                return bundle;
            }
        }
        bundle.putString("com.belroria.blue.search_account", "unified_inbox");
        return bundle;
    }

    public boolean shouldShowBulkActionAt(int position) {
        // Unlike getMessageReferenceAt, this has no null check, so cursorAdapter must already be
        // set.
        Cursor item = (Cursor) cursorAdapter.getItem(position);
        return item != null ? shouldShowBulkAction(item) : false;
    }

    public void openDrawer() {
        MessageListCallbacks callbacks = listener;
        if (callbacks != null) {
            callbacks.onOpenDrawer();
        }
    }

    public final void showSummary(String content, String subject) {
        // Parsing strips the HTML, and the text is then cut to 4000 characters. If parsing throws,
        // the content is used as it was, which may be the raw HTML or whatever was already
        // converted.
        if (!StringUtils.isEmpty(content)) {
            try {
                content = HtmlParser.parse(content).text();
                content = UiUtils.truncate(content, 4000);
            } catch (Exception e) {}
        }
        GemDialogFragment dialog = new GemDialogFragment();
        GemRequest.Builder builder = new GemRequest.Builder();
        // displayedMessage must be non-null here.
        builder.setMessageUid(displayedMessage.getUid());
        builder.setContent(content);
        builder.setAction("summarize");
        builder.setTitle(subject);
        GemRequest request = builder.build();
        Bundle bundle = new Bundle();
        bundle.putSerializable("gem_node", GemDialogFragment.Node.SUMMARIZE);
        bundle.putSerializable("gem_data", request);
        dialog.Y2(bundle);
        FragmentActivity activity = Q0();
        // The dialog is shown only when Q0() returns a MessageList. Otherwise the request is built
        // and then dropped.
        if (activity != null && activity instanceof MessageList) {
            dialog.A3(((MessageList) activity).Z1(), "myapp:tag");
        }
    }

    public void setScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void onDialogResult(int dialogId, boolean applyToCluster) {
        // Dialogs 5 and 8 both forward pendingForwardMessage and then clear it, so a second result
        // does not forward it again.
        if (dialogId != 5) {
            if (dialogId != com.belroria.blue.R.id.dialog_confirm_spam) {
                switch (dialogId) {
                    case 8:
                        listener.onForward(pendingForwardMessage, false);
                        pendingForwardMessage = null;
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        // Inside this branch, 9 archives, 10 and 11 set or clear SEEN at
                        // pendingReadPosition, 12 moves after choosing a folder, and 13 deletes. A
                        // pending value of null or -1 makes the case do nothing.
                        switch (dialogId) {
                            case 9:
                                {
                                    MessageItem message = pendingActionMessage;
                                    if (message != null) {
                                        archiveMessages(Collections.singletonList(message), false, true);
                                        pendingActionMessage = null;
                                    }
                                    break;
                                }
                            case 10:
                                {
                                    int position = pendingReadPosition;
                                    if (position > -1) {
                                        setFlagAt(position, MessageFlag.SEEN, true, false, true);
                                        pendingReadPosition = -1;
                                    }
                                    break;
                                }
                            case 11:
                                {
                                    int position = pendingReadPosition;
                                    if (position > -1) {
                                        setFlagAt(position, MessageFlag.SEEN, false, false, true);
                                        pendingReadPosition = -1;
                                    }
                                    break;
                                }
                            case 12:
                                {
                                    MessageItem message = pendingActionMessage;
                                    if (message != null) {
                                        chooseFolderAndMove(Collections.singletonList(message), false, true);
                                    }
                                    break;
                                }
                            case 13:
                                {
                                    MessageItem message = pendingActionMessage;
                                    if (message != null) {
                                        deleteMessages(Collections.singletonList(message), false, true);
                                        pendingActionMessage = null;
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                        // Ticking the option turns off both cluster execution and its confirmation
                        // prompt. The settings are then written on a pool thread, where the
                        // blocking commit() does not hold up the UI.
                        if (applyToCluster) {
                            Blue.setExecuteOnCluster(false);
                            Blue.setShowExecuteClusterConfirm(false);
                            listener.onClusterSettingsChanged();
                            // Persist the changed settings off the main thread
                            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                                @Override
                                public void run() {
                                    SharedPreferences.Editor editor = BluePreferences.getPreferences(MessageListFragment.this.appContext).getSharedPreferences().edit();
                                    Blue.save(editor);
                                    editor.commit();
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Cancelling or confirming the spam dialog drops the selection that
                // checkSpamStatus stored.
                selectedMessages = null;
            }
        } else {
            listener.onForward(pendingForwardMessage, false);
            pendingForwardMessage = null;
        }
    }

    public final void archiveOpenedConversation() {
        MessageItem message = null;
        // Takes the first position that yields a message for openedThreadUid. If none does,
        // nothing is archived, logged or toasted.
        for (int i = 0; i < cursorAdapter.getCount(); i++) {
            message = getMessageAt(i, openedThreadUid);
            if (message != null) {
                break;
            }
        }
        if (message != null) {
            messageController.archive(Collections.singletonList(message), !showAllFolders, false, false);
            AppEvents.logArchive(currentFolder, Arrays.asList(new MessageItem[]{message}), openedThreadUid, true);
            listener.onMessageArchived();
            UiUtils.makeToast(appContext, StringResolver.getInstance().getString("conversation_archived", com.belroria.blue.R.string.conversation_archived), true).show();
        }
    }

    public void bindSwipeActions(View view, SwipeItemHolder holder, List<Blue.SwipeMenuAction> rightActions,
            List<Blue.SwipeMenuAction> leftActions) {
        (holder.swipeLayout = (CustomViewSwipeLayout) view.findViewById(com.belroria.blue.R.id.message_list_item_swipe))
                .setOnClickListener(itemClickListener);
        // When long clicks are disabled, no long-click listener is attached at all.
        if (!isLongClickDisabled()) {
            holder.swipeLayout.setOnLongClickListener(itemLongClickListener);
        }
        holder.swipeLayout.setCanFullSwipeFromRight(Blue.isAllowRightLongSwipe());
        holder.swipeLayout.setCanFullSwipeFromLeft(Blue.isAllowLeftLongSwipe());
        int i = 0;
        if (rightActions != null) {
            // Right actions go through K and left actions through J, in list order. Every view is
            // also kept in actionViews, so calling this twice on one holder appends the views
            // twice.
            for (int j = 0; j < rightActions.size(); j++) {
                Blue.SwipeMenuAction action = rightActions.get(j);
                SwipeBaseActionView actionView = SwipeBaseActionView.create(Q0(), action);
                holder.swipeLayout.K(actionView);
                holder.actionViews.add(actionView);
            }
        }
        if (leftActions != null) {
            for (; i < leftActions.size(); i++) {
                Blue.SwipeMenuAction action = leftActions.get(i);
                SwipeBaseActionView actionView = SwipeBaseActionView.create(Q0(), action);
                holder.swipeLayout.J(actionView);
                holder.actionViews.add(actionView);
            }
        }
        holder.swipeLayout.setInnerOnClickListener(innerClickListener);
        holder.swipeLayout.setCheckSwipeEnabledCall(swipeEnabledCheck);
        // Called last, after all actions and listeners are attached.
        holder.swipeLayout.x();
    }

    public AdapterView.OnItemClickListener getFilterItemClickListener() {
        return filterChangeListener;
    }

    public final boolean shouldShowBulkAction(Cursor mCursor) {
        boolean swipeEnabled = isSwipeEnabled();
        boolean showBulkAction = false;
        if (swipeEnabled) {
            boolean conversations = conversationMode;
            // The && chain binds tighter than the ?:, so column 48 is read only in conversation
            // mode, when shouldShowConversations() agrees, and when the cursor has more than
            // MIN_COLUMN_COUNT (48) columns, so that index 48 exists. With exactly 48 columns the
            // value is 0. The row then also needs a count above 1 and column 15 equal to -1.
            if (conversations && (conversations && shouldShowConversations() && mCursor.getColumnCount() > MIN_COLUMN_COUNT ? mCursor.getInt(48) : 0) > 1
                    && mCursor.getLong(15) == -1L) {
                showBulkAction = true;
            }
        }
        return showBulkAction;
    }

    public void openSearch() {
        MessageListCallbacks callbacks = listener;
        if (callbacks != null) {
            callbacks.onOpenSearch();
        }
    }

    public void showContextMenu(View view) {
        Q0().openContextMenu(view);
    }

    public void setTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public void m2() {
        super.m2();
        // Undoes the registrations made for this fragment. The receiver and the listener are both
        // released here.
        broadcastManager.unregisterReceiver(broadcastReceiver);
        controllerListener.detach(Q0());
        messageController.removeListener(controllerListener);
    }

    public final String joinPath(String first, String second, String third) {
        // For example, ("a", "b", "c") gives "a/b/c". A null argument becomes the text "null".
        return first + "/" + second + "/" + third;
    }

    public ListView findListView(View view) {
        return (ListView) view.findViewById(com.belroria.blue.R.id.message_list);
    }

    public final boolean isFromOtherFolder(Cursor cursor) {
        // -1 means there is no current folder. In that case, or when all folders are shown, no row
        // counts as foreign.
        return currentFolderId != -1L && !showAllFolders && cursor.getLong(33) != currentFolderId;
    }

    public void openCompose() {
        MessageListCallbacks callbacks = listener;
        if (callbacks != null) {
            callbacks.onOpenCompose(true);
        }
    }

    public final MessageReference openMessageAt(int position) {
        // All four pending values are cleared first, so nothing left from a previous open can be
        // used with this one.
        pendingConversationInfo = null;
        pendingMessageReference = null;
        pendingMessageSnapshot = null;
        pendingThreadSnapshot = null;
        // -1 means the position has no list row. The list scrolls only when the row lies outside
        // the visible range, so a row already on screen does not jump.
        int listPosition = toListPosition(position);
        if (listPosition != -1 && (listPosition < listView.getFirstVisiblePosition() || listPosition > listView.getLastVisiblePosition())) {
            listView.setSelection(listPosition);
        }
        MessageReference reference = getMessageReferenceAt(position);
        uiHandler.notifyMessageOpened(reference);
        return reference;
    }

    public void setActionCallback(MessageActions.Callback actionCallback) {
        this.actionCallback = actionCallback;
    }

    /**
     * The column indexes must match the cursor's projection. For example, 33 is the folder id,
     * which isFromOtherFolder also reads.
     */
    public MessageList.ConversationInfo buildConversationInfo(Cursor cursor, String threadUid) {
        MessageList.ConversationInfo info = new MessageList.ConversationInfo();
        info.parentId = cursor.getLong(15);
        info.folderId = cursor.getLong(33);
        info.messageId = cursor.getLong(34);
        info.threadId = cursor.getLong(35);
        info.account = getAccount(cursor);
        info.threadUid = threadUid;
        info.senderList = cursor.getString(5);
        info.toList = cursor.getString(6);
        info.ccList = cursor.getString(7);
        cursor.getString(25);
        info.preview = cursor.getString(28);
        // The contact is looked up only for an id above 0. Otherwise contact stays unset.
        if ((info.contactId = cursor.getLong(23)) > 0L) {
            info.contact = ContactCache.getInstance().getContact(info.contactId);
        }
        return info;
    }
}
