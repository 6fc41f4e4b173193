package unnamed;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.android.flexbox.FlexboxLayout;
import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.base.model.Tag;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.provider.EmailProvider;
import com.belroria.blue.search.ConditionsTreeNode;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.search.SearchSpecification;
import com.belroria.blue.service.ScheduleSendAlarmReceiver;
import com.views.StatusBarView;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

public class MessageListFragment extends AnimatedFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ConfirmationDialog.ConfirmationListener, View.OnClickListener, StateListener {

    /**
     * These strings are the argument keys written in createSearchFragmentWithLaterboard. Readers
     * of the arguments must use the same keys, and arguments saved before a rename will no longer
     * be found.
     */
    private static final String ARG_SEARCH = "searchObject";
    private static final String ARG_THREADED_LIST = "threadedList";
    private static final String ARG_THREAD_ID = "threadId";
    private static final String ARG_THREADED_DISPLAY = "isThreadedDisplay";
    private static final String ARG_THREAD_PARENT_ID = "threadParentId";
    private static final String ARG_THREAD_GROUP_ID = "threadGroupId";
    private static final String ARG_THREAD_PARENT_GROUP_ID = "threadParentGroupId";
    private static final String ARG_THREAD_CONTACT_ID = "threadContactId";
    private static final String ARG_CALLED_FROM_PARENT_THREAD = "isCalledFromParentThread";
    private static final String ARG_CONTACT_PER_ACCOUNTS = "contactPerAccount";
    private static final String ARG_IS_LATERBOARD = "isLaterboard";

    public boolean[] selectedFlags;
    public Long lastSelectedId;
    public int idColumnIndex;
    public String lastSearchText;
    public ListCallbacks listener;
    public boolean conversationMode;
    public boolean batchMode;
    public boolean isLocalSearch;
    public boolean isFooterLoaded;
    public ListView listView;
    public ItemSelector bottomBar;
    public ConversationAdapter accountLoader;
    public FolderOperations.AccountRef accountRef;
    public FolderOperations.AccountRef pendingLoadPositionAlt;
    public View footerView4;
    public boolean hasPreview;
    public EqualityContract loader;
    public boolean isRefreshing;
    public Tag[] tags;
    public View headerView;
    public boolean isDirty;
    public View headerView2;
    public View.OnClickListener clickListener;
    public MailController messageController;
    public FrameLayout contentFrame;
    public SwipeRefresher refresher;
    public MessageAdapter adapter;
    public StatusBarView statusBar;
    public MailAccount account;
    public SelectionActionMode actionMode;
    public int[] loaderIds;
    public MenuItem menuItem;
    public Set<String> selectedItems;
    public MessageItem pendingArchiveMessage;
    public String accountUuid;
    public boolean hasSelection;
    public TextView statusText;
    public MessageHelper messageHelper;
    public boolean dirty2;
    public Cursor[] cursors;
    public View emptyTasksView;
    public boolean[] expandedMessages;
    public int scrollPosition;
    public Future<?> loadTask;
    public LocalSearch localSearch2;
    public final UiHandler uiHandler;
    public SectionMap<String, SectionInfo> itemCache;
    public boolean isReloading;
    public ThreadHeaderHolder headerHolder;
    public HashSet<String> pendingMessageIds;
    public MailAccount.FilterType filterType;
    public final SpinnerListener filterListener;
    public MailSync.Listener syncListener;
    public final ItemClickListener itemClickListener;
    public final CursorLoaderCallbacks loaderCallbacks;

    /**
     * Filled by extractThreadKeys. A field stays null when the search has no condition on it.
     */
    public static class ItemKeys {
        public String threadId;
        public String contactId;
        public String subject;

        public ItemKeys() {}
    }

    public static class ConversationViewHolder {
        public TextView mainText;
        public View linkContainer;
        public ImageView avatarView;
        public TextView dateView;
        public TextView linkText;
        public ImageView gemAction;
        public ImageView optionsIcon;
        public ImageView flagView;
        public FlexboxLayout labelsLayout;
        public ImageView attachView;
    }

    public class ThreadHeaderHolder extends BaseHolder {
        public boolean pending;
        public String messageUid;
        public QuickActionBar.State actionState;
        public boolean active;
        public ThreadSummary summary;
        public ImageView iconView;
        public View topDivider;
        public View contentView;
        public View actionsView;
        public ProgressBar progressBar;
        public ImageView leftIcon;
        public ImageView rightIcon;
        public long messageId;

        public ThreadHeaderHolder() {
            super();
        }

        // Called by the event dispatcher; stops listening after the first event.
        public void onEvent(HeaderEvent event) {
            EventDispatcher.getInstance().unregister(this);
        }
    }

    /**
     * Returns early only when selectedTime is null. Otherwise the special-folder time is always
     * posted, whatever markAsRead is. An alarm is added only for an unread future time, and an
     * analytics event is sent afterwards.
     */
    public static void scheduleSnooze(String threadKey, long messageId, Calendar selectedTime, ContentResolver resolver,
                                      boolean markAsRead, Context context,
                                      String action, String trackingLabel) {
        if (selectedTime == null) {
            return;
        }

        // Final so the background Runnable can capture it. The same id is used to look up the
        // conversation below.
        final String threadId = StringIdTable.INSTANCE.getString(messageId);
        // Runs on the shared pool without waiting, so the alarm below may be scheduled before this
        // update finishes.
        Blue.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                InfraBridge.setSpecialFolderDefault(new String[]{threadId}, selectedTime.getTimeInMillis());
            }
        });

        Calendar now = Calendar.getInstance();
        Blue.getClosestSnoozeTime();
        long targetTime = selectedTime.getTimeInMillis();

        long later = 999999999960000L;
        // The alarm is skipped when the item is being marked read, when the time is already past,
        // or when it is at or beyond the bound above. In those cases only the analytics part runs.
        if (!markAsRead && targetTime < later && targetTime >= now.getTimeInMillis()) {
            if (targetTime >= later) {
                return;
            }
            // Non-positive times never get an alarm.
            if (targetTime <= 0) {
                return;
            }

            // The primary store is checked first, then the secondary one. Unlike findConversation,
            // the fallback store is not consulted. A miss in both returns before any analytics
            // event.
            Conversation conversation = ConversationListStore.primaryStore().findByUid(threadId);

            if (conversation == null) {
                conversation = ConversationListStore.secondaryStore().findByUid(threadId);
            }

            if (conversation == null) {
                return;
            }

            MailAccount account = InfraUtils.getAccount(conversation.accountId);

            String folderId = conversation.folderId;

            // The alarm prefers the folder's server id. If the folder lookup throws, the
            // conversation's own folder id is passed instead.
            try {
                folderId = account.getFolderStore().getFolder(conversation.folderId).getServerId();
            }
            catch (MessagingException e) {
                // keep the conversation's own folder id
            }

            MessageItem message = conversation.toLocalMessage();

            // The avatar may be null; see buildAvatarBitmap.
            ScheduleSendAlarmReceiver.schedule(
                    targetTime,
                    AccountCacheManager.getInstance().getAccountNumber(account),
                    message.getUid(),
                    account.getUuid(),
                    buildAvatarBitmap(message, context),
                    conversation.conversationParticipants,
                    folderId,
                    context
            );
        }

        // An empty action is reported as "Item_Snoozed".
        String analyticsAction = action;
        if (TextHelper.isEmpty(action)) {
            analyticsAction = "Item_Snoozed";
        }

        Blue app = Blue.app;

        if (app != null) {
            AppTracker tracker = app.getAppTracker();

            if (tracker != null) {
                TrackingEvent event = new TrackingEvent();
                event.setCategory("Item");
                event.setAction(analyticsAction);
                event.setLabel(trackingLabel);
                tracker.send(event.build());
                throw null;
            }
        }

        AnalyticsLogger.reportItemLater(analyticsAction, trackingLabel);
    }

    /**
     * Only drops the stored Future reference; the running task is not cancelled.
     */
    public static void cancelPendingLoad(MessageListFragment fragment) {
        fragment.clearFutureReference();
    }

    /**
     * These static helpers expose fields to outside classes. Each setter returns the value it
     * stored. This one writes lastSelectedId, and setSelectedPosition writes idColumnIndex, the
     * field getLastColumnIndex reads.
     */
    public static Long setSnoozeTime(MessageListFragment fragment, Long value) {
        fragment.lastSelectedId = value;
        return value;
    }

    public static void refreshTimeBound(MessageListFragment fragment) {
        fragment.updateTimeBound();
    }

    public static int getLastColumnIndex(MessageListFragment fragment) {
        return fragment.idColumnIndex;
    }

    /**
     * Rebuilds the chip row from scratch, so a previous call's chips never remain. A null or empty
     * tags array just leaves the layout empty. Each remove button carries its chip's position as
     * its view tag, so one shared clickListener can tell the chips apart.
     */
    public static void addTagChips(
            Context context,
            FlexboxLayout layout,
            Tag[] tags,
            boolean flagChecked,
            View.OnClickListener clickListener
    ) {
        if (tags != null && tags.length != 0) {
            layout.removeAllViews();

            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

            // The margins are 10 dp left and right, 3 dp top and bottom.
            int m10 = UiUtils.dpToPx(10.0F);
            int m2 = UiUtils.dpToPx(3.0F);

            layoutParams.setMargins(m10, m2, m10, m2);
            layout.setLayoutParams(layoutParams);

            int index = 0;

            for (Tag tag : tags) {
                // i counts only the chips already added, so a button's tag is its child index in
                // the layout, not its index in tags. For example, with tags A, B, C where B fails
                // to inflate, A gets tag 0 and C gets tag 1.
                int i = index;

                try {
                    LinearLayout root = (LinearLayout) LayoutInflater.from(context)
                            .inflate(R.layout.message_tag_item, layout, false);

                    LinearLayout bg = (LinearLayout)
                            root.findViewById(R.id.message_tag_item);

                    TextView btn = (TextView)
                            root.findViewById(R.id.tag_btn);

                    ImageView btnX = (ImageView)
                            root.findViewById(R.id.tag_x_btn);

                    // The remove button is made visible only when flagChecked. Otherwise it keeps
                    // the visibility set in the chip layout.
                    if (flagChecked) {
                        btnX.setVisibility(View.VISIBLE);
                    }

                    LayerDrawable shape = (LayerDrawable) context
                            .getResources()
                            .getDrawable(R.drawable.imail_tag_shape);

                    GradientDrawable mainItem = (GradientDrawable)
                            shape.findDrawableByLayerId(R.id.main_item);

                    // If reading the tag's color throws, the chip falls back to red instead of
                    // being dropped.
                    int parsedColor;
                    try {
                        parsedColor = tag.getColor();
                    }
                    catch (Exception e) {
                        parsedColor = Color.parseColor("#ff0000");
                    }

                    mainItem.setColor(parsedColor);
                    // The background is the main_item layer of the tag shape, not the whole layer
                    // list.
                    bg.setBackground(mainItem);
                    btn.setText(tag.getName());
                    layout.addView(root);

                    // This advances only after addView succeeded. A failure in the listener block
                    // below does not undo it.
                    index = i + 1;

                    try {
                        btnX.setTag(i);
                        btnX.setOnClickListener(clickListener);
                    }
                    catch (Exception e) {
                        // Ignore
                    }
                }
                catch (Exception e) {
                    index = i;
                }
            }

        }
        else {
            layout.removeAllViews();
        }
    }

    /**
     * Walks every condition. If a field appears more than once, the last value wins. Fields other
     * than thread id, contact id and subject are ignored.
     */
    public static ItemKeys extractThreadKeys(LocalSearch search) {
        ItemKeys result = new ItemKeys();

        for (ConditionsTreeNode node : search.getConditions()) {
            SearchSpecification.SearchCondition condition = node.condition;
            SearchSpecification.SearchField field = condition.field;

            if (field == SearchSpecification.SearchField.THREAD_ID) {
                result.threadId = condition.value;
            }
            else if (field == SearchSpecification.SearchField.CONTACT_ID) {
                result.contactId = condition.value;
            }
            else if (field == SearchSpecification.SearchField.SUBJECT) {
                result.subject = condition.value;
            }
        }

        return result;
    }

    /**
     * Sets the "done" column to 0 on the single message row and reports an undone event. For
     * example, accountId "a1" and messageId 42 update ".../account/a1/message/42".
     */
    public static void markMessageDone(String accountId, int messageId, ContentResolver resolver, String type) {
        Uri uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI,
                "account/" + accountId + "/message/" + messageId);
        ContentValues values = new ContentValues();
        values.put("done", 0);

        resolver.update(uri, values, null, null);
        AnalyticsLogger.reportItemUndone(type);
    }

    public static boolean[] getSelectedFlags(MessageListFragment fragment) {
        return fragment.selectedFlags;
    }

    public static int setSelectedPosition(MessageListFragment fragment, int value) {
        fragment.idColumnIndex = value;
        return value;
    }

    /**
     * Same as createSearchFragmentWithLaterboard with isLaterboard false.
     */
    public static <T extends MessageListFragment> T createSearchFragment(Class<T> fragmentClass,
                                                                        LocalSearch search, long threadId, long threadParentId, long threadGroupId,
                                                                        long threadParentGroupId, long contactId, boolean isCalledFromParent, boolean threadedList,
                                                                        Bundle contactsPerAccount) {
        return createSearchFragmentWithLaterboard(fragmentClass, search, threadId, threadParentId, threadGroupId,
                threadParentGroupId, contactId, isCalledFromParent, threadedList, contactsPerAccount, false);
    }

    public static int setScrollPosition(MessageListFragment fragment, int value) {
        fragment.scrollPosition = value;
        return value;
    }

    public static String getLastSearchText(MessageListFragment fragment) {
        return fragment.lastSearchText;
    }

    /**
     * Requires a reachable no-argument constructor. If instantiation fails, null is returned, so
     * callers must handle a null fragment.
     */
    public static <T extends MessageListFragment> T createSearchFragmentWithLaterboard(Class<T> fragmentClass,
                                                                                      LocalSearch search, long threadId, long threadParentId, long threadGroupId,
                                                                                      long threadParentGroupId, long contactId, boolean isCalledFromParent, boolean threadedList,
                                                                                      Bundle contactsPerAccount, boolean isLaterboard) {
        T fragment = null;

        try {
            fragment = fragmentClass.newInstance();
            Bundle args = new Bundle();
            args.putParcelable(ARG_SEARCH, search);
            // Threaded display is on only for a positive threadId; 0 or a negative id means a
            // plain list.
            args.putBoolean(ARG_THREADED_DISPLAY, threadId > 0);
            args.putLong(ARG_THREAD_ID, threadId);
            args.putLong(ARG_THREAD_PARENT_ID, threadParentId);
            args.putLong(ARG_THREAD_GROUP_ID, threadGroupId);
            args.putLong(ARG_THREAD_PARENT_GROUP_ID, threadParentGroupId);
            args.putLong(ARG_THREAD_CONTACT_ID, contactId);
            args.putBoolean(ARG_IS_LATERBOARD, isLaterboard);
            args.putBoolean(ARG_CALLED_FROM_PARENT_THREAD, isCalledFromParent);
            args.putBoolean(ARG_THREADED_LIST, threadedList);

            // The contacts bundle is stored only when given, so readers must expect the key to be
            // absent.
            if (contactsPerAccount != null) {
                args.putBundle(ARG_CONTACT_PER_ACCOUNTS, contactsPerAccount);
            }

            fragment.setArguments(args);

            // These fields are also set directly for immediate use. If the system recreates the
            // fragment, they are reset and only the arguments above remain.
            fragment.conversationMode = threadedList;
            fragment.batchMode = threadId > 0;
        }
        catch (InstantiationException e) {
            String logMessage = "Failed instantiating " + fragmentClass.getName();
        }
        catch (IllegalAccessException e) {
            String logMessage = fragmentClass.getName() + " does not hava a reachable constructor";
        }

        return fragment;
    }

    public static ItemSelector getBottomBar(MessageListFragment fragment) {
        return fragment.bottomBar;
    }

    public static String setLastSearchText(MessageListFragment fragment, String value) {
        fragment.lastSearchText = value;
        return value;
    }

    public static MessageItem getPendingArchiveMessage(MessageListFragment fragment) {
        return fragment.pendingArchiveMessage;
    }

    public static ConversationAdapter getAccountLoader(MessageListFragment fragment) {
        return fragment.accountLoader;
    }

    public static MessageItem setPendingArchiveMessage(MessageListFragment fragment, MessageItem value) {
        fragment.pendingArchiveMessage = value;
        return value;
    }

    public static ConversationAdapter setAccountLoader(MessageListFragment fragment, ConversationAdapter value) {
        fragment.accountLoader = value;
        return value;
    }

    // Column 5 of the message cursor holds the sender list.
    public static String parseFirstAddress(Cursor cursor) {
        Address[] addresses = AddressParser.parse(cursor.getString(5));
        // Returns null when the sender column parses to no addresses.
        return addresses.length > 0 ? addresses[0].getAddress() : null;
    }

    public static boolean isDirty2(MessageListFragment fragment) {
        return fragment.dirty2;
    }

    public static View getHeaderView2(MessageListFragment fragment) {
        return fragment.headerView2;
    }

    public static boolean setDirty2(MessageListFragment fragment, boolean value) {
        fragment.dirty2 = value;
        return value;
    }

    public static View setHeaderView2(MessageListFragment fragment, View value) {
        fragment.headerView2 = value;
        return value;
    }

    public static MessageHelper getMessageHelper(MessageListFragment fragment) {
        return fragment.messageHelper;
    }

    public static View getTypingView(MessageListFragment fragment) {
        return fragment.createTypingView();
    }

    public static MessageHelper setMessageHelper(MessageListFragment fragment, MessageHelper value) {
        fragment.messageHelper = value;
        return value;
    }

    public static void showActiveMessage(MessageListFragment fragment, Cursor cursor) {
        fragment.ensureActiveMessageVisible(cursor);
    }

    public static String firstAddressFromCursor(Cursor value) {
        return parseFirstAddress(value);
    }

    public static ItemKeys getSearchKeys(LocalSearch search) {
        return extractThreadKeys(search);
    }

    public static void retainSelected(MessageListFragment fragment, Cursor value) {
        fragment.retainSelectedIds(value);
    }

    public static View getHeaderView(MessageListFragment fragment) {
        return fragment.headerView;
    }

    public static Cursor[] getCursors(MessageListFragment fragment) {
        return fragment.cursors;
    }

    public static void bindDetailsHeaderFor(MessageListFragment fragment) {
        fragment.bindDetailsHeader();
    }

    public static void refreshSortIcon(MessageListFragment fragment, ImageView value) {
        fragment.updateSortIcon(value);
    }

    public static int[] getLoaderIds(MessageListFragment fragment) {
        return fragment.loaderIds;
    }

    public static boolean isListEnabledOf(MessageListFragment fragment) {
        return fragment.isListEnabled();
    }

    public static void applyTagsTo(MessageListFragment fragment, String value) {
        fragment.applyTagsToConversations(value);
    }

    public static void applyFilterState(MessageListFragment fragment, String value, boolean flagChecked) {
        fragment.updateFilterState(value, flagChecked);
    }

    public static StatusBarView getStatusBar(MessageListFragment fragment) {
        return fragment.statusBar;
    }

    public static EqualityContract getLoader(MessageListFragment fragment) {
        return fragment.loader;
    }

    public static boolean checkThreadedMode(MessageListFragment fragment) {
        return fragment.isThreadedMode();
    }

    public static FolderOperations.AccountRef getPendingLoadPositionAlt(MessageListFragment fragment) {
        return fragment.pendingLoadPositionAlt;
    }

    public static void callRefreshListState(MessageListFragment fragment) {
        fragment.refreshListState();
    }

    public static MailSync.Listener getSyncListener(MessageListFragment fragment) {
        return fragment.syncListener;
    }

    public static FolderOperations.AccountRef setPendingLoadPositionAlt(MessageListFragment fragment, FolderOperations.AccountRef value) {
        fragment.pendingLoadPositionAlt = value;
        return value;
    }

    /**
     * Returns null when the message has no sender or its recipients cannot be read. On phones no
     * fallback drawable is passed (-1); other devices get the notify logo.
     */
    public static Bitmap buildAvatarBitmap(MessageItem message, Context context) {
        Address[] addresses = message.getFrom();

        if (addresses != null && addresses.length > 0) {
            int resId = -1;
            if (!UiUtils.deviceIsPhone()) {
                resId = R.drawable.aaa_bluelogo_notify_email_small;
            }
            long contactId = 0;

            // If message is to only one person, we can send their contact information.
            if (message instanceof FolderOperations.AccountRef) {
                // A failure to read recipients returns null rather than an avatar without a
                // contact id.
                try {
                    Address[] to = message.getRecipients(MessageItem.RecipientType.TO);
                    Address[] cc = message.getRecipients(MessageItem.RecipientType.CC);
                    int count = 0;

                    if (to != null) {
                        count += to.length;
                    }

                    if (cc != null) {
                        count += cc.length;
                    }

                    // Only TO and CC are counted. For example, one TO and no CC gives 1, so the
                    // contact id is used. Any other total leaves contactId at 0.
                    if (count == 1) {
                        contactId = ((FolderOperations.AccountRef) message).getContactId();
                    }
                }
                catch (MessagingException e) {
                    return null;
                }
            }

            // The picture is always built from the first sender address.
            return ImageLoader.getInstance(context).loadContactBitmap(addresses[0], resId, contactId);
        }

        return null;
    }

    public static MenuItem getMenuItem(MessageListFragment fragment) {
        return fragment.menuItem;
    }

    public static MailSync.Listener setSyncListener(MessageListFragment fragment, MailSync.Listener value) {
        fragment.syncListener = value;
        return value;
    }

    public static View getFooterView4(MessageListFragment fragment) {
        return fragment.footerView4;
    }

    public static MenuItem setMenuItem(MessageListFragment fragment, MenuItem value) {
        fragment.menuItem = value;
        return value;
    }

    public static LocalSearch getLocalSearch2(MessageListFragment fragment) {
        return fragment.localSearch2;
    }

    public static void bindHeaderFor(MessageListFragment fragment, ConversationViewHolder holder,
                                     String parentId, String senderId) {
        fragment.bindHeader(holder, parentId, senderId);
    }

    public static TextView setStatusText(MessageListFragment fragment, TextView value) {
        fragment.statusText = value;
        return value;
    }

    public static boolean getHasPreview(MessageListFragment fragment) {
        return fragment.hasPreview;
    }

    public static ThreadHeaderHolder getHeaderHolder(MessageListFragment fragment) {
        return fragment.headerHolder;
    }

    public void clearItemCache() {
        itemCache.clear();
    }

    /**
     * Stores are searched in the order primary, secondary, fallback. The first hit wins, and null
     * means none of them has the uid.
     */
    public final Conversation findConversation(String uid) {
        Conversation conversation = ConversationListStore.primaryStore().findByUid(uid);
        if (conversation == null) {
            conversation = ConversationListStore.secondaryStore().findByUid(uid);
        }
        return conversation == null ? ConversationListStore.fallbackStore().findByUid(uid) : conversation;
    }

    /**
     * The summary is applied only after the user accepts, and acceptance is recorded first. A
     * decline goes to SummaryFallback with the same label.
     */
    public final void requestSummary(String threadUid, String label) {
        FeatureConsent consent = FeatureConsent.getInstance();
        consent.request(getActivity(), new ConsentDialog.ResultListener() {
            @Override
            public void onResult(boolean accepted) {
                if (accepted) {
                    FeatureConsent.getInstance().markAccepted();
                    MessageListFragment.applySummaryLine(MessageListFragment.this, threadUid, label);
                }
            }
        }, new SummaryFallback(this, consent, label), "summarize");
    }

    public boolean isLocalSearch() {
        return isLocalSearch;
    }

    /**
     * Outside an action mode, the three flags come straight from the settings and the fragment.
     */
    public void updateAdapterMessages(List<MessageItem> list) {
        boolean conversations = isConversationsEnabled();
        boolean threaded = isThreadedMode();
        boolean grouped = conversationMode;
        SelectionActionMode mode = actionMode;
        // While an action mode is open, the grouping follows the "execute on" settings.
        if (mode != null) {
            // With execute-on-conversation set and no cluster, conversations are turned off. With
            // cluster only, threading is forced on. With neither, grouping is dropped for a flat
            // list. With both, nothing changes.
            if (Blue.isExecuteOnConversation()) {
                if (!Blue.isExecuteOnCluster()) {
                    conversations = false;
                }
            }
            else if (Blue.isExecuteOnCluster()) {
                threaded = true;
            }
            else {
                grouped = false;
            }
        }
        if (grouped && shouldShowConversations()) {
            // Threading is passed only when conversations are enabled too.
            adapter.setGroupedMessages(list, Blue.isGroupConversations(), conversations, threaded && conversations);
        }
        else {
            adapter.setMessages(list);
        }
    }

    /**
     * Clears the selection and leaves selection mode. The filter bar is then shown or hidden, and
     * the list state is rechecked later.
     */
    public void exitSelectionMode() {
        Set<String> selected = this.selectedItems;
        if (selected != null) {
            selected.clear();
        }
        int visibility = View.VISIBLE;
        hasSelection = false;
        updateSelectionMode(false);
        MailAccount.FilterType filter = this.filterType;
        // The filter bar is always hidden for the LATER and DONE filters. It is also hidden in a
        // local search when the account has a custom filter and the current filter is not ALL.
        if (filter != MailAccount.FilterType.LATER && filter != MailAccount.FilterType.DONE) {
            if (isLocalSearch) {
                MailAccount currentAccount = this.account;
                if (currentAccount != null && currentAccount.hasCustomFilter()
                        && this.filterType != MailAccount.FilterType.ALL) {
                    visibility = View.GONE;
                }
            }
        }
        else {
            visibility = View.GONE;
        }
        updateFilterBar(visibility, true, this.filterType);
        // checkListState runs 500 ms later on uiHandler, so it has not happened yet when this
        // method returns.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageListFragment.this.checkListState();
            }
        }, 500L);
    }

    public final boolean shouldShowConversations() {
        ListCallbacks callbacks = listener;
        // && binds tighter than ||. The result is true when a listener exists and is in
        // conversation mode, or when the global setting is on regardless of the listener.
        return callbacks != null && callbacks.isConversationMode() || Blue.showConversationsOrClustering();
    }

    public final String formatReplyLine(String text, Participant participant, boolean wrote) {
        String name = participant.getName();
        return String.format("%s %s: %s", participant.getEmail().equals(account.getEmail()) ? "I" : name,
                wrote ? "wrote" : "replied", text);
    }

    public void addPendingMessage(MessageReference reference) {
        // Messages are keyed by account uuid, folder id and uid, and the set keeps each key once.
        String key = buildMessageKey(reference.accountUuid, reference.folderId, reference.uid);
        pendingMessageIds.add(key);
    }

    public boolean isFooterLoaded() {
        return isFooterLoaded;
    }

    /**
     * Does nothing when no refresher is attached.
     */
    public void finishRefresh() {
        SwipeRefresher currentRefresher = this.refresher;
        if (currentRefresher != null) {
            currentRefresher.finish();
        }
    }

    public final void clearFutureReference() {
        loadTask = null;
    }
}
