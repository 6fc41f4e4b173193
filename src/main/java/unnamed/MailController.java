package unnamed;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Base64;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

import com.bluewidget.WidgetProvider;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageCompose;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.activity.misc.Attachment;
import com.belroria.blue.infra.InfraComposeAttachment;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.FolderListView;
import com.belroria.blue.infra.models.InfraAttachment;
import com.belroria.blue.infra.models.InfraFolder;
import com.belroria.blue.infra.models.InfraItem;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.infra.models.MessageListView;
import com.belroria.blue.preferences.BlueRingtonePreference;
import com.belroria.blue.provider.UnreadWidgetProvider;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.search.SearchSpecification;
import com.belroria.blue.service.NotificationActionService;
import com.belroria.blue.service.ScheduleSendAlarmReceiver;

import org.greenrobot.eventbus.EventBus;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static state is limited to the singleton, the emphasis span, the shared main handler and the
 * body-listener counter; all other state lives in the single instance that getInstance creates.
 */
public class MailController {
    /**
     * Set once by getInstance under the class lock and never cleared, so every caller shares the
     * same listeners, tracker and executor.
     */
    public static MailController inst;
    /**
     * Created lazily by getEmphasisSpan from the first context passed in and then reused for every
     * title and preview span.
     */
    public static TextAppearanceSpan sEmphasisSpan;
    /**
     * Shared zero-length array handed out by getEmptyMessages so callers need not allocate an
     * empty array.
     */
    public static final MessageItem[] EMPTY_MESSAGES = new MessageItem[0];
    /**
     * Passed to toArray in loadFolderMessagesInternal so that the returned array has the runtime
     * type LocalStore[] and the cast there succeeds.
     */
    public static final LocalStore[] EMPTY_FOLDERS = new LocalStore[0];
    /**
     * new Handler() with no arguments binds to the looper of the thread that runs the static
     * initializer, so the class must first be loaded on a thread that has a Looper.
     */
    public static final Handler mainHandler = new Handler();
    /**
     * Source of ids for the body listeners registered by addBodyListener; it is incremented only
     * inside a block synchronized on MailController.class.
     */
    public static int listenerCounter = 0;
    /**
     * A CopyOnWriteArraySet lets notification loops run while other threads add or remove
     * listeners, because each loop iterates over a snapshot, and it keeps insertion order.
     */
    public final Set<MessagingListener> listeners;
    /**
     * Filled once by loadSendCounts from the "send_count" SharedPreferences file, one
     * AtomicInteger per stored key.
     */
    public final ConcurrentHashMap<String, AtomicInteger> sendCounts;
    /**
     * Filled once by loadSendErrors from the "send_errors" SharedPreferences file, keeping only
     * String values.
     */
    public final ConcurrentHashMap<String, String> sendErrors;
    /**
     * Filled once by loadSendTimes from the "send_times" SharedPreferences file, keeping only Long
     * values.
     */
    public final ConcurrentHashMap<String, Long> sendTimes;
    /**
     * One LogBuffer per log name, created on first use by getUiLog with room for 100 entries.
     */
    public final ConcurrentHashMap<String, LogBuffer<String>> uiLogs;
    /**
     * SimpleDateFormat is not thread-safe; its only use is inside logUi, which is synchronized, so
     * formatting calls do not overlap.
     */
    public final SimpleDateFormat timeFormat;
    /**
     * stopWorker removes an account's worker from this map before stopping it, so later calls for
     * the same account find nothing.
     */
    public ConcurrentHashMap<MailAccount, SyncWorker> syncWorkers;
    /**
     * A cached pool creates threads on demand and reuses idle ones; most background work in this
     * class is queued here.
     */
    public final ExecutorService executor;
    /**
     * Registered as a listener in the constructor; refreshAccount and notifyListenerOnMain read
     * it.
     */
    public StatusTracker statusTracker;
    /**
     * Keys come from buildFolderKey or joinKey ("uuid/folder"); the clear methods below remove
     * entries so that the next mail check is not held back by an earlier one.
     */
    public ConcurrentHashMap<String, Long> lastCheckTimes;
    /**
     * Local flagged state keyed by local message id, written by setFlagged, removed by clearFlag
     * and read by isFlagged.
     */
    public ConcurrentHashMap<Long, Boolean> flagsByLocalId;
    /**
     * Holds the application context when the instance comes from getInstance, so no activity is
     * kept alive by the singleton.
     */
    public Context mContext;

    static {
        // Reading the four MessageFlag constants makes sure that the MessageFlag enum is
        // initialized when this class is loaded.
        MessageFlag seen = MessageFlag.SEEN;
        MessageFlag flagged = MessageFlag.FLAGGED;
        MessageFlag answered = MessageFlag.ANSWERED;
        MessageFlag forwarded = MessageFlag.FORWARDED;
        new AtomicBoolean();
    }

    /**
     * The order matters: every collection and the tracker exist before addListener runs, the
     * persisted send data is read next, and only then is the Codec listener attached, which may
     * start calling back into the listener set.
     */
    public MailController(Context _context) {
        new ConcurrentHashMap<>();
        listeners = new CopyOnWriteArraySet<>();
        sendCounts = new ConcurrentHashMap<>();
        sendErrors = new ConcurrentHashMap<>();
        sendTimes = new ConcurrentHashMap<>();
        uiLogs = new ConcurrentHashMap<>();
        timeFormat = new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault());
        syncWorkers = new ConcurrentHashMap<>();
        executor = Executors.newCachedThreadPool();
        statusTracker = new StatusTracker();
        new AtomicInteger(0);
        lastCheckTimes = new ConcurrentHashMap<>();
        new ConcurrentHashMap<>();
        new ConcurrentHashMap<>();
        flagsByLocalId = new ConcurrentHashMap<>();
        new ConcurrentHashMap<>();
        mContext = _context;
        StatusTracker tracker = statusTracker;
        // addListener also replays tracked status to the tracker itself; the tracker's map is
        // still empty at this point, so nothing is replayed.
        if (tracker != null) {
            addListener(tracker);
        }

        loadSendCounts();
        loadSendErrors();
        loadSendTimes();
        // Reacts to files stored by Codec: for a body file of a message already in
        // MessageListCache, the record learns its body path and every registered listener gets
        // onMessageCopied and then onMessageMarkedRead, the same pair loadMessageBody sends once a
        // body is available. Other file types and messages not in the cache are ignored.
        Codec.addListener(new ListEventListener() {
            @Override
            public boolean onFilterMatch(String id, String bodyPath, String type, String link) {
                if (Codec.TYPE_BODY.equals(type)) {
                    LocalStore.MessageRecord local = MessageListCache.findLocalMessage(id);
                    if (local != null) {
                        local.setBodyPath(bodyPath);

                        MailAccount account = InfraUtils.getAccountForMessage(id);

                        String folder = local.getFolder().getName();

                        for (MessagingListener l : getListeners()) {
                            l.onMessageCopied(account, folder, id, local);
                            l.onMessageMarkedRead(account, folder, id, local);
                        }
                    }
                }
                // This listener returns false for every event, unlike the one-shot listeners
                // further down, which return true once they have handled their event.
                return false;
            }
        });
    }

    /**
     * Nothing happens for a null or empty tag. Otherwise the tag is reduced by
     * getNotificationTagBase and given the ":nt" suffix, and the notification with that tag and id
     * 0 is cancelled, which matches how hasNotificationTag builds the tag it looks for.
     */
    public static void cancelNotification(Context context, String notificationTag) {
        if (!StringUtils.isEmpty(notificationTag)) {
            String tagBase = UiUtils.getNotificationTagBase(notificationTag);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(tagBase + ":nt", 0);
        }
    }

    /**
     * The debug branches only build strings. The listeners, including the per-call one, get
     * onMessageDownloaded, which StatusTracker records as a started fetch with progress and total
     * set back to 0.
     */
    public static void notifyFolderSyncStart(MailAccount account, String folder, MessagingListener listener, SyncOptions syncOptions, MailController controller) {
        if (Blue.BLUE_DEBUG) {
            new StringBuilder().append("======== Syncing ").append(folder).append(" for ").append(account.getEmail())
                    .append(syncOptions.isLoadMore ? " with load more " : " ").append("=========").toString();
        }
        if (Blue.DEBUG) {
            String message = "Synchronizing folder " + account.getDescription() + ":" + folder;
        }

        for (MessagingListener l : controller.getListenersFor(listener)) {
            l.onMessageDownloaded(account, folder, syncOptions.isLoadMore, syncOptions);
        }
    }

    /**
     * Compares each active notification's tag with the normalized form base + ":nt", so a tag
     * passed with or without its suffix finds the same notification. A null or empty tag returns
     * false without scanning.
     */
    public static boolean hasNotificationTag(String notificationTag, ArrayList<StatusBarNotification> statusBarNotifications) {
        if (!StringUtils.isEmpty(notificationTag)) {
            String tagBase = UiUtils.getNotificationTagBase(notificationTag);
            for (StatusBarNotification statusBarNotification : statusBarNotifications) {
                if (statusBarNotification.getTag().equals(tagBase + ":nt")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * API level 11 and above; showNotifications uses this to decide whether to set the count
     * number on the notification.
     */
    public static final boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= 11;
    }

    /**
     * API level 16 and above, from which showNotifications uses the expanded inbox and big-text
     * styles.
     */
    public static final boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= 16;
    }

    /**
     * Only tags ending in ":nt" count as this app's tagged notifications; null and empty tags are
     * rejected.
     */
    public static boolean isNotificationTag(String notificationTag) {
        boolean isNotification = false;
        if (!StringUtils.isEmpty(notificationTag) && notificationTag.endsWith(":nt")) {
            isNotification = true;
        }

        return isNotification;
    }

    /**
     * Runs only for accounts with cloud push. It logs "fcm_replace_true" when a notification with
     * the same tag is still showing; otherwise it logs "fcm_replace_false" on API 23 and above and
     * "NA" below, where getActiveNotifications2 always returns an empty list. The tagged
     * notification is then cancelled, and any exception in the process is ignored.
     */
    public static void reportNotificationReplaced(MailAccount account, String notificationTag, ArrayList<StatusBarNotification> statusBarNotifications) {
        try {
            if (account != null && account.isCloudPushEnabled()) {
                if (hasNotificationTag(notificationTag, statusBarNotifications)) {
                    AnalyticsLogger.logFcmNotificationReplaced(notificationTag, "fcm_replace_true");
                } else {
                    AnalyticsLogger.logFcmNotificationReplaced(notificationTag, Build.VERSION.SDK_INT >= 23 ? "fcm_replace_false" : "NA");
                }
                cancelNotification(AppContext.get(), notificationTag);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the search that shows the unread messages of the given account or unified folder.
     */
    public static LocalSearch buildSearch(Context context, BaseAccount folderCursor) {
        // The title combines the folder's description with the localized unread modifier through
        // the "search_title" format string.
        String searchTitle = StringResolver.getInstance().formatString("search_title", R.string.search_title, folderCursor.getDescription(),
                StringResolver.getInstance().getString("unread_modifier", R.string.unread_modifier));
        LocalSearch tmpSearch;

        // Unified and other virtual folders carry their own search; it is cloned and the clone
        // gets the new name and the unread clause, rather than the search object that folderCursor
        // holds.
        if (folderCursor instanceof DefaultIcons) {
            tmpSearch = ((DefaultIcons) folderCursor).getSearch().clone();
            tmpSearch.setName(searchTitle);
        } else {
            // Any other BaseAccount is cast to MailAccount, so the account's display-class filter
            // and excluded folders narrow the search; a type other than these two would throw
            // ClassCastException.
            tmpSearch = new LocalSearch(searchTitle);
            tmpSearch.addAccountUuid(folderCursor.getUuid());
            MailAccount account = (MailAccount) folderCursor;
            account.applyDisplayClassFilter(tmpSearch);
            account.applyExcludedFolders(tmpSearch);
        }

        // Keeps only messages whose READ field is not "1", that is, unread ones.
        tmpSearch.and(SearchSpecification.SearchField.READ, "1", SearchSpecification.Operator.NOT_EQUALS);
        return tmpSearch;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static StatusTracker getStatusTracker(MailController controller) {
        return controller.statusTracker;
    }

    public static MessageItem[] getEmptyMessages() {
        return EMPTY_MESSAGES;
    }

    public static Context getContext(MailController controller) {
        return controller.mContext;
    }

    /**
     * A static entry point so that the lambda in markListSeen can reach markSeenInBackground on
     * the given controller.
     */
    public static void runMarkSeen(MailController controller, MailAccount account, List ids) {
        controller.markSeenInBackground(account, ids);
    }

    /**
     * NotificationManager.getActiveNotifications exists only from API 23, so older devices always
     * get an empty list; otherwise only notifications with ":nt" tags are kept.
     */
    public static ArrayList<StatusBarNotification> getActiveNotifications2() {
        ArrayList<StatusBarNotification> tagedStatusBarNotification = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= 23) {
            NotificationManager notificationManager = (NotificationManager) AppContext.get().getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification statusBarNotification : statusBarNotifications) {
                if (isNotificationTag(statusBarNotification.getTag())) {
                    tagedStatusBarNotification.add(statusBarNotification);
                }
            }
        }
        return tagedStatusBarNotification;
    }

    /**
     * The check and assignment are not synchronized; two threads may each create a span, and the
     * one assigned last stays cached.
     */
    public static TextAppearanceSpan getEmphasisSpan(Context context) {
        if (sEmphasisSpan == null) {
            sEmphasisSpan = new TextAppearanceSpan(
                    context, R.style.TextAppearance_StatusBar_EventContent_Emphasized);
        }

        return sEmphasisSpan;
    }

    /**
     * Synchronized so that only one instance is created. The application context is stored, and
     * the context passed on later calls is ignored.
     */
    public synchronized static MailController getInstance(Context context) {
        if (inst == null) {
            inst = new MailController(context.getApplicationContext());
        }
        return inst;
    }

    public static String folderKey(MailAccount account, String folderName) {
        return account.getEmail() + ":" + folderName;
    }

    /**
     * The result is the subject alone, the preview alone, or "subject\npreview" with the subject
     * given the emphasis span, depending on which of the two is empty.
     */
    public static CharSequence buildNotificationText(Context context, MessageItem message) {
        CharSequence subject = getSubjectText(context, message);

        String preview = message.getPreview();
        // When the message has no preview text, the first value of its "snippet" header is used
        // instead; a MessagingException while reading the header leaves the preview empty.
        if (StringUtils.isEmpty(preview)) {
            try {
                String[] snippet = message.getHeader("snippet");
                if (snippet != null && snippet.length > 0) {
                    preview = message.getHeader("snippet")[0];
                }
            } catch (MessagingException e) {
            }
        }

        // getSubjectText substitutes a localized "no subject" string for an empty subject, so this
        // early return only applies if that string itself is empty.
        if (TextUtils.isEmpty(subject)) {
            return preview;
        }

        if (TextUtils.isEmpty(preview)) {
            return subject;
        }

        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(subject);
        text.append('\n');
        text.append(preview);
        text.setSpan(getEmphasisSpan(context), 0, subject.length(), 0);
        return text;
    }

    /**
     * When the sender is not one of the account's identities, the result is the friendly form of
     * the first From address, with contact names looked up only if the setting allows it.
     */
    public static CharSequence getSenderName(Context context, MailAccount account, MessageItem message) {
        try {
            ContactLookup contacts;
            if (Blue.showContactName()) {
                contacts = ContactLookup.getInstance(context);
            } else {
                contacts = null;
            }

            Address[] fromAddrs = message.getFrom();
            boolean toMe;

            // A null From array means toMe is false, which ends with a null result; an empty array
            // that matches no identity also ends with null.
            if (fromAddrs != null) {
                toMe = account.isAnIdentity(fromAddrs);
                if (!toMe && fromAddrs.length > 0) {
                    return AddressUtil.toFriendly(fromAddrs[0], contacts).toString();
                }
            } else {
                toMe = false;
            }

            // For mail sent by the user the first To recipient is shown through the
            // "message_to_fmt" format; without recipients the first From address is used, and with
            // neither the localized "no sender" string.
            if (toMe) {
                // If the message was sent TO the current user, display that information (instead of *from* the current user)
                Address[] rcpts = message.getRecipients(MessageItem.RecipientType.TO);

                if (rcpts != null && rcpts.length > 0) {
                    return StringResolver.getInstance().formatString("message_to_fmt", R.string.message_to_fmt, AddressUtil.toFriendly(rcpts[0], contacts).toString());
                }
                if (fromAddrs.length > 0) {
                    return AddressUtil.toFriendly(fromAddrs[0], contacts).toString();
                }
                return StringResolver.getInstance().getString("general_no_sender", R.string.general_no_sender);
            }
        } catch (MessagingException e) {
        }

        return null;
    }

    /**
     * Falls back to the localized "general_no_subject" string for a null or empty subject, so
     * callers always get text.
     */
    public static CharSequence getSubjectText(Context context, MessageItem message) {
        String rawSubject = message.getSubject();
        if (!TextUtils.isEmpty(rawSubject)) {
            return rawSubject;
        }

        return StringResolver.getInstance().getString("general_no_subject", R.string.general_no_subject);
    }

    /**
     * Walks getCause until it returns null and returns the last throwable, e.g. a RuntimeException
     * wrapping an IOException wrapping a MessagingException gives the MessagingException.
     */
    public static Throwable getRootCause(Throwable cause) {
        while (true) {
            Throwable parent = cause.getCause();
            if (parent != null) {
                cause = parent;
            } else {
                return cause;
            }
        }
    }

    /**
     * A root MessagingException contributes its own message; any other root cause is described by
     * AnalyticsEvent.describe.
     */
    public static String getErrorMessage(Throwable ex) {
        ex = getRootCause(ex);

        return ex instanceof MessagingException ? ex.getMessage() : AnalyticsEvent.describe(ex);
    }

    /**
     * Builds "sender subject" with the sender emphasized, e.g. "Ann Lunch today?" with "Ann"
     * styled; with a null sender the subject is returned unstyled.
     */
    public static CharSequence combineTitle(Context context, CharSequence senderName, CharSequence subject) {
        if (senderName == null) {
            return subject;
        } else {
            // Show both sender name and subject
            SpannableStringBuilder saved = new SpannableStringBuilder();
            saved.append(senderName);
            saved.append(" ");
            saved.append(subject);

            saved.setSpan(getEmphasisSpan(context), 0, senderName.length(), 0);
            return saved;
        }
    }

    /**
     * Each call starts a new HandlerThread and posts the check to it with a one-second delay. If
     * the app is then in the foreground only a foreground event is logged; otherwise
     * reportNotificationReplaced compares the tag with the active notifications. Setup exceptions
     * are logged.
     */
    public static void scheduleNotificationCheck(MailAccount account, String notificationTag) {
        try {
            HandlerThread t = new HandlerThread("HandlerThread");
            t.start();
            new Handler(t.getLooper()).postDelayed(() -> {
                if (Blue.isInForground()) {
                    AnalyticsLogger.logNotificationInForeground(notificationTag, "on_foreground");
                } else {
                    reportNotificationReplaced(account, notificationTag, getActiveNotifications2());
                }
            }, 1000L);
        } catch (Exception e) {
            AnalyticsLogger.logException(e);
        }
    }

    /**
     * Forwards to onMessageRangeFetched with num and dep as its two counts and isNewOnly in the
     * load-more position; StatusTracker stores them as remainingCount, newCount and isLoadMore for
     * the folder.
     */
    public static void notifySyncDone(MailAccount account, String folder, MessagingListener listener, MailController controller, int num, int dep, boolean isNewOnly, SyncOptions syncOptions) {
        if (Blue.DEBUG) {
            String message = "Done synchronizing folder " + account.getDescription() + ":" + folder + " @ " + new Date()
                    + " with " + dep + " new messages";
        }

        for (MessagingListener l : controller.getListenersFor(listener)) {
            l.onMessageRangeFetched(account, folder, num, dep, isNewOnly, syncOptions);
        }
    }

    /**
     * Moves the messages on the server between two folders resolved by name. The source folder is
     * looked up in the unified account when setGlobal is set or its name contains "UNIFIED " in
     * any case (e.g. "Unified Inbox"); the target always comes from the given account. An empty id
     * array returns before any lookup.
     */
    public final void applyFolderFlags(MailAccount account, List<MessageItem> messages, String[] messageIds, String from, String to, boolean setGlobal) {
        if (messageIds.length == 0) {
            return;
        }
        boolean useUnified = from.toUpperCase().contains("UNIFIED ") ? true : setGlobal;
        String fromId = InfraUtils.getLocalStore(useUnified ? InfraUtils.getUnifiedAccount() : account).getFolder(from).getInfraFolderId();
        String toId = InfraUtils.getLocalStore(account).getFolder(to).getInfraFolderId();

        InfraBridge.moveMessages(messageIds, fromId, toId);
    }

    /**
     * Receives one account and folder group at a time from groupByAccount.
     */
    public interface SyncCallback {
        void accept(MailAccount account, MailFolder folder, List<MessageItem> messages);
    }

    /**
     * STARTED, FINISHED and FAILED are the only values StatusTracker stores in its four state
     * fields; null means nothing is recorded for that kind of activity.
     */
    public enum SyncState {
        STARTED,
        FINISHED,
        FAILED;
    }

    public static class SendOptions {
    }

    /**
     * Describes why and how a sync or load is run; the same object travels through the listener
     * callbacks and into StatusTracker, so a replayed status keeps its options.
     */
    public static class SyncOptions {
        public boolean isUserFetch;
        public boolean isLoadMore;
        public boolean unreadOnly;
        public boolean flaggedOnly;
        public boolean isSearch;
        public boolean isPushAfterDownload;
        public boolean isScheduledFetch;
        public boolean isPushBeforeDownload;
        public boolean isMissingPushCompletion;
        public boolean isClientIdleSync;
        public EqualityContract search;
        public boolean fromInfra;

        public MailAccount.FilterType getFilterType() {
            // The order of the checks sets the precedence: unreadOnly beats flaggedOnly, which
            // beats isSearch; with none of them set the result is null. With both unreadOnly and
            // flaggedOnly set, UNREAD is returned.
            return unreadOnly ? MailAccount.FilterType.UNREAD : flaggedOnly ? MailAccount.FilterType.FLAGGED : isSearch ? MailAccount.FilterType.SEARCH : null;
        }
    }

    /**
     * One per account and folder pair in StatusTracker; folderName is null for the account-wide
     * entry that holds folder-list, send and pending-send state.
     */
    public static class FolderSyncStatus {
        public int remainingCount;
        public int newCount;
        public boolean isLoadMore;
        public SyncOptions syncOptions;
        public SyncState fetchState = null;
        public SyncState sendState = null;
        public SyncState refreshState = null;
        public SyncState folderListState = null;
        public String errorMessage = null;
        public int progress = 0;
        public int total = 0;
        public String pendingError = null;
        public MailAccount account;
        public String folderName;

        /**
         * Only the account and folder name are set here; every state field starts as null or 0
         * until a tracker callback writes it.
         */
        public FolderSyncStatus(MailAccount account, String folderName) {
            this.account = account;
            this.folderName = folderName;
        }

        /**
         * Same format as the map key used by getOrCreateStatus, so an entry stored under getKey is
         * found again by account and folder.
         */
        public String getKey() {
            return MailController.folderKey(account, folderName);
        }
    }

    /**
     * Records what each listener callback reports so that dispatchStatus can replay it to a
     * listener registered later. Every callback is synchronized on the tracker, and the
     * account-level callbacks ignore the unified account.
     */
    public static class StatusTracker extends MessagingListener {
        /**
         * Keyed by folderKey; 31 is only the initial capacity of the HashMap.
         */
        public HashMap<String, FolderSyncStatus> statusByFolder = new HashMap<>(31);

        @Override
        public synchronized void onSendPendingStart(MailAccount account, String errorMsg) {
            if (!account.isUnifiedAccount()) {
                getOrCreateStatus(account, null).pendingError = null;
            }
        }

        @Override
        public synchronized void onSendPendingEnd(MailAccount account, String errorMsg) {
            if (!account.isUnifiedAccount()) {
                getOrCreateStatus(account, null).pendingError = errorMsg;
            }
        }

        @Override
        public synchronized void onListFoldersStart(MailAccount account) {
            if (!account.isUnifiedAccount()) {
                getOrCreateStatus(account, null).folderListState = SyncState.FINISHED;
            }
        }

        @Override
        public synchronized void onListFoldersEnd(MailAccount account) {
            if (!account.isUnifiedAccount()) {
                FolderSyncStatus status = getOrCreateStatus(account, null);
                status.folderListState = SyncState.STARTED;
                status.progress = 0;
                status.total = 0;
            }
        }

        @Override
        public synchronized void onSearchStart(MailAccount account) {
            if (!account.isUnifiedAccount()) {
                getOrCreateStatus(account, null).sendState = SyncState.FINISHED;
            }
        }

        @Override
        public synchronized void onSearchEnd(MailAccount account) {
            if (!account.isUnifiedAccount()) {
                getOrCreateStatus(account, null).sendState = SyncState.FAILED;
            }
        }

        @Override
        public synchronized void onPollStart(MailAccount account) {
            if (!account.isUnifiedAccount()) {
                FolderSyncStatus status = getOrCreateStatus(account, null);
                status.sendState = SyncState.STARTED;
                status.progress = 0;
                status.total = 0;
            }
        }

        @Override
        public synchronized void onFolderRefreshed(MailAccount account, String folderName, boolean started) {
            if (!account.isUnifiedAccount()) {
                getOrCreateStatus(account, folderName).refreshState = started ? SyncState.STARTED : SyncState.FINISHED;
            }
        }

        @Override
        public synchronized void onMessageFetchStart(MailAccount account, String folderName, String errorMsg, SyncOptions syncOptions) {
            FolderSyncStatus status = getOrCreateStatus(account, folderName);
            status.fetchState = SyncState.FAILED;
            status.errorMessage = errorMsg;
            status.syncOptions = syncOptions;
        }

        @Override
        public synchronized void onMessageRangeFetched(MailAccount account, String folderName, int newCount, int downCount, boolean isLoadMore, SyncOptions syncOptions) {
            FolderSyncStatus status = getOrCreateStatus(account, folderName);
            status.fetchState = SyncState.FINISHED;
            status.remainingCount = newCount;
            status.newCount = downCount;
            status.isLoadMore = isLoadMore;
            status.syncOptions = syncOptions;
        }

        @Override
        public synchronized void onMessagesCounted(MailAccount account, String folderName, int downCount, int totalMail) {
            if (!account.isUnifiedAccount()) {
                FolderSyncStatus status = getOrCreateStatus(account, folderName);
                status.progress = downCount;
                status.total = totalMail;
            }
        }

        @Override
        public synchronized void onMessageDownloaded(MailAccount account, String folderName, boolean isLoadMore, SyncOptions syncOptions) {
            FolderSyncStatus status = getOrCreateStatus(account, folderName);
            status.fetchState = SyncState.STARTED;
            status.progress = 0;
            status.total = 0;
            status.syncOptions = syncOptions;
        }

        /**
         * Not synchronized itself; every caller in this class is a synchronized tracker method, so
         * a new caller must hold the tracker's lock too.
         */
        public FolderSyncStatus getOrCreateStatus(MailAccount account, String folderName) {
            FolderSyncStatus status = statusByFolder.get(folderKey(account, folderName));
            if (status == null) {
                status = new FolderSyncStatus(account, folderName);
                statusByFolder.put(status.getKey(), status);
            }
            return status;
        }

        /**
         * Replays the tracked states to the given listener; progress is reported for the
         * folder list, send or fetch status, in that order of preference.
         */
        public synchronized void dispatchStatus(MessagingListener listener) {
            // Every FINISHED or FAILED fetch and send state, every refresh state and every
            // FINISHED or FAILED folder-list state is replayed as soon as its entry is visited, in
            // HashMap order. For STARTED fetch, send and folder-list states only the last matching
            // entry is kept and replayed after the loop. A null listener gets nothing.
            if (listener != null) {
                FolderSyncStatus conStatus = null;
                FolderSyncStatus sendStatus = null;
                FolderSyncStatus listFStatus = null;

                for (FolderSyncStatus status : statusByFolder.values()) {
                    if (status.fetchState != null) {
                        switch (status.fetchState) {
                            case STARTED:
                                conStatus = status;
                                break;
                            case FINISHED:
                                listener.onMessageRangeFetched(status.account, status.folderName, status.remainingCount, status.newCount, status.isLoadMore, status.syncOptions);
                                break;
                            case FAILED:
                                listener.onMessageFetchStart(status.account, status.folderName, status.errorMessage, status.syncOptions);
                                break;
                            default:
                                break;
                        }
                    }
                    if (status.sendState != null) {
                        switch (status.sendState) {
                            case STARTED:
                                sendStatus = status;
                                break;
                            case FINISHED:
                                listener.onSearchStart(status.account);
                                break;
                            case FAILED:
                                listener.onSearchEnd(status.account);
                                break;
                            default:
                                break;
                        }
                    }
                    if (status.refreshState != null) {
                        switch (status.refreshState) {
                            case STARTED:
                                listener.onFolderRefreshed(status.account, status.folderName, true);
                                break;
                            case FINISHED:
                                listener.onFolderRefreshed(status.account, status.folderName, false);
                                break;
                            default:
                                break;
                        }
                    }
                    if (status.folderListState != null) {
                        switch (status.folderListState) {
                            case STARTED:
                                listFStatus = status;
                                // This switch is the last statement in the loop body, so these
                                // continue statements end the visit of the current entry just as
                                // break would.
                                continue;
                            case FINISHED:
                            case FAILED:
                                listener.onListFoldersStart(status.account);
                                continue;
                            default:
                                continue;
                        }
                    }
                }

                // A started fetch is replayed with load-more set to false, whatever the stored
                // isLoadMore value.
                if (conStatus != null) {
                    listener.onMessageDownloaded(conStatus.account, conStatus.folderName, false, conStatus.syncOptions);
                } else {
                    conStatus = null;
                }
                if (sendStatus != null) {
                    listener.onPollStart(sendStatus.account);
                } else {
                    // Progress falls back in order: the started folder-list entry, else the
                    // started send entry, else the started fetch entry. With only a fetch entry at
                    // 10 of 40, the listener gets onMessageDownloaded and then
                    // onMessagesCounted(10, 40).
                    sendStatus = conStatus;
                }
                if (listFStatus != null) {
                    listener.onListFoldersEnd(listFStatus.account);
                    // After a started folder list the pending-send outcome is replayed: a stored
                    // error as onSendPendingEnd, no error as onSendPendingStart with null.
                    if (listFStatus.pendingError != null) {
                        listener.onSendPendingEnd(listFStatus.account, listFStatus.pendingError);
                    } else {
                        listener.onSendPendingStart(listFStatus.account, listFStatus.pendingError);
                    }
                } else {
                    listFStatus = sendStatus;
                }

                // Show the folder list, send or fetch progress
                if (listFStatus != null && listFStatus.total > 0) {
                    listener.onMessagesCounted(listFStatus.account, listFStatus.folderName, listFStatus.progress, listFStatus.total);
                }
            }
        }

        /**
         * Entries are matched by account uuid, so every folder entry and the account-wide entry
         * go. Keys are collected first and removed afterwards because removing during iteration
         * over the HashMap's values would throw ConcurrentModificationException.
         */
        public synchronized void removeAccount(MailAccount account) {
            List<String> toBeRemoved = new ArrayList<>();
            for (FolderSyncStatus status : statusByFolder.values()) {
                if (status.account.getUuid().equals(account.getUuid())) {
                    toBeRemoved.add(status.getKey());
                }
            }

            for (String key : toBeRemoved) {
                statusByFolder.remove(key);
            }
        }
    }

    /**
     * Looks only at MessageListCache; a message not in the cache, or one without draft info,
     * counts as not planned to send.
     */
    public boolean isDraftPlannedToSend(String id) {
        InfraMessage message = MessageListCache.findMessage(id);
        if (message != null && message.draftInfo != null && message.draftInfo.status == InfraMessage.DraftStatus.plannedSend) {
            return true;
        }

        return false;
    }

    /**
     * A message not in MessageListCache gives false; otherwise its folder id decides through
     * InfraUtils.isSpecialFolder.
     */
    public boolean isInSpecialFolder(String id) {
        InfraMessage message = MessageListCache.findMessage(id);
        if (message != null) {
            return InfraUtils.isSpecialFolder(message._folderId);
        }

        return false;
    }

    /**
     * True only when the cached draft has send problems whose state is exactly "error".
     */
    public boolean hasError(String id) {
        InfraMessage message = MessageListCache.findMessage(id);
        if (message != null && message.draftInfo != null && (message.draftInfo.sendProblems != null && "error".equals(message.draftInfo.sendProblems.state))) {
            return true;
        }

        return false;
    }

    /**
     * Same test as hasError; the error text is returned only when that state is "error", otherwise
     * null.
     */
    public String getDraftError(String id) {
        InfraMessage message = MessageListCache.findMessage(id);
        if (message != null && message.draftInfo != null && (message.draftInfo.sendProblems != null && "error".equals(message.draftInfo.sendProblems.state))) {
            return message.draftInfo.sendProblems.error;
        }

        return null;
    }

    /**
     * Copies (not moves) the messages on the server to the destination folder through
     * InfraBridge.copyToFolder.
     */
    public final void applyRemoteFlags(String[] ids, String destinationFolderId) {
        InfraBridge.copyToFolder(ids, destinationFolderId);
    }

    /**
     * Moves the messages on the server; the ids must already be in the form InfraBridge expects,
     * as the callers build them.
     */
    public final void moveMessagesRemote(String[] messageUids, String toFolderId) {
        InfraBridge.moveToFolder(messageUids, toFolderId);
    }

    /**
     * Without a per-call listener the live shared set is returned. Otherwise a copy of the set
     * plus that listener is returned, so the caller's listener gets the events of this operation
     * without being registered, and it is not called twice if it is already registered.
     */
    public Set<MessagingListener> getListenersFor(MessagingListener listener) {
        if (listener == null) {
            return listeners;
        }

        Set<MessagingListener> listenerSet = new HashSet<>(listeners);
        listenerSet.add(listener);
        return listenerSet;
    }

    /**
     * Marks the message as seen if the account marks messages as read when they are viewed.
     */
    public void markSeenIfNeeded(MailAccount account, MessageItem message) throws MessagingException {
        // Nothing happens when the message is already seen or the account does not mark messages
        // read on view, so calling this several times makes at most one server call.
        if (!message.isSet(MessageFlag.SEEN) && account.isMarkMessageAsReadOnView()) {
            // The server is updated first, then the local flag. message must be a
            // LocalStore.MessageRecord and its folder a MessageFlags.
            setFlagsOnIds(account, Collections.singletonList(message.getId()), MessageFlag.SEEN, true,
                    Collections.singleton((LocalStore.FolderEntry) message.getFolder()), (LocalStore.MessageRecord) message);
            // The local flag is set only after setFlagsOnIds returns; an exception there leaves
            // the message unflagged locally and reaches the caller.
            message.setFlag(MessageFlag.SEEN, true);
        }
    }

    public void notifyAccountError(MailAccount account, String error, boolean instantSync) {
        // The failure event is always posted, whatever the other conditions below.
        sendFailureNotification(account, error);

        // The account error notification appears only for instant syncs of an enabled account
        // whose infra account has no critical problem, and never for the "bad-user-or-pass" error.
        if (instantSync && !account.isDisabled() && !account.getInfraAccount().existsCriticalProblem()
                && !"bad-user-or-pass".equals(error)) {
            UiUtils.showAccountErrorNotification(account, error);
        }
    }

    /**
     * Builds the localized failure subject, followed by " -\n" and the error text when there is
     * one, and posts it to the default EventBus as a NamedValue, e.g. "Send failed -\ntimeout" for
     * the error "timeout".
     */
    public final void sendFailureNotification(MailAccount account, String error) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringResolver.getInstance().getString("send_failure_subject", R.string.send_failure_subject));

        if (error != null) {
            sb.append(" -\n");
            sb.append(error);
        }

        EventBus.getDefault().post(new NamedValue(sb.toString()));
    }

    public void loadFolderInitial(MailAccount account, String folder, MessagingListener listener, LocalStore latch, SyncOptions aSyncOptions) {
        // Load-more requests skip the folder sync, and a null aSyncOptions syncs. A
        // MessagingException here is reported to the listeners as a failed sync.
        if (aSyncOptions != null && aSyncOptions.isLoadMore) {
            // Load-more requests go to loadMoreMessages, which ignores the latch and reads only
            // isSearch from the options.
            loadMoreMessages(account, folder, listener, latch, aSyncOptions);
            return;
        }
        try {
            // The folder is looked up by name in the account's local store; the sync is not
            // forced, uses interval 0 and does not count as the primary folder.
            syncFolder(account, account.getLocalStore().getFolder(folder), false, 0L, listener, false, aSyncOptions);
        } catch (MessagingException e) {
            for (MessagingListener l : getListenersFor(listener)) {
                l.onSyncFailed(account, folder, null, aSyncOptions);
            }
        }
    }

    public void refreshAccount(MailAccount account) {
        // Only the tracker's entries for the account are dropped, so a listener added afterwards
        // no longer gets the account's old sync state replayed.
        StatusTracker tracker = statusTracker;
        if (tracker != null) {
            tracker.removeAccount(account);
        }
    }

    public Set<MessagingListener> getListeners() {
        return listeners;
    }

    public void markListSeen(List<MessageItem> messages) {
        // Each account and folder group becomes its own executor task, and markSeenInBackground
        // then queues the server call on Blue's thread pool, so the work passes through two pools.
        groupByAccount(messages, new SyncCallback() {
            @Override
            public void accept(MailAccount account, MailFolder aFolder, List<MessageItem> folderMessages) {
                executor.execute(() -> runMarkSeen(MailController.this, account, folderMessages));
            }
        });
    }

    public void processListFlags(List<MessageItem> messages, boolean flag, boolean isListener, boolean a) {
        // Groups the messages, then hands each account and folder group to
        // ProcessListFlagsCallback together with the three flags.
        groupByAccount(messages, new ProcessListFlagsCallback(this, flag, isListener, a));
    }

    public void processWithFlag(List<MessageItem> messages, MessagingListener listener) {
        // The shorter overload passes false for the flag.
        processWithFlag(messages, false, listener);
    }

    public void processWithFlag(List<MessageItem> messages, boolean flag, MessagingListener listener) {
        // Groups the messages, then hands each account and folder group to ProcessWithFlagCallback
        // with the flag and the listener.
        groupByAccount(messages, new ProcessWithFlagCallback(this, flag, listener));
    }

    /**
     * Groups the messages by account and folder and hands every group to the callback.
     */
    public final void groupByAccount(List<MessageItem> messages, SyncCallback callback) {
        // Null entries are skipped. The callback runs once per account and folder pair, in HashMap
        // order, so grouping relies on equals and hashCode of MailAccount and LocalStore. Messages
        // keep their input order within a group, and an empty list makes no calls.
        Map<MailAccount, Map<MailFolder, List<MessageItem>>> data = new HashMap<>();
        // A null list throws NullPointerException here; a message whose folder account is not a
        // MailAccount throws ClassCastException at the cast below.
        for (MessageItem message : messages) {
            if (message == null) {
                continue;
            }
            MailFolder folder = message.getFolder();
            MailAccount account = (MailAccount) folder.getAccount();

            Map<MailFolder, List<MessageItem>> single = data.get(account);
            if (single == null) {
                single = new HashMap<>();
                data.put(account, single);
            }

            List<MessageItem> messages1 = single.get(folder);
            if (messages1 == null) {
                messages1 = new LinkedList<>();
                single.put(folder, messages1);
            }
            messages1.add(message);
        }

        for (Map.Entry<MailAccount, Map<MailFolder, List<MessageItem>>> e : data.entrySet()) {
            MailAccount account = e.getKey();
            for (Map.Entry<MailFolder, List<MessageItem>> e2 : e.getValue().entrySet()) {
                callback.accept(account, e2.getKey(), e2.getValue());
            }
        }
    }

    /**
     * The folder id is resolved on the caller's thread, so an unknown folder fails before anything
     * is queued; the rest runs on the executor.
     */
    public final void loadMoreMessages(MailAccount account, String folder, MessagingListener listener, LocalStore latch, SyncOptions aSyncOptions) {
        String folderId = InfraUtils.getFolder(account, folder).getInfraFolderId();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResponse2 response;
                // The request asks for 25 more items than the list view now holds, e.g. a list of
                // 50 asks for 75. isSearch picks the search view and mode, otherwise the default
                // view.
                if (aSyncOptions.isSearch) {
                    int cnt = ConversationListStore.getSearchView().waitForListView().getInfraItemsLength();
                    response = InfraBridge.loadMore(folderId, cnt + 25, "search");
                } else {
                    int cnt = ConversationListStore.getDefaultView().waitForListView().getInfraItemsLength();
                    response = InfraBridge.loadMore(folderId, cnt + 25, "default");
                }

                // On an error response only the registered listeners hear onSyncFailed, and the
                // per-call listener, which must not be null here, gets onLoadMoreFinished(false,
                // false).
                if (response.error != null) {
                    for (MessagingListener l : getListeners()) {
                        l.onSyncFailed(account, folder, null, aSyncOptions);
                    }
                    listener.onLoadMoreFinished(false, false);
                } else {
                    try {
                        JSONObject json = new JSONObject(response.body);
                        json.optInt("visibleCount");

                        // A missing "noMoreToSync" field reads as false, so the list keeps
                        // offering more.
                        boolean noMoreToSync = json.optBoolean("noMoreToSync");

                        listener.setNoMoreToSync(noMoreToSync);
                        listener.onLoadMoreDone(1, true, MailAccount.FilterType.ALL);
                    } catch (JSONException e2) {
                        for (MessagingListener l : getListeners()) {
                            l.onSyncFailed(account, folder, null, aSyncOptions);
                        }
                        listener.onLoadMoreFinished(false, false);
                    }
                }
            }
        });
    }

    /**
     * Any exception thrown while stopping the worker is ignored; the worker is removed from the
     * map either way.
     */
    public void stopWorker(MailAccount account) {
        try {
            SyncWorker worker = syncWorkers.remove(account);
            if (worker != null) {
                worker.stop();
            }
        } catch (Exception e) {
        }
    }

    public void notifyListenerOnMain(MessagingListener listener) {
        // Nothing happens without a tracker or a listener.
        if (statusTracker != null && listener != null) {
            // Off the main thread the replay runs on the caller's thread. On the main thread it is
            // queued on the executor, so the main thread never waits for the tracker's lock, and
            // the listener then receives the callbacks on a pool thread.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                statusTracker.dispatchStatus(listener);
            } else {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        getStatusTracker(MailController.this).dispatchStatus(listener);
                    }
                });
            }
        }
    }

    public void addListener(MessagingListener listener) {
        if (listener != null) {
            // Removing before adding moves an already-registered listener to the end of the
            // iteration order, and ensures the set never holds it twice.
            listeners.remove(listener);
            listeners.add(listener);
            // A newly added listener immediately receives the tracked sync state, so a screen
            // opened during a sync can show it.
            notifyListenerOnMain(listener);
        }
    }

    public void removeListener(MessagingListener listener) {
        listeners.remove(listener);
    }

    public void loadFolderMessages(MailAccount account, boolean forceRefresh, MessagingListener listener) {
        // Disabled accounts are rejected on the caller's thread, before anything is queued.
        if (account.isDisabled()) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadFolderMessagesInternal(account, forceRefresh, listener);
            }
        });
    }

    /**
     * Creates or updates the server draft for the composed message and returns its id.
     */
    public final String buildDraftId(MailAccount account, long messageId, MessageBuilder.Result messageToSend, Attachment[] attachments) {
        try {
            // The first of the account's infra folders is used as the drafts folder.
            InfraFolder draftFolder = account.getInfraFolders()[0];
            MimeMessage message = messageToSend.getMessage();
            boolean missingHtml = true;
            InfraItem item;
            String draftId;
            // A local id of -1 starts a new composition with an empty source id; any other id is
            // mapped to the engine's string id through StringIdTable and its draft is opened for
            // editing.
            if (messageId == -1L) {
                item = InfraBridge.beginMessageComposition(draftFolder.id, "", MessageCompose.Action.COMPOSE, false, true);
                draftId = item.id;
            } else {
                draftId = StringIdTable.instance.getString(messageId);
                item = InfraBridge.beginMessageComposition(draftFolder.id, draftId, MessageCompose.Action.EDIT_DRAFT, false, true);
            }

            // attachments already stored on the server are kept, the others are removed
            Set<String> relIds = new HashSet<>();
            // relIds starts with the relation ids of attachments that are already on the server;
            // the loop below keeps the draft's server attachments found in the set and removes the
            // others from the draft.
            for (Attachment attachment : attachments) {
                if (attachment instanceof InfraComposeAttachment) {
                    relIds.add(((InfraComposeAttachment) attachment).getRelId());
                }
            }
            InfraAttachment[] draftAttachments = item.attachments;
            for (InfraAttachment attachment : draftAttachments) {
                String relId = attachment.relId;
                if (relIds.contains(relId)) {
                    relIds.remove(relId);
                } else {
                    InfraBridge.removeCompositionAttachment(draftId, relId);
                }
            }
            // An attachment is added when it is not a server attachment or its relation id was not
            // found on the draft. For example, with local attachments A (relation r1) and B (a
            // file) and server attachments r1 and r2, r2 is removed, r1 is kept, A is skipped and
            // B is added.
            for (int i = 0; i < attachments.length; i++) {
                if (!(attachments[i] instanceof InfraComposeAttachment)
                        || relIds.contains(((InfraComposeAttachment) attachments[i]).getRelId())) {
                    // Temporary ".tmp" files are first copied to a Codec attachment file by
                    // uploadTempAttachment, which also deletes the temporary file; other files are
                    // added directly.
                    if (attachments[i].filename != null && attachments[i].filename.endsWith(".tmp")) {
                        uploadTempAttachment(attachments[i], item.id, i, draftId);
                    } else {
                        InfraBridge.addCompositionAttachment(draftId, new InfraAttachment(attachments[i]));
                    }
                }
            }

            MimeMessage bodyMessage = messageToSend.getMessage();
            // The draft content comes from the first text/html part; when there is none and
            // plain-text-only sending is set, the text/plain part is converted below.
            String html = MimeUtility.getTextFromPart(MimeUtility.findFirstPartByMimeType(bodyMessage, "text/html"));
            if (html == null && Blue.isSendPlainTextOnly()) {
                try {
                    html = MimeUtility.getTextFromPart(MimeUtility.findFirstPartByMimeType(bodyMessage, "text/plain"));
                    // URLEncoder writes spaces as '+', which are replaced with "%20" so that only
                    // percent escapes reach plainTextToHtml; its result is percent-decoded again.
                    // A failure is logged and leaves html null.
                    String encoded = URLEncoder.encode(html, "UTF-8").replace("+", "%20");
                    html = URLDecoder.decode(InfraBridge.plainTextToHtml(encoded), "UTF-8");
                } catch (Exception e) {
                    AnalyticsLogger.logPlainTextConversionError(draftId, e.getMessage());
                }
            }
            // When no HTML could be found the part count and the MIME types, joined without
            // separators, are logged; e.g. text/plain plus image/png gives "text/plainimage/png"
            // with count 2.
            if (html == null) {
                Body body = bodyMessage.getBody();
                StringBuilder mimeTypes = new StringBuilder();
                int partCount;
                if (body instanceof CompositeBody) {
                    CompositeBody multipart = (CompositeBody) body;
                    partCount = multipart.getBodyPartCount();
                    for (int i = 0; i < partCount; i++) {
                        mimeTypes.append(multipart.getBodyPart(i).getMimeType());
                    }
                } else {
                    mimeTypes.append(bodyMessage.getContentType());
                    partCount = 1;
                }
                AnalyticsLogger.logMissingHtmlBody(draftId, partCount, mimeTypes.toString(), html != null ? false : missingHtml);
            }

            InfraBridge.setDraftSubject(draftId, messageToSend.getMessage().getSubject());
            // The content is set even when html is still null.
            InfraBridge.setDraftContent(draftId, html);
            InfraBridge.setDraftRecipients(draftId, messageToSend.getTo(), messageToSend.getCc(), messageToSend.getBcc());
            // The sender is changed only when the first From address differs from the account
            // email under exact, case-sensitive comparison.
            String fromaddres = message.getFrom()[0].getAddress();
            if (!account.getEmail().equals(fromaddres)) {
                InfraBridge.changeDraftSender(draftId, account.getInfraAccount().id, fromaddres, message.getFrom()[0].getDisplayName());
            }
            // Each header is copied from the composed message; a header the message does not have
            // is sent as an empty string.
            setHeader(draftId, "X-Blue-Identity", message);
            setHeader(draftId, "Importance", message);
            setHeader(draftId, "X-Priority", message);
            setHeader(draftId, "Disposition-Notification-To", message);
            setHeader(draftId, "X-Confirm-Reading-To", message);
            setHeader(draftId, "Return-Receipt-To", message);
            return draftId;
        } catch (Exception e) {
            addErrorMessage(account, null, e);
            return null;
        }
    }

    public void sendDraftNow(MailAccount account, long messageId, MessageBuilder.Result messageToSend, Attachment[] attachments) {
        // Builds or updates the server draft and sends it at once.
        InfraBridge.composeSendDraft(buildDraftId(account, messageId, messageToSend, attachments));
    }

    public void sendDraftQueued(MailAccount account, long messageId, MessageBuilder.Result messageToSend, Attachment[] attachments) {
        // Follows the same steps as sendDraftNow: build or update the draft, then send it
        // immediately.
        InfraBridge.composeSendDraft(buildDraftId(account, messageId, messageToSend, attachments));
    }

    public void sendOrScheduleDraft(MailAccount account, long messageId, MessageBuilder.Result messageToSend, Attachment[] attachments, long sendLaterDate, Context context) {
        String message = "sendInfraMessage mSendLaterDate: " + sendLaterDate;
        // A send-later time of 0 sends now; any other value saves the draft and schedules an alarm
        // with its id for that time.
        if (sendLaterDate == 0L) {
            sendDraftQueued(account, messageId, messageToSend, attachments);
            return;
        }
        String draftIds = buildDraftId(account, messageId, messageToSend, attachments);
        String idsMessage = "sendInfraMessage draftIds: " + draftIds;
        ScheduleSendAlarmReceiver.schedule(sendLaterDate, draftIds, context);
    }

    public void loadFolderMessagesInternal(MailAccount account, boolean yp, MessagingListener listener) {
        // Every listener hears that loading started, even when the result later arrives only from
        // the engine.
        for (MessagingListener l : getListenersFor(listener)) {
            l.onFolderListLoadStarted(account);
        }

        try {
            List fetchFolders = InfraUtils.getLocalStore(account).getFolders(false);
            LocalStore[] folders = (LocalStore[]) fetchFolders.toArray(EMPTY_FOLDERS);

            // The ternary binds more loosely than ||, so a refresh request counts only for
            // accounts that are neither POP3 nor server-managed. For example, an IMAP account with
            // yp set asks the engine to sync its folder list and returns without further
            // callbacks, while a POP3 account with three local folders gets them through
            // onFolderListLoaded. An empty local list always asks for a sync.
            if ((account.getStoreType() == Store.StoreType.POP3 || account.isServerManaged() ? false : yp) || fetchFolders.isEmpty()) {
                InfraBridge.syncFolderList(account.getInfraAccountId());
                return;
            }

            for (MessagingListener l : getListenersFor(listener)) {
                l.onFolderListLoaded(account, folders);
            }
        } catch (Exception e) {
            for (MessagingListener l : getListenersFor(listener)) {
                l.onFolderListLoadFailed(account, e.getMessage());
            }

            addErrorMessage(account, null, e);
            return;
        }

        for (MessagingListener l : getListenersFor(listener)) {
            l.onFolderListLoadFinished(account);
        }
    }

    public void loadMessage(MailAccount account, String loadingMessage, String remoteMessage, String localFolderName, MessagingListener listener) {
        // The three strings are passed as folder, uid and remote folder in that order; the target
        // overload ignores its boolean flags and loads the message for the view.
        loadMessageFull(account, loadingMessage, remoteMessage, localFolderName, listener, false, false, true, true, false, false);
    }

    /** Loads the message for the view; the local id is not needed, the folder and uid name it. */
    public void loadMessage(MailAccount account, String folder, String uid, long messageId, MessagingListener listener) {
        loadMessageForView(account, folder, uid, null, listener);
    }

    /** Loads the body again, as after a failed download; the flags are those of loadMessageBody. */
    public void reloadMessage(MailAccount account, String folder, String uid, long messageId, MessagingListener listener,
                              boolean strictWhenCached, boolean process, boolean cleanOrphans) {
        loadMessageBody(account, folder, uid, null, listener, strictWhenCached, process, cleanOrphans);
    }

    /**
     * Hands the stored headers of the message to the listeners at once (onLoadMessageHeadersAvailable)
     * and asks for the body; a message missing from the folder is reported as failed.
     */
    public void loadMessageHeaders(MailAccount account, String folder, String uid, long messageId, MessagingListener listener) {
        // The lookup runs on the executor: first by folder name and uid when both are given, then
        // by local id when that id is positive.
        executor.execute(() -> {
            try {
                LocalStore store = InfraUtils.getLocalStore(account);
                MessageItem message = uid != null && folder != null ? store.findFolderByName(folder).findMessage(uid) : null;
                if (message == null && messageId > 0L) {
                    message = store.getMessage(messageId);
                }
                // Throwing here sends the lookup failure through the catch below, so listeners get
                // onLoadMessageFailed with an exception that names the uid and folder.
                if (message == null) {
                    throw new IllegalArgumentException("no message " + uid + " in " + folder);
                }
                for (MessagingListener l : getListenersFor(listener)) {
                    l.onLoadMessageHeadersAvailable(account, folder, uid, message);
                }
            } catch (Exception e) {
                for (MessagingListener l : getListenersFor(listener)) {
                    l.onLoadMessageFailed(account, folder, uid, e);
                }
                return;
            }
            // The body load starts only after the headers were delivered and runs outside the try,
            // so its own errors are reported by loadMessageBody.
            loadMessageForView(account, folder, uid, null, listener);
        });
    }

    /**
     * Downloads every attachment of the message and waits for it; the listeners then hear
     * onMessageMoved, which ends the progress the caller shows.
     */
    public void downloadAttachments(MailAccount account, MessageItem message, MessagingListener listener) {
        // Runs on the caller's thread; onMessageMoved is sent only after downloadAllDMAttachments
        // returns.
        InfraBridge.downloadAllDMAttachments(message.getUid());
        for (MessagingListener l : getListenersFor(listener)) {
            l.onMessageMoved(account, message);
        }
    }

    /** Adds a spam rule for the sender's address: its mail goes to the spam folder. */
    public void markSenderAsSpam(MailAccount account, String sender, long folderId, String spamFolderName) {
        // The folder id becomes the rule's id as a string; type 0 makes addRuleInBackground use
        // the sender text without escaping.
        addRuleInBackground(account, sender, String.valueOf(folderId), spamFolderName, 0);
    }

    public void loadMessageRead(MailAccount account, String folder, MessagingListener listener, LocalStore fetchProfile) {
        // The flags map to a fetch that is not a user fetch and not a load-more, so
        // loadFolderInitial performs a full folder sync.
        loadFolderSkipping(account, folder, listener, fetchProfile, false, false, 0L, true);
    }

    public boolean isFlagged(long messageId) {
        // Ids with no stored entry count as not flagged.
        Boolean isFlagged = flagsByLocalId.get(messageId);
        return isFlagged != null ? isFlagged.booleanValue() : false;
    }

    public void markAllForced() {
    }

    public void loadFolderSkipping(MailAccount account, String folder, MessagingListener listener, LocalStore fetchProfile, boolean forced, boolean ignoreAutomatic, long start, boolean dynamic) {
        // Only ignoreAutomatic is carried into the options, as isUserFetch.
        SyncOptions aSyncOptions = new SyncOptions();
        aSyncOptions.isUserFetch = ignoreAutomatic;

        loadFolderInitial(account, folder, listener, fetchProfile, aSyncOptions);
    }

    public PendingChange getUnreadCount(DefaultIcons folderCursor, MessagingListener listener) {
        int count;
        // The unified inbox uses the unified unread count; every other folder sums its accounts.
        if ("unified_inbox".equals(folderCursor.getUuid())) {
            count = UiUtils.getUnifiedUnreadCount(false, true, true);
        } else {
            BluePreferences preferences = BluePreferences.getPreferences(mContext);
            LocalSearch search = folderCursor.getSearch();

            String[] accountUuidsArray = search.getAccountUuids();
            Integer[] unreadMessageCounts = new Integer[accountUuidsArray.length];
            MailAccount[] accounts;
            // A search over all accounts counts every account in the preferences; otherwise only
            // the accounts named by uuid in the search.
            if (search.searchAllAccounts()) {
                accounts = preferences.getAccountArray();
            } else {
                accounts = new MailAccount[accountUuidsArray.length];
                int length = accountUuidsArray.length;
                for (int i = 0; i < length; i++) {
                    accounts[i] = preferences.getAccount(accountUuidsArray[i]);
                }
            }

            count = 0;
            for (MailAccount account : accounts) {
                if (!account.isDisabled()) {
                    int unreadMessages;
                    if (Blue.isBadgeSinceVisit()) {
                        unreadMessages = UiUtils.getUnreadCount(account, account.getInboxFolderName(), false, true);
                    } else {
                        unreadMessages = UiUtils.getUnreadCount(account, account.getInboxFolderName(), false, true);
                        // When the sent folder takes part in the count, a negative inbox count is
                        // raised to 0 before the sent folder's count is added; e.g. inbox -1 and
                        // sent 3 give 3.
                        if (Blue.useSentFolderWithUnreadCalculation()) {
                            if (unreadMessages < 0) {
                                unreadMessages = 0;
                            }
                            unreadMessages = UiUtils.getUnreadCount(account, account.getSentFolderName(), false, true) + unreadMessages;
                        }
                    }

                    // Only positive per-account counts are added, so an account reporting a
                    // negative count does not lower the total.
                    if (unreadMessages > 0) {
                        count += unreadMessages;
                    }
                }
            }
        }
        // The total is wrapped in a new PendingChange as its unreadCount.
        PendingChange stub = new PendingChange();
        stub.unreadCount = count;
        return stub;
    }

    public void loadMessageBody(MailAccount account, String folder, String uid, String remoteFolder, MessagingListener listener, boolean strictWhenCached, boolean process, boolean cleanOrphans) {
        // onLoadMessageStarted runs on the caller's thread; all further work runs on
        // HttpClientHolder's executor.
        for (MessagingListener l : getListenersFor(listener)) {
            l.onLoadMessageStarted(account, folder, uid);
        }

        HttpClientHolder.getExecutor().execute(() -> {
            logUi("default", "loadMessageForView %s", uid);

            MessageListCache cache = MessageListCache.forName("default");

            String infraId = InfraUtils.toInfraId(uid);
            // The cache is asked for the message before the local record is read, so a missing
            // record can still arrive later through the listeners registered below.
            cache.requestMessage(infraId);
            AnalyticsLogger.logLoadMessageStart(account, infraId);
            LocalStore.MessageRecord local = cache.getLocalMessage(uid);

            // A record without "to" recipients counts as having no headers, so a HeadersListener
            // is registered to deliver them once the engine sends them.
            if (!hasHeaders(local)) {
                logDefault("no headers - add listener");

                // the metadata is not there yet, it is received later
                cache.addListener(new HeadersListener(this, process, account, uid, infraId, listener, folder));
            }

            // A missing record is reported as failed with a null exception, but the method goes on
            // to register a body listener, so a later delivery can still reach the listeners.
            if (local == null) {
                for (MessagingListener l : getListenersFor(listener)) {
                    l.onLoadMessageFailed(account, folder, uid, null);
                }
            } else {
                for (MessagingListener l : getListenersFor(listener)) {
                    // markSeenIfNeeded runs inside the loop, but after the first iteration the
                    // message is flagged seen locally, so only one server call is made; its errors
                    // are ignored.
                    if (process) {
                        try {
                            markSeenIfNeeded(account, local);
                        } catch (MessagingException e) {
                        }
                    }
                    l.onLoadMessageHeadersAvailable(account, folder, uid, local);
                }
                logDefault("populate UI - headers");
                AnalyticsLogger.logMessageDisplayed(account, "loadMessageForView", "headers", infraId, uid);
            }

            // With the body already downloaded the body is read on Blue's thread pool, and the
            // method returns so that the body-not-ready path below does not run as well.
            if (local != null && local.getInfraMessage() != null && local.getInfraMessage().bodyIsDownloaded) {
                Blue.getThreadPool().execute(() -> {
                    try {
                        local.loadBody();
                        // An empty local body asks the engine for the body again. When the record
                        // is not marked downloaded, onMessageCopied lets the view show the headers
                        // in the meantime, and a body listener waits for the body.
                        if (local.getHtmlBody() == null) {
                            InfraBridge.downloadMessageBody(uid);
                            boolean notified = false;
                            if (!local.getInfraMessage().bodyIsDownloaded) {
                                notified = true;
                                for (MessagingListener l : getListenersFor(listener)) {
                                    l.onMessageCopied(account, folder, uid, local);
                                }
                            }
                            AnalyticsLogger.logBodyNotReady(account, "case2", uid, notified);
                            addBodyListener(account, folder, infraId, uid, listener);
                            AnalyticsLogger.logBodyRequested(infraId, uid);
                            return;
                        }
                        AnalyticsLogger.logBodyLoaded(infraId, local.getHtmlBody().length(), uid);
                        AnalyticsLogger.logMessageDisplayed(account, "loadMessageForView", "body", infraId, uid);
                        // With a body present listeners hear onMessageCopied and then
                        // onMessageMarkedRead, the same pair the Codec listener sends when a body
                        // file is stored.
                        for (MessagingListener l : getListenersFor(listener)) {
                            l.onMessageCopied(account, folder, uid, local);
                            l.onMessageMarkedRead(account, folder, uid, local);
                        }
                    } catch (Exception e) {
                        AnalyticsLogger.logLoadMessageError(account, "Exception on loadMessageForView", uid, e);
                        for (MessagingListener l : getListenersFor(listener)) {
                            l.onLoadMessageFailed(account, folder, uid, e);
                        }
                    }
                });
                return;
            }

            boolean messageExists;
            // The body is not ready yet: a known record is shown through onMessageCopied, and a
            // body listener waits for the message list to deliver the body in either case.
            if (local != null && local.getInfraMessage() != null) {
                for (MessagingListener l : getListenersFor(listener)) {
                    l.onMessageCopied(account, folder, uid, local);
                }
                messageExists = true;
            } else {
                messageExists = false;
            }
            logDefault("not ready-message exists %b. add listener", messageExists);
            AnalyticsLogger.logBodyNotReady(account, "case1", uid, messageExists);
            addBodyListener(account, folder, infraId, uid, listener);
        });
    }

    public void removeRuleQuietly(MailAccount accId, String conId, String text, int type) {
        // Runs on the executor; a failure is reported through Blue.notifyException with the
        // description "failed removing rule", and the caller is not told.
        executor.execute(() -> {
            try {
                FilterRuleRegistry.removeRule(accId.getEmail(), type, text, accId.getInfraUserId(), conId);
            } catch (Exception e) {
                Map<String, String> attr = new HashMap<>();
                attr.put("description", "failed removing rule");
                Blue.notifyException(e, attr);
            }
        });
    }

    public final boolean hasHeaders(LocalStore.MessageRecord header) {
        // True only when the record has an infra message with at least one "to" address;
        // loadMessageBody uses this to decide whether to wait for headers.
        return header != null && header.getInfraMessage() != null && header.getInfraMessage().to != null
                && header.getInfraMessage().to.length > 0;
    }

    public String buildFolderKey(MailAccount account, String folderName) {
        // Keys have the form uuid + "/" + folder, e.g. "u1/INBOX"; a null account or folder gives
        // "" as the key, shared by all such calls.
        if (account != null && folderName != null) {
            return joinKey(account.getUuid(), folderName);
        }

        return "";
    }

    /**
     * Joins with "/" without escaping, so "a/b" + "c" and "a" + "b/c" give the same key.
     */
    public final String joinKey(String str1, String str2) {
        return str1 + "/" + str2;
    }

    public void addRule(MailAccount account, String text, String id, String subject) {
        // Adds a rule of type 0, whose text is used as given.
        addRuleInBackground(account, text, id, subject, 0);
    }

    public void addRuleInBackground(MailAccount accId, String text, String id, String subject, int type) {
        executor.execute(() -> {
            String expFrom = text;
            try {
                // Type 1 escapes the text, type 2 escapes it and then turns it into a pattern;
                // every other type uses the text unchanged. The result becomes the rule's
                // expression.
                if (type == 1) {
                    expFrom = FilterRuleRegistry.escape(expFrom);
                } else if (type == 2) {
                    expFrom = FilterRuleRegistry.toPattern(FilterRuleRegistry.escape(expFrom));
                }
                FilterRuleRegistry.createRule(new FilterRule(accId.getEmail(), expFrom, id, subject, type), accId);
            } catch (Exception e) {
                Map<String, String> attr = new HashMap<>();
                attr.put("description", "failed adding rule");
                Blue.notifyException(e, attr);
            }
        });
    }

    public void removeRule(MailAccount accId, String conId, String text, int type) {
        executor.execute(() -> {
            try {
                FilterRuleRegistry.removeRule(accId.getEmail(), type, text, accId.getInfraUserId(), conId);
            } catch (Exception e) {
                Map<String, String> attr = new HashMap<>();
                attr.put("description", "failed removing rule");
                Blue.notifyException(e, attr);
            }
        });
    }

    /**
     * The sender marked as spam has a rule already: that rule is replaced by one that moves the
     * sender's mail (type 0: the address) from the same source folder to the spam folder.
     */
    public void moveSenderToSpam(MailAccount account, String sender, String spamFolderName, int type) {
        // Replaces the sender's rule with one that uses the raw address.
        replaceRuleWithSpam(account, sender, spamFolderName, type);
    }

    /** As moveSenderToSpam for a domain rule (type 1 or 2): the rule now covers the sender's domain. */
    public void moveDomainToSpam(MailAccount account, String sender, String spamFolderName, int type) {
        // The sender is reduced to its domain by FilterRuleRegistry.normalizeDomain before the
        // rule is replaced.
        replaceRuleWithSpam(account, FilterRuleRegistry.normalizeDomain(sender), spamFolderName, type);
    }

    public final void replaceRuleWithSpam(MailAccount account, String text, String spamFolderName, int type) {
        executor.execute(() -> {
            try {
                // The existing rule is found by the unescaped text; without one, the inbox becomes
                // the source folder of the new rule.
                FilterRule old = FilterRuleRegistry.findRule(account.getEmail(), text);
                String sourceFolder = old != null ? old.getSourceFolder() : account.getInboxFolderName();
                // The old rule is removed with the raw text before the new one is created; when
                // createRule fails afterwards the failure is only reported, and the removal stays
                // in place.
                FilterRuleRegistry.removeRule(account.getEmail(), type, text, account.getInfraUserId(), sourceFolder);
                String expFrom = text;
                if (type == 1) {
                    expFrom = FilterRuleRegistry.escape(expFrom);
                } else if (type == 2) {
                    expFrom = FilterRuleRegistry.toPattern(FilterRuleRegistry.escape(expFrom));
                }
                // The new rule keeps the old rule's source folder and sends the mail to the spam
                // folder, with the text escaped as in addRuleInBackground.
                FilterRuleRegistry.createRule(new FilterRule(account.getEmail(), expFrom, sourceFolder, spamFolderName, type), account);
            } catch (Exception e) {
                Map<String, String> attr = new HashMap<>();
                attr.put("description", "failed moving rule to spam");
                Blue.notifyException(e, attr);
            }
        });
    }

    /** Removes the rule of the given type for the text (an address or domain) off the UI thread. */
    public void removeRuleInBackground(MailAccount account, String text, String folder, int type) {
        // The arguments are passed on reordered: the folder becomes the condition id of
        // removeRule, followed by the text and type.
        removeRule(account, folder, text, type);
    }

    public final TaskStackBuilder getAlertHelper(Context context) {
        // Each call creates a new TaskStackBuilder, so stacks built for different notifications do
        // not share intents.
        return TaskStackBuilder.create(context);
    }

    public void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }

    public void copyFolderMessages(MailAccount account, MailFolder folder, List<MessageItem> messages, boolean setFlagGlobal, boolean isMoveToArchiveOrDelete, boolean cancelNotifications) {
        // Ids are converted with toInfraId before use.
        String[] ids = new String[messages.size()];
        for (int i = 0; i < messages.size(); ++i) {
            ids[i] = InfraUtils.toInfraId(messages.get(i).getUid());
        }

        if (!messages.isEmpty()) {
            MessageItem message = messages.get(0);
            LocalStore.MessageRecord local;
            // The first message decides for the whole list: during archive or delete a clustered
            // conversation is copied as a thread, and otherwise every id is copied. That first
            // message must then be a LocalStore.MessageRecord whose infra item is a Conversation.
            if (isMoveToArchiveOrDelete && ((Conversation) (local = (LocalStore.MessageRecord) message).getInfraItem()).clusterData.isClustered) {
                InfraBridge.copyThread(local.getThreadId(), ((LocalStore.FolderEntry) folder).getInfraFolderId());
            } else {
                applyRemoteFlags(ids, ((LocalStore.FolderEntry) folder).getInfraFolderId());
            }

            // Every message is reported as updated to the registered listeners only; an empty list
            // does nothing.
            for (MessageItem item : messages) {
                for (MessagingListener l : getListeners()) {
                    l.onMessageUpdated(account, folder.getName(), item);
                }
            }
        }
    }

    public void moveFolderMessages(MailAccount account, MailFolder folder, List<MessageItem> messages, boolean setFlagGlobal, boolean isMoveToArchiveOrDelete, boolean cancelNotifications) {
        String[] ids = new String[messages.size()];
        for (int i = 0; i < messages.size(); ++i) {
            ids[i] = InfraUtils.toInfraId(messages.get(i).getUid());
        }

        // The list must not be empty, because its first element is read before any check.
        LocalStore.MessageRecord message = (LocalStore.MessageRecord) messages.get(0);
        InfraItem item = message.getInfraItem();
        Conversation conversation = null;
        if (item instanceof Conversation) {
            conversation = (Conversation) item;
        }
        Conversation.ClusterData clusterData;
        // Only during archive or delete, and only for a Conversation with cluster data marked
        // clustered, is the whole thread moved; otherwise the individual ids are moved.
        if (isMoveToArchiveOrDelete && conversation != null && (clusterData = conversation.clusterData) != null && clusterData.isClustered) {
            InfraBridge.moveThread(message.getThreadId(), ((LocalStore.FolderEntry) folder).getInfraFolderId());
        } else {
            moveMessagesRemote(ids, ((LocalStore.FolderEntry) folder).getInfraFolderId());
        }

        // Each moved message is reported as updated to the registered listeners.
        for (MessageItem messageItem : messages) {
            for (MessagingListener l : getListeners()) {
                l.onMessageUpdated(account, folder.getName(), messageItem);
            }
        }
    }

    public void moveToFolder(String[] messageIds, String folderId) {
        moveMessagesRemote(messageIds, folderId);
    }

    public void moveMessage(MailAccount account, String oldFolderId, MessageItem message, String newFolerId, MessagingListener listener) {
        // A single message goes through the list version with setGlobal false.
        moveListToFolder(account, oldFolderId, Collections.singletonList(message), newFolerId, listener, false);
    }

    public void moveListToFolder(MailAccount account, String oldFolderId, List<MessageItem> messages, String newFolerId, MessagingListener listener) {
        moveListToFolder(account, oldFolderId, messages, newFolerId, listener, false);
    }

    public void moveListToFolder(MailAccount account, String oldFolderId, List<MessageItem> messages, String newFolerId, MessagingListener listener, boolean setGlobal) {
        // The uids are passed as getUid returns them, without toInfraId, unlike
        // moveMessagesToFolder.
        String[] ids = new String[messages.size()];
        for (int i = 0; i < messages.size(); i++) {
            ids[i] = messages.get(i).getUid();
        }
        // applyFolderFlags performs the move and also decides whether the source folder belongs to
        // the unified account.
        applyFolderFlags(account, messages, ids, oldFolderId, newFolerId, setGlobal);
    }

    public void moveMessagesToFolder(MailAccount account, String oldFolderId, List<MessageItem> messages, String newFolderId, boolean a, boolean isMoveToArchiveOrDelete, boolean cancelNotifications, boolean setGlobal) {
        int i = 0;
        // The list must not be empty, because its first message decides whether a thread is moved.
        MessageItem message = messages.get(0);
        if (isMoveToArchiveOrDelete) {
            LocalStore.MessageRecord local = (LocalStore.MessageRecord) message;
            // Only a clustered Conversation moves as a thread; a thread view's message moves by id.
            if (local.getInfraItem() instanceof Conversation && ((Conversation) local.getInfraItem()).clusterData.isClustered) {
                // With setGlobal set the source folder is looked up in the unified account and the
                // thread is moved through moveThreadFromUnified, which also receives the account
                // id and the folder type name; otherwise it is moved between the account's own
                // folders.
                LocalStore.FolderEntry fromFolder = InfraUtils.getLocalStore(setGlobal ? InfraUtils.getUnifiedAccount() : account).getFolder(oldFolderId);
                String fromId = fromFolder.getInfraFolderId();
                String toId = InfraUtils.getLocalStore(account).getFolder(newFolderId).getInfraFolderId();
                if (setGlobal) {
                    InfraBridge.moveThreadFromUnified(account.getInfraAccountId(), local.getThreadId(), fromId, fromFolder.getInfraFolder().type.name(), toId);
                    return;
                }
                InfraBridge.moveThreadBetweenFolders(local.getThreadId(), fromId, toId);
                return;
            }
        }
        // Any other case moves the individual messages, converted with toInfraId, through
        // applyFolderFlags.
        String[] ids = new String[messages.size()];
        for (; i < messages.size(); i++) {
            ids[i] = InfraUtils.toInfraId(messages.get(i).getUid());
        }
        applyFolderFlags(account, messages, ids, oldFolderId, newFolderId, setGlobal);
    }

    /**
     * Sends the text typed in a notification's quick reply as a reply to the message: a reply
     * draft is opened on the message, given the text as its body and sent.
     */
    public void notifyMessage(MailAccount account, MessageItem message, String replyText) {
        // Any null argument makes this a no-op.
        if (account == null || message == null || replyText == null) {
            return;
        }
        executor.execute(() -> {
            try {
                // The reply draft is opened with the account key in the folder position and the
                // message's uid as its source.
                String draftId = InfraBridge.beginMessageComposition(AccountCacheManager.getInstance().getAccountKey(account),
                        message.getUid(), MessageCompose.Action.REPLY, false, true).id;
                // The reply text is HTML-escaped and each newline becomes "<br>", e.g. "a<b\nc"
                // becomes "a&lt;b<br>c".
                InfraBridge.setDraftContent(draftId, TextUtils.htmlEncode(replyText).replace("\n", "<br>"));
                InfraBridge.composeSendDraft(draftId);
            } catch (Exception e) {
                addErrorMessage(account, "quick_reply", e);
            }
        });
    }

    /** Deletes the messages: each account and folder group moves to its trash folder. */
    public void processMessageList(List<MessageItem> messages, MessagingListener listener) {
        // Passes on to processMessages, that is, with the flag false.
        processMessages(messages, listener);
    }

    /**
     * Snoozes the messages until the time: they are marked seen now, a reminder for each is set
     * for that time, and the engine snoozes them as the list's snooze does.
     */
    public void snoozeMessages(List<MessageItem> messages, long time) {
        // Marking seen is queued first; the snooze itself runs on the executor with the messages'
        // infra ids.
        markListSeen(messages);
        String[] ids = new String[messages.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = InfraUtils.toInfraId(messages.get(i).getUid());
        }
        executor.execute(() -> InfraBridge.setSpecialFolderDefault(ids, time));
        // Reminders are set only for messages whose folder belongs to an account; the others are
        // snoozed without a reminder. The uid is passed twice, for two separate parameters of
        // scheduleReminder.
        for (MessageItem message : messages) {
            MailFolder folder = message.getFolder();
            MailAccount account = folder != null ? (MailAccount) folder.getAccount() : null;
            if (account == null) {
                continue;
            }
            ScheduleSendAlarmReceiver.scheduleReminder(time, AccountCacheManager.getInstance().getAccountKey(account),
                    message.getSubject(), message.getUid(), message.getUid(), mContext);
        }
    }

    public void markListSeenNow(List<MessageItem> messages, boolean a, boolean setGlobal, boolean cancelNotifications) {
        // Passes on to markListSeen; the three flags are not consulted.
        markListSeen(messages);
    }

    /**
     * Deletes the list's conversations: each account and folder group moves to the account's trash
     * folder, as processListFlags archives them.
     */
    public void deleteConversations(List<MessageItem> messages, boolean ignoreTop, boolean cancelNotifications, boolean setGlobal) {
        // Each group moves to the account's trash folder with isMoveToArchiveOrDelete set, so
        // clustered conversations move as whole threads; ignoreTop is passed on in
        // moveMessagesToFolder's first flag position.
        groupByAccount(messages, (account, folder, folderMessages) -> moveMessagesToFolder(account, folder.getName(), folderMessages,
                account.getTrashFolderName(), ignoreTop, true, cancelNotifications, setGlobal));
    }

    /**
     * Mark the specified messages as unread.
     */
    public void markListUnread(List<MessageItem> messages) {
        // The uids are used as given, without toInfraId.
        String[] messageIds = new String[messages.size()];
        for (int i = 0; i < messages.size(); ++i) {
            messageIds[i] = messages.get(i).getUid();
        }

        // A null second argument to setReadState marks unread, whereas markSeenInBackground passes
        // -1L to mark read.
        Blue.getThreadPool().execute(() -> InfraBridge.setReadState(messageIds, null));
    }

    public void markListUnreadNow(List<MessageItem> messages, boolean a, boolean setGlobal, boolean cancelNotifications) {
        // Passes on to markListUnread; the three flags are not consulted.
        markListUnread(messages);
    }

    public void processMessages(List<MessageItem> messages, MessagingListener listener) {
        // Uses false as the flag.
        processMessagesWithFlag(messages, false, listener);
    }

    public void processMessagesWithFlag(List<MessageItem> messages, boolean flag, MessagingListener listener) {
        // Groups the messages and hands each group to ProcessMessagesCallback.
        groupByAccount(messages, new ProcessMessagesCallback(this, flag, listener));
    }

    public void markMessagesSeen(List<MessageItem> messages, boolean setGlobal, boolean cancelNotifications, boolean forceUnified) {
        // Groups the messages and hands each group to MarkSeenCallback with the three flags.
        groupByAccount(messages, new MarkSeenCallback(this, setGlobal, cancelNotifications, forceUnified));
    }

    public void fetchFolderWith(MailAccount account, String folder, MessagingListener listener, LocalStore latch, boolean dynamic, boolean ignoreAutomatic, long start) {
        // Only ignoreAutomatic changes the options, as isUserFetch; a full folder sync follows.
        SyncOptions aSyncOptions = new SyncOptions();
        aSyncOptions.isUserFetch = ignoreAutomatic;

        loadFolderInitial(account, folder, listener, latch, aSyncOptions);
    }

    public void loadFolder(MailAccount account, String folder, MessagingListener listener, LocalStore latch, long start) {
        // Plain options, so loadFolderInitial syncs the folder rather than loading more.
        loadFolderInitial(account, folder, listener, latch, new SyncOptions());
    }

    public void loadMoreAll(MailAccount account, String folder, MessagingListener listener, LocalStore latch, boolean dynamic) {
        SyncOptions aSyncOptions = new SyncOptions();
        // isLoadMore sends the request to loadMoreMessages.
        aSyncOptions.isLoadMore = true;
        loadFolderInitial(account, folder, listener, latch, aSyncOptions);
    }

    public void loadMoreFlagged(MailAccount account, String folder, MessagingListener listener, LocalStore latch, boolean dynamic) {
        SyncOptions aSyncOptions = new SyncOptions();
        aSyncOptions.isLoadMore = true;
        // flaggedOnly is carried in the options, while loadMoreMessages chooses its list view by
        // isSearch alone.
        aSyncOptions.flaggedOnly = true;
        loadFolderInitial(account, folder, listener, latch, aSyncOptions);
    }

    public void loadMoreSearch(MailAccount account, String folder, MessagingListener listener, LocalStore latch, boolean dynamic, EqualityContract search, boolean a, boolean b) {
        SyncOptions aSyncOptions = new SyncOptions();
        // isSearch makes loadMoreMessages use the search view and the "search" mode, and the
        // search object travels with the options.
        aSyncOptions.isLoadMore = true;
        aSyncOptions.isSearch = true;
        aSyncOptions.search = search;
        loadFolderInitial(account, folder, listener, latch, aSyncOptions);
    }

    public void loadMoreUnread(MailAccount account, String folder, MessagingListener listener, LocalStore latch, boolean dynamic) {
        SyncOptions aSyncOptions = new SyncOptions();
        aSyncOptions.isLoadMore = true;
        // unreadOnly is carried in the options, while loadMoreMessages chooses its list view by
        // isSearch alone.
        aSyncOptions.unreadOnly = true;
        loadFolderInitial(account, folder, listener, latch, aSyncOptions);
    }

    public void synchronizeFolder(MailAccount account, String folder, MessagingListener listener, boolean dynamic, MailAccount.FilterType filterType, EqualityContract search, boolean a, boolean b) {
        // A search takes priority over the filter type; UNREAD and FLAGGED have their own
        // variants, and every other case, null included, loads more of the whole folder. Every
        // path here is a load-more request.
        if (search != null) {
            loadMoreSearch(account, folder, listener, null, dynamic, search, a, b);
            return;
        }
        if (filterType != null) {
            switch (filterType) {
                case UNREAD:
                    loadMoreUnread(account, folder, listener, null, dynamic);
                    return;
                case FLAGGED:
                    loadMoreFlagged(account, folder, listener, null, dynamic);
                    return;
                default:
                    break;
            }
        }
        loadMoreAll(account, folder, listener, null, dynamic);
    }

    /** Syncs the folder now with plain options (the list's refresh of the open folder). */
    public void synchronizeFolder(MailAccount account, String folder, MessagingListener listener) {
        // New options with no flags set, so the folder is synced rather than loaded further.
        loadFolderInitial(account, folder, listener, null, new SyncOptions());
    }

    /**
     * Syncs the folder for the list: a user's wait for the newest mail or a forced refresh counts
     * as a user fetch. The timestamp is the last check time the list passed on.
     */
    public void synchronizeFolder(MailAccount account, String folder, MessagingListener listener, LocalStore latch, boolean dynamic,
                                  boolean waitForLatest, Long timestamp, boolean forceRefresh) {
        // Waiting for the newest mail or forcing a refresh makes the fetch a user fetch; a null
        // timestamp becomes 0.
        fetchFolderWith(account, folder, listener, latch, dynamic, waitForLatest || forceRefresh, timestamp != null ? timestamp : 0L);
    }

    /** Fetches only what is newer than the last check: a plain folder sync from that time. */
    public void synchronizeLatest(MailAccount account, String folder, MessagingListener listener, LocalStore latch, Long timestamp) {
        // A null timestamp becomes 0; loadFolder then performs a plain sync.
        loadFolder(account, folder, listener, latch, timestamp != null ? timestamp : 0L);
    }

    /**
     * A deep refresh: the account's folder list is synced again (in the background) and then the
     * folder itself, as a user fetch when the user waits for the newest mail.
     */
    public void synchronizeFolderDeep(MailAccount account, String folder, MessagingListener listener, LocalStore latch, boolean dynamic,
                                      boolean waitForLatest, Long timestamp) {
        // The folder-list sync is queued on the executor; the folder fetch is then started without
        // waiting for it.
        executor.execute(() -> syncAccountFolders(mContext, account));
        fetchFolderWith(account, folder, listener, latch, dynamic, waitForLatest, timestamp != null ? timestamp : 0L);
    }

    /**
     * Whether messages of the account can be moved or copied on the server: not for the unified
     * account, a POP3 account (which has no server folders) or one that does not sync.
     */
    public boolean isMoveCopyCapable(MailAccount account) {
        // A null account is not capable.
        return account != null && !account.isUnifiedAccount() && account.getStoreType() != Store.StoreType.POP3
                && account.isSyncEnabled();
    }

    public void fetchFolderRemote(MailAccount account, String name, String id, MessagingListener listener) {
        // Despite the method's name, the call renames the folder on the server; only status 200
        // counts as success. The listener must not be null and is called on Blue's thread pool.
        Blue.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ApiResponse2 response = InfraBridge.renameFolder(account, name, id);
                listener.onFolderRenamed(response.statusCode == 200, name, id, response.error);
            }
        });
    }

    public void deleteFolderRemote(MailAccount account, String folder, MessagingListener listener) {
        // Only status 200 counts as success; the response's error text goes along in every case.
        Blue.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ApiResponse2 response = InfraBridge.deleteFolder(account, folder);
                listener.onFolderDeleted(response.statusCode == 200, folder, response.error);
            }
        });
    }

    public void fetchFolderStatus(MailAccount account, String name, MessagingListener listener) {
        // Only status 200 counts as success; the listener hears the result on Blue's thread pool.
        Blue.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ApiResponse2 response = InfraBridge.fetchFolder(account.getInfraAccountId(), name);
                listener.onFolderFetched(response.statusCode == 200, name, response.error);
            }
        });
    }

    public void createFolder(MailAccount account, String name, MessagingListener listener) {
        // Only status 200 counts as success; the response's error text is passed along.
        Blue.getThreadPool().execute(() -> {
            ApiResponse2 response = InfraBridge.createFolder(account.getInfraAccountId(), name);
            listener.onFolderCreated(response.statusCode == 200, name, response.error);
        });
    }

    public void fetchUnreadCount(Context context, MailAccount account, MessagingListener l) {
        // The stub goes to the given listener only; when createStoreStub throws a
        // MessagingException the listener hears nothing.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PendingChange stub = account.createStoreStub(context);
                    l.onMessageStateChanged(account, stub);
                } catch (MessagingException e) {
                    String message = "Count not get unread count for account " + account.getDescription();
                }
            }
        });
    }

    public boolean shouldSync(MailAccount account) {
        // Returns true for every account.
        return true;
    }

    /**
     * Marks the folder of the given message as read or unread on the server.
     */
    public void setReadStatus(MailAccount account, long messageId, long folder, MessageFlag flag, boolean setRead, boolean reportAsRead) {
        // The local id is mapped to a string id, and the message's folder is resolved from it; an
        // unknown message ends the call without effect.
        LocalStore.FolderEntry flags = InfraUtils.getFolderForMessage(StringIdTable.instance.getString(messageId));
        if (flags == null) {
            return;
        }

        // Only the SEEN flag has an effect, and it marks the whole folder read or unread on the
        // server, not a single message.
        if (flag == MessageFlag.SEEN) {
            if (setRead) {
                InfraBridge.markFolderRead(account.getInfraAccountId(), flags.getName(), flags.getInfraFolderId(), flags.getInfraFolder().type.name());
            } else {
                InfraBridge.markFolderUnread(account.getInfraAccountId(), flags.getName(), flags.getInfraFolderId(), flags.getInfraFolder().type.name());
            }
        }
    }

    public void setFlag(MailAccount account, String folder, String uid, MessageFlag flag, boolean newState) {
        // Only the uid, flag and state are used; a single-element array reuses the bulk call.
        InfraBridge.applyFlag(new String[]{uid}, flag, newState, true);
    }

    /** The same for a message named by its account's uuid and its uid. */
    public void setFlag(String accountUuid, String uid, MessageFlag flag, boolean newState) {
        // The account is resolved from its uuid and the folder is passed as null.
        setFlag(BluePreferences.getInstance().getAccountByUuid(accountUuid), null, uid, flag, newState);
    }

    public void setFlag(MailAccount account, String folder, MessageItem[] messages, MessageFlag flag, boolean newState) {
        String[] uids = new String[messages.length];
        for (int i = 0; i < messages.length; i++) {
            uids[i] = messages[i].getUid();
        }
        // The server call comes first, then each message's local flag; a MessagingException on one
        // message leaves it unchanged and the loop moves on. Registered listeners finally hear
        // onDataChanged once.
        InfraBridge.applyFlag(uids, flag, newState, true);
        for (MessageItem message : messages) {
            try {
                message.setFlags(new MessageFlag[]{flag}, newState);
            } catch (MessagingException e) {
            }
        }
        for (MessagingListener l : getListeners()) {
            l.onDataChanged();
        }
    }

    public void setFlagsOnIds(MailAccount account, List<Long> ids, MessageFlag flag, boolean newState, Set<LocalStore.FolderEntry> folders) {
        setFlagsOnIds(account, ids, flag, newState, folders, null);
    }

    public void setFlagsOnIds(MailAccount account, List<Long> ids, MessageFlag flag, boolean newState, Set<LocalStore.FolderEntry> folders, LocalStore.MessageRecord message) {
        // Every id in the list goes to the engine in one call.
        InfraBridge.applyFlagToIds(ids.toArray(new Long[0]), flag, newState, true);
    }

    public void setFlagOnId(String folder, long id, MessageFlag flag, boolean newState) {
        // The folder is not used; a single local id goes to the engine.
        InfraBridge.applyFlagToIds(new Long[]{id}, flag, newState, true);
    }

    public void setFlagsForIds(MailAccount account, List<Long> ids, MessageFlag flag, boolean newState, Set<LocalStore.FolderEntry> folders, boolean a) {
        // Every id in the list goes to the engine in one call, in the same way as setFlagsOnIds.
        InfraBridge.applyFlagToIds(ids.toArray(new Long[0]), flag, newState, true);
    }

    public void moveMessages(MailAccount account, String folder, MessageItem[] messages, boolean a, MessagingListener listener) {
        String[] uids = new String[messages.length];
        for (int i = 0; i < messages.length; i++) {
            uids[i] = messages[i].getUid();
        }
        // The target folder is resolved by name in the account; the uids are used as given.
        moveMessagesRemote(uids, InfraUtils.getFolder(account, folder).getInfraFolderId());
        for (MessageItem message : messages) {
            for (MessagingListener l : getListenersFor(listener)) {
                l.onMessageUpdated(account, folder, message);
            }
        }
    }

    /**
     * Copies, rather than moves, the messages, then reports each of them as updated to the
     * listeners.
     */
    public void copyMessages(MailAccount account, String folder, MessageItem[] messages, boolean a, MessagingListener listener) {
        String[] uids = new String[messages.length];
        for (int i = 0; i < messages.length; i++) {
            uids[i] = messages[i].getUid();
        }
        applyRemoteFlags(uids, InfraUtils.getFolder(account, folder).getInfraFolderId());
        for (MessageItem message : messages) {
            for (MessagingListener l : getListenersFor(listener)) {
                l.onMessageUpdated(account, folder, message);
            }
        }
    }

    public void archiveMessage(MailAccount account, long messageId, boolean a, boolean b) {
        // The local id is mapped to its string id, and the message is moved to the account's
        // archive folder.
        moveMessagesRemote(new String[]{StringIdTable.instance.getString(messageId)}, InfraUtils.getFolder(account, account.getArchiveFolderName()).getInfraFolderId());
    }

    public void moveConversationById(MailAccount account, long messageId, long threadId, boolean a) {
        // The thread id is passed first and the message's string id second.
        InfraBridge.moveThread(threadId, StringIdTable.instance.getString(messageId));
    }

    public void discardMessage(MailAccount account, MessageItem message, MessagingListener listener) {
        // The listener must not be null; it hears onMessageDiscarded after the delete call
        // returns.
        InfraBridge.deleteDraft(message.getUid());
        listener.onMessageDiscarded(account, message);
    }

    public void loadMessageMarkRead(MailAccount account, String folder, String uid, String remoteFolder, MessagingListener listener) {
        // process is set, so the message is marked seen once its headers are shown.
        loadMessageBody(account, folder, uid, remoteFolder, listener, false, true, false);
    }

    public void loadMessageForView(MailAccount account, String folder, String uid, String remoteFolder, MessagingListener listener) {
        // process is not set, so viewing does not mark the message seen here.
        loadMessageBody(account, folder, uid, remoteFolder, listener, false, false, false);
    }

    public void loadMessageFromNotification(MailAccount account, String folder, String uid, String remoteFolder, MessagingListener listener) {
        // Marks the message seen like loadMessageMarkRead, with the last flag set as well.
        loadMessageBody(account, folder, uid, remoteFolder, listener, false, true, true);
    }

    public void loadDraftForCompose(MailAccount account, String folder, String uid, MessagingListener listener, MessageCompose.Action action, boolean a, boolean b) {
        for (MessagingListener l : getListenersFor(listener)) {
            // Runs on the caller's thread; the composition call below blocks until the engine
            // answers.
            l.onLoadMessageStarted(account, folder, uid);
        }
        try {
            LocalStore.MessageRecord local = InfraBridge.beginMessageComposition(InfraUtils.getLocalStore(account).getFolder(folder).getInfraFolderId(), uid, action, a, b).toLocalMessage();
            // For forward, reply and reply-all, the draft is pointed at the body file stored for
            // the source uid.
            if (action == MessageCompose.Action.FORWARD || action == MessageCompose.Action.REPLY || action == MessageCompose.Action.REPLY_ALL) {
                local.setBodyPath(Codec.getStoredPath(uid, Codec.TYPE_BODY));
            }
            // Only the per-call listener, which must not be null, learns the mapping from the
            // source uid to the new draft's uid; every listener then gets headers, copied and
            // marked-read events for the draft.
            listener.onMessageCreated(account, folder, uid, local.getUid());
            for (MessagingListener l : getListenersFor(listener)) {
                l.onLoadMessageHeadersAvailable(account, folder, local.getUid(), local);
                l.onMessageCopied(account, folder, local.getUid(), local);
                l.onMessageMarkedRead(account, folder, local.getUid(), local);
            }
        } catch (Exception e) {
            for (MessagingListener l : getListenersFor(listener)) {
                l.onLoadMessageFailed(account, folder, uid, e);
            }
        }
    }

    public void loadAttachment(MailAccount account, MessageItem message, Part part, Object tag, MessagingListener listener) {
        // part must be an AttachmentPart or null; a null part skips the download and reports the
        // tag as given.
        AttachmentPart infraPart = (AttachmentPart) part;
        InfraAttachment attachment = infraPart != null ? infraPart.getAttachment() : null;
        // A download is needed when the attachment has no local address or its file no longer
        // exists; listeners first hear onMessageFlagChanged with true.
        if (infraPart != null && (StringUtils.isEmpty(attachment.localAddress) || !Codec.getFile(attachment.localAddress).exists())) {
            for (MessagingListener l : getListenersFor(listener)) {
                l.onMessageFlagChanged(account, message, part, tag, true);
            }
            String attachmentId = infraPart.getPartId();
            // The listener is in place before the download is asked for, so a quick answer is heard.
            Codec.addListener(new ListEventListener() {
                @Override
                public boolean onFilterMatch(String id, String path, String type, String localAddress) {
                    // Only the download event of this attachment counts; returning true marks it
                    // as handled, and every other event returns false.
                    if (id != null && id.equals(attachmentId) && Codec.TYPE_ATTACHMENT.equals(type)) {
                        // downloaded is the same object as attachment, so its local address is
                        // updated in place before the part is refreshed.
                        InfraAttachment downloaded = attachment;
                        downloaded.localAddress = localAddress;
                        ((AttachmentPart) part).updateAttachment(downloaded);
                        // When the download gives a local address, the tag, which must then be an
                        // Object[], is cloned and its first element set to FALSE; the caller's
                        // array is left as it was.
                        Object result = tag;
                        if (!StringUtils.isEmpty(attachment.localAddress)) {
                            result = ((Object[]) tag).clone();
                            ((Object[]) result)[0] = Boolean.FALSE;
                        }
                        for (MessagingListener l : getListenersFor(listener)) {
                            l.onMessageAction(account, message, part, result);
                        }
                        return true;
                    }
                    return false;
                }
            });
            // The request needs the message's sent date, which must not be null.
            InfraBridge.downloadMessageAttachment(message.getUid(), message.getSentDate().getTime(), attachment.relId);
            return;
        }
        // An attachment already on disk is reported at once: onMessageFlagChanged with false, then
        // onMessageAction with the original tag.
        for (MessagingListener l : getListenersFor(listener)) {
            l.onMessageFlagChanged(account, message, part, tag, false);
        }
        for (MessagingListener l : getListenersFor(listener)) {
            l.onMessageAction(account, message, part, tag);
        }
    }

    public void sendMessage(MailAccount account, MessageBuilder.Result messageToSend, SendOptions options, MessagingListener listener) {
        try {
            InfraFolder draftFolder = account.getInfraFolders()[0];
            // The draft is the message's own uid; only when it is null is a new composition
            // started in the first infra folder.
            String draftId = messageToSend.getMessage().getUid();
            boolean missingHtml = true;
            if (draftId == null) {
                draftId = InfraBridge.beginMessageComposition(draftFolder.id, "", MessageCompose.Action.COMPOSE, false, true).id;
            }
            MimeMessage message = messageToSend.getMessage();
            // The HTML content is found and, when needed, converted from plain text in the same
            // way as in buildDraftId.
            String html = MimeUtility.getTextFromPart(MimeUtility.findFirstPartByMimeType(message, "text/html"));
            if (html == null && Blue.isSendPlainTextOnly()) {
                try {
                    html = MimeUtility.getTextFromPart(MimeUtility.findFirstPartByMimeType(message, "text/plain"));
                    html = URLEncoder.encode(html, "UTF-8").replace("+", "%20");
                    html = InfraBridge.plainTextToHtml(html);
                    html = URLDecoder.decode(html, "UTF-8");
                } catch (Exception e) {
                    AnalyticsLogger.logPlainTextConversionError(draftId, e.getMessage());
                }
            }
            if (html == null) {
                Body body = message.getBody();
                StringBuilder mimeTypes = new StringBuilder();
                int partCount;
                if (body instanceof CompositeBody) {
                    CompositeBody multipart = (CompositeBody) body;
                    partCount = multipart.getBodyPartCount();
                    for (int i = 0; i < partCount; i++) {
                        mimeTypes.append(multipart.getBodyPart(i).getMimeType());
                    }
                } else {
                    mimeTypes.append(message.getContentType());
                    partCount = 1;
                }
                AnalyticsLogger.logMissingHtmlBody(draftId, partCount, mimeTypes.toString(), html != null ? false : missingHtml);
            }
            // Unlike buildDraftId this sets no headers and handles no attachments before the draft
            // is sent.
            InfraBridge.setDraftSubject(draftId, messageToSend.getMessage().getSubject());
            InfraBridge.setDraftContent(draftId, html);
            InfraBridge.setDraftRecipients(draftId, messageToSend.getTo(), messageToSend.getCc(), messageToSend.getBcc());
            String fromaddres = messageToSend.getMessage().getFrom()[0].getAddress();
            if (!account.getEmail().equals(fromaddres)) {
                InfraBridge.changeDraftSender(draftId, account.getInfraAccount().id, fromaddres, messageToSend.getMessage().getFrom()[0].getDisplayName());
            }
            InfraBridge.composeSendDraft(draftId);
        } catch (Exception e) {
            addErrorMessage(account, null, e);
        }
    }

    public void sendMessageEvents(MailAccount account, MessageItem message, JSONArray events, String source) {
        try {
            // The message id header is reported with the events; any exception is ignored.
            EventReporter.report(account, message.getMessageId(), events, source, null);
        } catch (Exception e) {
        }
    }

    public void reportMessage(MailAccount account, MessageItem message, String reason) {
        // The shorter overloads fill the missing booleans with false and end in the five-argument
        // version.
        reportMessage(account, message, reason, false);
    }

    public void reportMessage(MailAccount account, MessageItem message, String reason, boolean a) {
        reportMessage(account, message, reason, a, false);
    }

    public void reportMessage(MailAccount account, MessageItem message, String reason, boolean a, boolean b) {
    }

    public void clearLastCheckTime(MailAccount account, String folder) {
        // Uses the same key form as checkMail, so the next check of this folder is not held back.
        lastCheckTimes.remove(buildFolderKey(account, folder));
    }

    public void clearLastCheckTimes(Collection<MailAccount> accounts, LocalStore.SpecialFolderType folderType) {
        for (MailAccount account : accounts) {
            String folder = UiUtils.getFolderNameForType(account, folderType);
            // The folder for the type is resolved per account; the key is built with joinKey.
            lastCheckTimes.remove(joinKey(account.getUuid(), folder));
        }
    }

    public void clearInboxCheckTimes(Collection<MailAccount> accounts) {
        for (MailAccount account : accounts) {
            // Forgets each account's inbox check time.
            lastCheckTimes.remove(joinKey(account.getUuid(), account.getInboxFolderName()));
        }
    }

    /**
     * Tells every listener that these accounts work again (after a re-authentication, say) and
     * forgets their inbox check times, so that the next check fetches at once.
     */
    public void notifyAccountsChanged(List<MailAccount> accounts) {
        // The check times are cleared before the listeners hear onAccountEnabled, so a check
        // started from a listener finds them gone.
        clearInboxCheckTimes(accounts);
        for (MailAccount account : accounts) {
            for (MessagingListener l : getListeners()) {
                l.onAccountEnabled(mContext, account);
            }
        }
    }

    /**
     * Syncs one folder of the account now, in the background and whatever its fetch interval (the
     * inbox after a re-authentication, say). Without sync options a plain sync is made.
     */
    public void synchronizeMailbox(final MailAccount account, final String folder, final MessagingListener listener,
                                   SyncOptions syncOptions) {
        // Missing options become a plain set, so the sync below always has options.
        final SyncOptions options = syncOptions != null ? syncOptions : new SyncOptions();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The sync is forced and counts as the primary folder, so synchronizeAccount skips
                // its fetch-interval check.
                synchronizeAccount(mContext, account, folder, true, BluePreferences.getInstance(mContext), listener, true, options);
            }
        });
    }

    public boolean isServerMessage(MessageItem message) {
        boolean local = false;
        // A null message or uid is not a server message; a message without a folder is.
        if (message != null && message.getUid() != null) {
            MailFolder folder = message.getFolder();
            boolean result = true;
            if (folder != null) {
                MailAccount account = (MailAccount) folder.getAccount();
                // Drafts and outbox folders, and accounts other than IMAP or non-server-managed
                // EWS, always count as server messages.
                if (account != null && !folder.getRemoteName().equals(account.getDraftsFolderName())
                        && !folder.getRemoteName().equals(account.getOutboxFolderName())
                        && (account.getStoreType() == Store.StoreType.IMAP
                        || account.getStoreType() == Store.StoreType.EWS && !account.isServerManaged())) {
                    // In the remaining case only uids that start with "BLUE_LOCAL:" but not
                    // "BLUE_LOCAL:IMAIL:" are not server messages; e.g. "BLUE_LOCAL:abc" gives
                    // false, "BLUE_LOCAL:IMAIL:7" and "123" give true.
                    result = !message.getUid().startsWith("BLUE_LOCAL:") || message.getUid().startsWith("BLUE_LOCAL:IMAIL:") ? true : local;
                }
            }
            return result;
        }
        return false;
    }

    public void checkMail(Context context, MailAccount account, boolean ignoreLastCheckedTime, boolean useManualWakeLock, MessagingListener listener,
                          boolean isUserFetch, boolean notify, boolean isPushTriggered, boolean isScheduledFetch, boolean isIdleSync, long requestTime) {
        // A single account is wrapped in a list; a null account becomes a null collection, which
        // checks every available account.
        checkMail(context, account != null ? Collections.singletonList(account) : null, ignoreLastCheckedTime, useManualWakeLock, listener,
                isUserFetch, notify, isPushTriggered, isScheduledFetch, isIdleSync, requestTime);
    }

    public void checkMail(Context context, Collection<MailAccount> accounts, boolean ignoreLastCheckedTime, boolean useManualWakeLock, MessagingListener listener,
                          boolean isUserFetch, boolean notify, boolean isPushTriggered, boolean isScheduledFetch, boolean isIdleSync, long requestTime) {
        // Without a folder type the inbox is checked.
        checkMail(context, accounts, ignoreLastCheckedTime, useManualWakeLock, listener, isUserFetch, notify, isPushTriggered, isScheduledFetch,
                isIdleSync, requestTime, LocalStore.SpecialFolderType.INBOX);
    }

    public void checkMail(Context context, Collection<MailAccount> accounts, boolean ignoreLastCheckedTime, boolean useManualWakeLock, MessagingListener listener,
                          boolean isUserFetch, boolean notify, boolean isPushTriggered, boolean isScheduledFetch, boolean isIdleSync, long requestTime,
                          LocalStore.SpecialFolderType folderType) {
        WakeLockManager wakeLockManager = WakeLockManager.getInstance(context);
        WakeLockManager.WakeLock wakeLock;
        // With a manual wake lock the whole check runs under one non-reference-counted lock with a
        // timeout, so a single release frees it and the timeout ends it if release is never
        // reached.
        if (useManualWakeLock) {
            wakeLock = wakeLockManager.newWakeLock(1, "Blue MessagingController.checkMail");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(Blue.MANUAL_WAKE_LOCK_TIMEOUT);
        } else {
            wakeLock = null;
        }
        try {
            try {
                boolean debug = Blue.DEBUG;
                BluePreferences preferences = BluePreferences.getPreferences(context);
                Collection<MailAccount> accountsToCheck;
                // A null or empty collection means every available account.
                if (accounts != null && !accounts.isEmpty()) {
                    accountsToCheck = accounts;
                } else {
                    accountsToCheck = preferences.getAvailableAccounts();
                }
                new CountDownLatch(accountsToCheck.size());
                for (MailAccount account : accountsToCheck) {
                    // Disabled accounts are skipped without any listener callback.
                    if (account.isDisabled()) {
                        continue;
                    }
                    for (MessagingListener l : getListenersFor(listener)) {
                        l.onCheckMailStarted(context, account);
                    }
                    String folder = UiUtils.getFolderNameForType(account, folderType);
                    String key = buildFolderKey(account, folder);
                    Long lastCheck = lastCheckTimes.get(key);
                    long now = System.currentTimeMillis();
                    if (lastCheck != null) {
                        long nextCheck = lastCheck + 60000L;
                        int compare = now < nextCheck ? -1 : now == nextCheck ? 0 : 1;
                    }
                    // each account is synchronized under its own wake lock
                    WakeLockManager.WakeLock accountWakeLock;
                    // Each account also gets its own timed wake lock for its sync.
                    if (useManualWakeLock) {
                        accountWakeLock = wakeLockManager.newWakeLock(1, "Blue MessagingController.checkMail " + account.getDescription());
                        accountWakeLock.setReferenceCounted(false);
                        accountWakeLock.acquire(Blue.MANUAL_WAKE_LOCK_TIMEOUT);
                    } else {
                        accountWakeLock = null;
                    }
                    try {
                        SyncOptions syncOptions = new SyncOptions();
                        syncOptions.isUserFetch = isUserFetch;
                        syncOptions.isScheduledFetch = isScheduledFetch;
                        boolean force;
                        // A pending forced sync is consumed here and saved at once, so it forces
                        // only one check; otherwise ignoreLastCheckedTime decides.
                        if (account.isForceSyncPending()) {
                            account.setForceSyncPending(false);
                            account.save(BluePreferences.getPreferences(mContext));
                            force = true;
                        } else {
                            force = ignoreLastCheckedTime;
                        }
                        // The folder of the requested type is synced first as the primary folder.
                        synchronizeAccount(context, account, folder, force, preferences, listener, true, syncOptions);
                        SyncOptions sentOptions = new SyncOptions();
                        // For inbox checks the sent folder follows with fresh options, so it is
                        // neither a user fetch nor a scheduled fetch, and it is not primary.
                        if (folderType == LocalStore.SpecialFolderType.INBOX) {
                            synchronizeAccount(context, account, account.getSentFolderName(), force, preferences, listener, false, sentOptions);
                        }
                    } catch (Exception e) {
                        String message = "Unable to synchronize mail for account " + account.getDescription();
                        addErrorMessage(account, null, e);
                    }
                    if (Blue.DEBUG) {
                        String message = "Finished mail sync for account " + account.getDescription();
                    }
                    // Every account that was not skipped gets onCheckMailFinished, also after a
                    // failed sync, before its own wake lock is released.
                    for (MessagingListener l : getListenersFor(listener)) {
                        l.onCheckMailFinished(context, account);
                    }
                    if (accountWakeLock != null) {
                        accountWakeLock.release();
                    }
                }
            } catch (Exception e) {
                if (accounts != null && !accounts.isEmpty()) {
                    for (MailAccount account : accounts) {
                        addErrorMessage(account, null, e);
                    }
                } else {
                    addErrorMessage(null, null, e);
                }
            }
        } finally {
            // The outer wake lock is released in finally, so it is freed even if the loop throws.
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    public final void synchronizeAccount(Context context, MailAccount account, String folder, boolean force, BluePreferences preferences,
                                         MessagingListener listener, boolean isPrimary, SyncOptions syncOptions) {
        // Unavailable accounts are skipped before any notification state is touched.
        if (!account.isAvailable(context)) {
            if (Blue.DEBUG) {
                String message = "Skipping synchronizing unavailable account " + account.getDescription();
            }
            return;
        }
        // The fetch interval is given in minutes and converted to milliseconds, e.g. 15 gives
        // 900000. Without force, an interval of 0 or less means the account is not synced
        // automatically, and the call returns.
        long interval = account.getFetchInterval() * 60 * 1000;
        if (!force && interval <= 0L) {
            if (Blue.DEBUG) {
                String message = "Skipping synchronizing account " + account.getDescription();
            }
            return;
        }
        if (Blue.DEBUG) {
            String message = "Synchronizing account " + account.getDescription();
        }
        // The ring-notified flag is cleared before and after the sync; showNotifications rings
        // only while it is clear, so each sync allows one more ring.
        account.setRingNotified(false);
        try {
            // The folder is looked up by name in the account's local store.
            syncFolder(account, account.getLocalStore().findFolder(folder), force, interval, listener, isPrimary, syncOptions);
        } catch (MessagingException e) {
            String message = "Unable to synchronize account " + account.getDisplayName();
            addErrorMessage(account, null, e);
        } finally {
            if (Blue.DEBUG) {
                String message = "Clearing notification flag for " + account.getDescription();
            }
            account.setRingNotified(false);
            try {
                // After the sync, an unread count of zero, or no stats at all, clears the
                // account's notifications; a MessagingException here is ignored.
                PendingChange stats = account.createStoreStub(context);
                if (stats == null || stats.unreadCount == 0) {
                    clearNotifications(context, account);
                }
            } catch (MessagingException e) {
                String message = "Unable to getUnreadMessageCount for account: " + account;
            }
        }
    }

    /**
     * Synchronizes a server folder. Completion is reported once the folder list shows a newer
     * sync attempt or the conversation list reports a failed sync.
     */
    public void syncFolder(MailAccount account, LocalStore.FolderEntry folder, boolean force, long interval, MessagingListener listener, boolean isPrimary, SyncOptions syncOptions) {
        String folderName = folder.getRemoteName();
        LocalStore.FolderEntry localFolder = folder;
        // The unified account is never synced and no callback is sent for it.
        if (account.isUnifiedAccount()) {
            return;
        }
        // A sync request is sent only for a named folder that is not drafts, trash or outbox, has
        // an infra folder, and either does not sync per account or is the inbox.
        if (folderName != null && !folderName.equals(account.getDraftsFolderName()) && !folderName.equals(account.getTrashFolderName())
                && !folderName.equals(account.getOutboxFolderName()) && localFolder.getInfraFolder() != null
                && (!"account".equals(localFolder.getInfraFolder().syncGranularity) || folderName.equals(account.getInboxFolderName()))) {
            String folderId = localFolder.getInfraFolderId();
            long startTime = System.currentTimeMillis();
            // An eligible folder with an empty infra id returns without any start or done
            // callback.
            if (!StringUtils.isEmpty(folderId)) {
                notifyFolderSyncStart(account, folder.getRemoteName(), listener, syncOptions, this);
                // The flag is shared by the two listeners below; compareAndSet lets only one of
                // them report completion, even if both fire on different threads.
                AtomicBoolean syncReported = new AtomicBoolean();
                FolderListView.listeners.add(new ListEventListener() {
                    @Override
                    public boolean onFolderClick(FolderListView view) {
                        // Once completion has been reported every later event returns true.
                        if (syncReported.get()) {
                            return true;
                        }
                        if (view.accountId.equals(InfraUtils.getAccountId(folderId))) {
                            InfraFolder infraFolder = view.getFolder(folderId);
                            // Completion means the folder list of the same account shows a sync
                            // attempt after startTime; the done report passes Integer.MAX_VALUE
                            // and 1, which StatusTracker stores as remainingCount and newCount.
                            if (infraFolder != null && infraFolder.lastAttemptedSyncAt > startTime && syncReported.compareAndSet(false, true)) {
                                MailController.notifySyncDone(account, folderName, listener, MailController.this, Integer.MAX_VALUE, 1, true, syncOptions);
                                return true;
                            }
                        }
                        return false;
                    }
                });
                ConversationListView.listeners.add(new ListEventListener() {
                    @Override
                    public boolean onConversationClick(ConversationListView view) {
                        if (syncReported.get()) {
                            return true;
                        }
                        // Any conversation list reporting a "failed" sync state ends the wait as
                        // well; its folder is not checked.
                        if (view.tocMeta.syncState.equals("failed") && syncReported.compareAndSet(false, true)) {
                            MailController.notifySyncDone(account, folderName, listener, MailController.this, Integer.MAX_VALUE, 1, true, syncOptions);
                            return true;
                        }
                        return false;
                    }
                });
                // The refresh is requested only after both listeners are registered, so an early
                // answer is not missed.
                InfraBridge.pullToRefresh(folderId);
            }
            return;
        }
        // Folders not eligible for a server sync report a start and an immediate done with zero
        // counts.
        notifyFolderSyncStart(account, folderName, listener, syncOptions, this);
        notifySyncDone(account, folderName, listener, this, 0, 0, false, syncOptions);
    }

    public long getLocalId(MessageItem message) {
        // Only local records have a local id; any other message gives -1.
        return message instanceof LocalStore.MessageRecord ? ((LocalStore.MessageRecord) message).getId() : -1L;
    }

    public final void markSeenInBackground(MailAccount account, List<MessageItem> messages) {
        String[] uids = new String[messages.size()];
        for (int i = 0; i < messages.size(); i++) {
            uids[i] = messages.get(i).getUid();
        }
        // Runs on Blue's thread pool; -1L as the second argument marks the uids read, whereas
        // markListUnread passes null.
        Blue.getThreadPool().execute(() -> InfraBridge.setReadState(uids, -1L));
    }

    public void syncAccountFolders(Context context, MailAccount account) {
        try {
            // The engine is given the account uuid with ".0" appended, e.g. "u1.0"; a failure is
            // logged.
            InfraBridge.syncAccount(account.getUuid() + ".0");
        } catch (Exception e) {
            AnalyticsLogger.logAccountSyncFailed(account);
        }
    }

    public void cancelSendNotification(int accountNumber) {
        // Send notifications use ids -5000 - account number, e.g. -5003 for account 3, apart from
        // the account's mail notification at its account number and -1000 - account number.
        cancelNotificationById(-5000 - accountNumber);
    }

    public final void cancelNotificationById(int id) {
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public void clearUiLog() {
        // Clears the "default" log.
        clearUiLog("default");
    }

    /** Clears the "default" log, as a new account, folder or people view starts. */
    public void clearDefaultLogs() {
        clearUiLog();
    }

    public void clearUiLog(String name) {
        // Creates the log first when it does not exist yet.
        getUiLog(name).clear();
    }

    public LogBuffer<String> getUiLog() {
        return getUiLog("default");
    }

    public LogBuffer<String> getUiLog(String name) {
        // A missing log is created with room for 100 entries; the lookup and the put are two
        // separate steps.
        LogBuffer<String> log = uiLogs.get(name);
        if (log == null) {
            log = new LogBuffer<>(100);
            uiLogs.put(name, log);
        }
        return log;
    }

    public synchronized void logUi(String name, String format, Object... args) {
        // Nothing is formatted while the UI logger is off.
        if (!Blue.showUILogger) {
            return;
        }
        try {
            LogBuffer<String> log = getUiLog(name);
            long now = System.currentTimeMillis();
            // Entries look like "14:03:07:120::loadMessageForView 42"; a format error is
            // swallowed, so logging never throws.
            log.add(String.format("%s::%s", timeFormat.format(Long.valueOf(now)), String.format(format, args)));
        } catch (Exception e) {
        }
    }

    public void logDefault(String format, Object... args) {
        logUi("default", format, args);
    }

    public void updateWidgets() {
        // Runs on the executor; a failure while updating the widgets or badge is ignored.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UnreadWidgetProvider.updateUnreadWidget(getContext(MailController.this));
                    UiUtils.updateBadge();
                    WidgetProvider.updateWidgets(getContext(MailController.this));
                } catch (Exception e) {
                    boolean debug = Blue.DEBUG;
                }
            }
        });
    }

    public void notifyAccount(Context context, MailAccount account, MessageItem message, int unreadMessageCount, boolean instantNotification, SyncOptions aSyncOptions, boolean showSummary) {
        String logMessage = "notifyAccount " + message.getSubject();

        // With new-mail notifications on, showNotifications receives the account's cached
        // collection, passes instantNotification as isContactAndNotEnabled and showSummary as
        // clearNotification, and never disables the notification.
        if (account.isEnableNewMailNotification()) {
            showNotifications(context, account, message, getMessageCache(account, unreadMessageCount), instantNotification, false, aSyncOptions, showSummary);
        } else {
            DeviceInfo deviceInfo = Blue.getDeviceInfo();
            long deviceId = deviceInfo != null ? deviceInfo.getDeviceId() : 0L;
            String notificationMethod;
            // The label names the first set flag in this order: push before download, push after
            // download, missing push completion, scheduled fetch, user fetch, client idle sync;
            // without options or flags it is "N/A".
            if (aSyncOptions != null) {
                if (aSyncOptions.isPushBeforeDownload) {
                    notificationMethod = "push_before_download";
                } else if (aSyncOptions.isPushAfterDownload) {
                    notificationMethod = "push_after_download";
                } else if (aSyncOptions.isMissingPushCompletion) {
                    notificationMethod = "missing_push_completion";
                } else if (aSyncOptions.isScheduledFetch) {
                    notificationMethod = "scheduled_fetch";
                } else if (aSyncOptions.isUserFetch) {
                    notificationMethod = "user_fetch";
                } else if (aSyncOptions.isClientIdleSync) {
                    notificationMethod = "client_idle_sync";
                } else {
                    notificationMethod = "N/A";
                }
            } else {
                notificationMethod = "N/A";
            }
            AnalyticsLogger.logNotificationSkipped("Account disabled new mail notifications in settings", account, deviceId, "na", notificationMethod);
        }
    }

    public MessageCollection getMessageCache(MailAccount account, Integer unreadMessageCount) {
        // Asks the notification cache for the account's collection for the given unread count.
        return MessageCache.getInstance(mContext).getMessages(account, unreadMessageCount);
    }

    public void clearNotifications(Context context, MailAccount account) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor: it cancels the account's notification posted at its
                // account number, the one at -1000 - account number, and clears the account's
                // cached messages.
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                notificationManager.cancel(account.getAccountNumber());
                notificationManager.cancel(-1000 - account.getAccountNumber());
                MessageCache.getInstance(getContext(MailController.this)).clear(account.getAccountNumber());
            }
        });
    }

    public final void showNotifications(Context context, MailAccount account, MessageItem message, MessageCollection messageCache, boolean isContactAndNotEnabled, boolean disableNotification, SyncOptions syncOptions, boolean clearNotification) {
        MessageItem latestMessageCopy = message;
        // Nothing is shown when clearNotification is false.
        if (!clearNotification) {
            return;
        }

        MessageCache notificationStore = MessageCache.getInstance(mContext);

        String notificationMethod;
        int pseudoPush;
        // The method label follows the same order as in notifyAccount, except that a scheduled
        // fetch on a pseudo-push account is labelled "pseudo_push" and reports its fetch interval.
        if (syncOptions != null) {
            if (syncOptions.isPushBeforeDownload) {
                notificationMethod = "push_before_download";
                pseudoPush = 0;
            } else if (syncOptions.isPushAfterDownload) {
                notificationMethod = "push_after_download";
                pseudoPush = 0;
            } else if (syncOptions.isMissingPushCompletion) {
                notificationMethod = "missing_push_completion";
                pseudoPush = 0;
            } else if (syncOptions.isScheduledFetch) {
                if (account.isPseudoPush()) {
                    pseudoPush = account.getFetchInterval();
                    notificationMethod = "pseudo_push";
                } else {
                    notificationMethod = "scheduled_fetch";
                    pseudoPush = 0;
                }
            } else {
                if (syncOptions.isUserFetch) {
                    notificationMethod = "user_fetch";
                } else if (syncOptions.isClientIdleSync) {
                    notificationMethod = "client_idle_sync";
                } else {
                    notificationMethod = "N/A";
                }
                pseudoPush = 0;
            }
        } else {
            notificationMethod = "N/A";
            pseudoPush = 0;
        }

        long timeBucket = account != null ? account.getLastSuccessfulSync() : 0L;
        DeviceInfo deviceInfo = Blue.getDeviceInfo();
        long deviceId = deviceInfo != null ? deviceInfo.getDeviceId() : 0L;

        // Without a new message the newest cached one is shown again; when the cache holds none,
        // the notifications are cleared and the skip is logged.
        if (message == null) {
            latestMessageCopy = getNotificationMessage(context, account, messageCache);
            if (latestMessageCopy == null) {
                clearNotifications(context, account);
                AnalyticsLogger.logNotificationSkipped("no message to show (message we received was already seen)", account, deviceId, "na", notificationMethod);
                return;
            }
        } else {
            // A message arriving while the app is alive and in the foreground is not shown; the
            // skip is logged only for accounts that are not server-managed.
            if (Blue.isAlive() && !Blue.isInBackground()) {
                if (!account.isServerManaged()) {
                    AnalyticsLogger.logNotificationSkipped("App is in the foreground, prevent notification", account, deviceId, message.getUid(), notificationMethod);
                }
                return;
            }

            if (!account.isEnableNewMailNotifVisual()) {
                AnalyticsLogger.logNotificationSkipped("Account disabled visual notifications", account, deviceId, message.getUid(), notificationMethod);
                return;
            }

            NotificationModeSettings.Filter notificationMode = account.getNotificationFilter();

            // check if the sender is a known contact
            Address[] fromAddresses = message.getFrom();
            // The filters need a first From address. Known contacts that are VIPs always pass;
            // other known contacts fail in VIP mode, and clusters also fail in PEOPLE mode;
            // unknown senders fail only in VIP mode.
            if (fromAddresses != null && fromAddresses.length > 0 && fromAddresses[0] != null) {
                AccountCache cache = AccountCache.getInstance();
                SenderAccount contact = cache.getAccountByEmail(fromAddresses[0].getAddress());
                if (contact == null) {
                    contact = cache.getVisibleAccount(fromAddresses[0].getAddress());
                }

                if (contact != null) {
                    if (!contact.isVip()) {
                        if (notificationMode == NotificationModeSettings.Filter.VIP) {
                            AnalyticsLogger.logNotificationSkipped("skip_none_vip_notification", account, deviceId, message.getUid(), notificationMethod);
                            return;
                        }
                        if (notificationMode == NotificationModeSettings.Filter.PEOPLE && contact.isCluster()) {
                            AnalyticsLogger.logNotificationSkipped("skip_clusters", account, deviceId, message.getUid(), notificationMethod);
                            return;
                        }
                    }
                } else if (notificationMode == NotificationModeSettings.Filter.VIP) {
                    AnalyticsLogger.logNotificationSkipped("skip_new_addr_none_vip_notification", account, deviceId, message.getUid(), notificationMethod);
                    return;
                }
            }

            // With isContactAndNotEnabled set the method returns before the message is stored; the
            // skip is logged only when the store no longer holds the message.
            if (isContactAndNotEnabled) {
                if (!notificationStore.containsMessage(account, message)) {
                    AnalyticsLogger.logNotificationSkipped("Message was already shown as notification, and no longer, so don't show it again", account, deviceId,
                            message.getUid(), notificationMethod);
                }
                return;
            }

            // The message is stored before the quiet-time checks, so a message held back by quiet
            // time is still part of the collection.
            notificationStore.addMessage(account, message);
        }

        if (!account.isIgnoreQuietTime()) {
            Calendar now = Calendar.getInstance();
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
            if (account.isQuietDay(now.get(Calendar.DAY_OF_WEEK))) {
                AnalyticsLogger.logNotificationSkipped("quiet_day", account, deviceId, latestMessageCopy.getUid(), notificationMethod);
                return;
            }

            if (account.isInQuietTime(now.getTimeInMillis())) {
                AnalyticsLogger.logNotificationSkipped("quiet_hours", account, deviceId, latestMessageCopy.getUid(), notificationMethod);
                return;
            }
        }

        DelayedActionScheduler manager = DelayedActionScheduler.getInstance();
        if (!clearNotification) {
            manager.schedule(messageCache.additionalCount, isContactAndNotEnabled, syncOptions, latestMessageCopy, account);
            return;
        }

        // A left-foreground time of 0 marks the manufacturer battery handling as done; commit
        // writes the settings synchronously.
        if (Blue.getLeftForgroundTime() == 0L) {
            Blue.setManufacturerBatteryAlreadyHandled(true);

            AnalyticsLogger.logManufacturerBatteryHandled();

            SharedPreferences.Editor ed = BluePreferences.getPreferences(mContext).getSharedPreferences().edit();
            Blue.save(ed);
            ed.commit();
        }

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        CharSequence sender = getSenderName(context, account, latestMessageCopy);
        CharSequence subject = getSubjectText(context, latestMessageCopy);
        CharSequence title = combineTitle(context, sender, subject);
        boolean privacyMode = account.isSecretNotifications();
        // In privacy mode, or when no title text exists, a generic localized title replaces sender
        // and subject.
        if (privacyMode || title.length() == 0) {
            title = StringResolver.getInstance().getString("notification_new_title", R.string.notification_new_title);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        if (account.isEnableNewMailNotifVisual()) {
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setSmallIcon(R.drawable.aaa_bluelogo_notify_small);
            mBuilder.setColor(mContext.getResources().getColor(R.color.blue_main_color_ver2));

            if (!disableNotification) {
                mBuilder.setTicker(title);
            }
        }

        int unreadMessageCount = messageCache.getMessageCount();
        // The notification number counts the cached messages plus the additional count, e.g. 2
        // cached and 5 additional give 7.
        int messagingUnreadCount = messageCache.additionalCount + unreadMessageCount;

        if (account.isEnableNewMailNotifVisual()) {
            if (account.isNotificationUnreadCount() || hasHoneycomb()) {
                mBuilder.setNumber(messagingUnreadCount);
            }

            // One cached message shows the sender's contact icon unless privacy mode is on;
            // several show the multi-message icons.
            if (unreadMessageCount == 1) {
                if (!privacyMode) {
                    NotificationFactory.applyContactIcon(context, mBuilder, latestMessageCopy);
                } else {
                    if (!UiUtils.isLargeIconDisabled()) {
                        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.aaa_bluelogo_notify_email_large));
                    }
                    mBuilder.setSmallIcon(R.drawable.aaa_bluelogo_notify_small);
                }
            } else {
                if (!UiUtils.isLargeIconDisabled()) {
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.aaa_bluelogo_notify_multi_email_large));
                }
                mBuilder.setSmallIcon(R.drawable.aaa_bluelogo_notify_multi_small);
            }
        }

        LinkedList<MessageItem> lastMessages = messageCache.getMessages();
        LinkedList<MessageReference> previousMessages = messageCache.getReferences();

        String accountName = account.getDescription() != null
                ? account.getDescription()
                : account.getEmail();

        ArrayList<MessageReference> messages = messageCache.getAllReferences();

        Integer noLedColor;
        if (account.isEnableNewMailNotifVisual()) {
            // Expanded styles are used from Jelly Bean on, outside privacy mode and when small
            // notifications are off: several messages get an inbox-style list with one line each
            // and a summary of older ones, and a single message gets a big-text preview.
            if (hasJellyBean() && !privacyMode && !account.isEnableSmallNotification()) {
                MessageReference messageReferenceTmp = null;
                if (unreadMessageCount > 1) {
                    NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle(mBuilder);
                    for (MessageItem message1 : lastMessages) {
                        style.addLine(combineTitle(context, getSenderName(context, account, message1), getSubjectText(context, message1)));
                    }

                    if (!previousMessages.isEmpty()) {
                        style.setSummaryText(StringResolver.getInstance()
                                .formatString("notification_additional_messages", R.string.notification_additional_messages,
                                        previousMessages.size(), accountName));
                    }

                    String notificationTitle = StringResolver.getInstance()
                            .formatString("notification_new_messages_title", R.string.notification_new_messages_title, unreadMessageCount);

                    style.setBigContentTitle(notificationTitle);
                    mBuilder.setContentTitle(notificationTitle);
                    mBuilder.setSubText(accountName);
                    mBuilder.setStyle(style);
                } else {
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(mBuilder);

                    CharSequence previewLines = buildNotificationText(context, latestMessageCopy);
                    if (previewLines != null) {
                        style.bigText(previewLines);
                    }

                    mBuilder.setContentText(subject);
                    mBuilder.setSubText(accountName);
                    mBuilder.setContentTitle(sender);
                    mBuilder.setStyle(style);

                    // Only the single-message style has a message reference, so its actions act on
                    // that message; in the list style the reference stays null and the actions get
                    // the whole reference list.
                    messageReferenceTmp = MessageReference.create(latestMessageCopy);
                }

                for (Blue.SwipeMenuAction anAction : Blue.getNotificationViewActions()) {
                    NotificationCompat.Action action = NotificationActions.createAction(messageReferenceTmp, anAction, context, account, messages, unreadMessageCount);
                    if (action != null) {
                        mBuilder.addAction(action);
                    }
                }
            } else if (unreadMessageCount > 1) {
                mBuilder.setContentTitle(StringResolver.getInstance().formatString("notification_new_messages_title",
                        R.string.notification_new_messages_title, unreadMessageCount));
                if (!privacyMode) {
                    mBuilder.setContentText(title);
                }
            } else if (!privacyMode) {
                mBuilder.setContentTitle(sender);
                mBuilder.setContentText(subject);
            } else {
                mBuilder.setContentTitle(title);
            }

            if (account.isEnableHighPriorityNotification()) {
                mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }

            TaskStackBuilder notificationIntent;
            // A single message opens that message; the count used is the cached one from Jelly
            // Bean on and the total with additional messages before it.
            if (hasJellyBean() ? unreadMessageCount == 1 : messagingUnreadCount == 1) {
                notificationIntent = buildNotificationPendingIntent(context,
                        MessageReference.create(latestMessageCopy), false, true);
            } else if (!account.isGoToUnreadMessageSearch()) {
                // open the common folder of all messages, or the inbox if they differ
                String folderId = latestMessageCopy.getFolder().getName();
                // When every referenced message is in the latest message's folder, that folder
                // opens; e.g. references in "INBOX" and "Work" make folderId null, and the inbox
                // opens instead.
                for (MessageReference messageReference : messages) {
                    if (!TextUtils.equals(folderId, messageReference.folderName)) {
                        folderId = null;
                        break;
                    }
                }
                notificationIntent = buildNotificationIntent(context, account, StringUtils.isEmpty(folderId) ? account.getInboxFolderName() : folderId, true, false);
            } else {
                notificationIntent = buildSearchIntent(context, account);
            }

            mBuilder.setContentIntent(UiUtils.getPendingIntent(notificationIntent, account.getAccountNumber(), 1342177280));
            noLedColor = null;

            // if notification is dismissed by the user
            mBuilder.setDeleteIntent(NotificationActionService.createAcknowledgePendingIntent(context, account, null, 0));
        } else {
            noLedColor = null;
        }

        boolean notifiedOnce;
        boolean needToSave;
        // A notification rings only when it is not disabled, the account has not rung since its
        // last sync, and at least RING_INTERVAL has passed since the last ring; the account is
        // saved later because these values changed.
        if (!disableNotification && !account.isRingNotified() && account.getLastNotificationRing() + MailAccount.RING_INTERVAL <= System.currentTimeMillis()) {
            account.setRingNotified(true);
            account.setLastNotificationRing(System.currentTimeMillis());
            needToSave = true;
            notifiedOnce = true;
        } else {
            needToSave = false;
            notifiedOnce = false;
        }

        NotificationModeSettings ringSettings = account.getNewMailNotifySettings();

        Address[] senders = latestMessageCopy.getFrom();
        // Everything from here to the end of the method, posting included, runs only when the
        // latest message has exactly one non-null From address.
        if (senders != null && senders.length == 1 && senders[0] != null) {
            AccountCache cache = AccountCache.getInstance();
            SenderAccount accountOrContactProvider = cache.getAccountByEmail(senders[0].getAddress());
            boolean isFromContact;
            if (accountOrContactProvider != null) {
                // A sender found among the accounts counts as a contact only when it is a cluster
                // and a VIP; a sender found among visible accounts needs only to be a VIP.
                isFromContact = accountOrContactProvider.isCluster() && accountOrContactProvider.isVip();
            } else {
                accountOrContactProvider = cache.getVisibleAccount(senders[0].getAddress());
                isFromContact = accountOrContactProvider != null && accountOrContactProvider.isVip();
            }

            String channelId;
            if (isFromContact) {
                // Contacts take sound and vibration from their own settings, and on Oreo and above
                // get their own channel, named by their lowercased address, when contact channels
                // are on and that channel exists.
                applyChannelSettings(ringSettings, mBuilder, accountOrContactProvider, notifiedOnce);

                if (UiUtils.isOreoOrAbove() && UiUtils.isContactChannelsEnabled() && senders[0] != null
                        && AccountCacheManager.hasChannel(senders[0].getAddress())) {
                    channelId = senders[0].getAddress().toLowerCase(Locale.US);
                } else {
                    channelId = null;
                }
            } else {
                channelId = null;
            }

            if (!isFromContact) {
                // Other senders use the account's ringtone; one that fails fetchRingtoneValid is
                // replaced by the default and the account is saved.
                if (!fetchRingtoneValid(ringSettings.getRingtone())) {
                    ringSettings.setRingtone(BlueRingtonePreference.getDefaultRingtone(mContext));
                    needToSave = true;
                }

                applySoundAndVibration(account, mBuilder, ringSettings.getRingtone(),
                        ringSettings.shouldVibrate() ? NotificationModeSettings.getVibration(ringSettings.getVibratePattern(), ringSettings.getVibrateTimes()) : null,
                        ringSettings.isLedEnabled() ? Integer.valueOf(ringSettings.getLedColor()) : noLedColor, 0, notifiedOnce);
            }

            // Groups the notification by account uuid and marks it as the group summary.
            mBuilder.setGroup(account.getUuid());
            mBuilder.setGroupSummary(true);

            if (UiUtils.isOreoOrAbove()) {
                mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            }

            if (UiUtils.isWearEnabled()) {
                NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();

                wearableExtender.addAction(NotificationFactory.buildAction(null, Blue.SwipeMenuAction.READ, context, account, latestMessageCopy, messages, unreadMessageCount));

                int color = context.getResources().getColor(R.color.blue_main_color);
                Drawable backgroundDrawable = new ColorDrawable(color);

                // A 400 by 400 bitmap filled with the app's main color serves as the wearable
                // background.
                Bitmap bitmapBackground = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapBackground);

                backgroundDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                backgroundDrawable.draw(canvas);

                wearableExtender.setBackground(bitmapBackground);

                mBuilder.extend(wearableExtender);
            }

            // Without a contact channel the account's channel is used, after ensureChannels has
            // run.
            if (StringUtils.isEmpty(channelId)) {
                AccountCacheManager.ensureChannels();
                channelId = AccountCacheManager.getChannelId(account);
            }

            if (UiUtils.isOreoOrAbove()) {
                mBuilder.setChannelId(channelId);
            }

            if (notificationManager != null) {
                // updateNotificationChannel posts the notification under the account number.
                updateNotificationChannel(account, mBuilder, notificationManager, channelId);
            }

            if (UiUtils.isWearNotificationsEnabled() && account.isEnableNewMailNotifVisual() && !privacyMode) {
                try {
                    // References are walked from the end of the list to the front with a counter
                    // that starts at the list size, so only the first three references get a wear
                    // notification and the rest are cancelled; with five, the last two are
                    // cancelled.
                    int messageAdded = previousMessages.size();

                    Iterator<MessageReference> iterReference = previousMessages.descendingIterator();
                    while (iterReference.hasNext()) {
                        MessageReference messageReference = iterReference.next();

                        if (messageReference != null) {
                            int id = notificationId(account, messageReference.restoreToLocalMessage(context));
                            Notification notification = NotificationFactory.buildWearNotification(context, account, id, messageReference,
                                    UiUtils.getPendingIntent(buildNotificationPendingIntent(context, messageReference, false, true), id, 1342177280), channelId);

                            if (notification != null) {
                                if (messageAdded <= 3) {
                                    if (notificationManager != null) {
                                        notificationManager.notify(id, notification);
                                    }
                                } else {
                                    notificationManager.cancel(id);
                                }
                            }
                        }
                        messageAdded--;
                    }

                    // Every cached message gets its own wear notification, posted under the id
                    // computed by notificationId.
                    Iterator<MessageItem> iter = lastMessages.descendingIterator();
                    while (iter.hasNext()) {
                        MessageItem messageItem = iter.next();
                        if (messageItem != null) {
                            int id = notificationId(account, messageItem);
                            Notification notification = NotificationFactory.buildWearNotification(context, account, id, messageItem,
                                    UiUtils.getPendingIntent(buildNotificationPendingIntent(context, MessageReference.create(messageItem), false, true), id,
                                            1342177280), channelId);
                            if (notification != null && notificationManager != null) {
                                notificationManager.notify(id, notification);
                            }
                        }
                    }
                } catch (Exception e) {
                    Map<String, String> attr = new HashMap<>();
                    attr.put("description", "Failed raising wear specific notifications");
                    Blue.notifyException(e, attr);
                }
            }

            // Saved only when the ring time or the ringtone changed above.
            if (needToSave) {
                account.save(BluePreferences.getPreferences(mContext));
            }

            String messageId;
            String serverMessageId;
            if (latestMessageCopy != null) {
                messageId = latestMessageCopy.getUid();
                serverMessageId = "N/A";
                try {
                    serverMessageId = latestMessageCopy.getMessageId();
                } catch (MessagingException e) {
                }
            } else {
                messageId = "N/A";
                serverMessageId = "N/A";
            }

            // On Oreo and above with a channel the shown event includes the channel id.
            if (UiUtils.isOreoOrAbove() && channelId != null) {
                AnalyticsLogger.logNotificationShownWithChannel(messageId, serverMessageId, timeBucket, deviceId, notifiedOnce,
                        account.getNotificationMode().name(), notificationMethod, pseudoPush, channelId);
            } else {
                AnalyticsLogger.logNotificationShown(messageId, serverMessageId, timeBucket, deviceId, notifiedOnce,
                        account.getNotificationMode().name(), notificationMethod, pseudoPush);
            }

            // The cache is persisted after the notification was posted.
            MessageCache.getInstance(mContext).persist();
        }
    }

    public final void applyChannelSettings(NotificationModeSettings ringSettings, NotificationCompat.Builder mBuilder, SenderAccount ac, boolean notifiedOnce) {
        // During quiet time neither sound, vibration nor lights are set.
        if (Blue.isQuietTime()) {
            return;
        }

        boolean shouldAlert;
        // Sound and vibration are added only to the notification that rings; DEFAULT contact modes
        // use the account settings, other modes turn the alert on only when set to ON.
        if (notifiedOnce) {
            boolean useDefaultRingtone = ac.getRingMode() == SenderAccount.State.DEFAULT;
            boolean shouldRing = useDefaultRingtone ? ringSettings.shouldRing() : ac.getRingMode() == SenderAccount.State.ON;

            if (shouldRing && UiUtils.isRingerEnabled(AppContext.get())) {
                // A contact's own ringtone applies only when its ring mode is not DEFAULT and the
                // ringtone is non-empty; otherwise the account ringtone is used.
                if (!useDefaultRingtone && !StringUtils.isEmpty(ac.getRingtone())) {
                    mBuilder.setSound(Uri.parse(ac.getRingtone()));
                } else {
                    mBuilder.setSound(Uri.parse(ringSettings.getRingtone()));
                }
                shouldAlert = true;
            } else {
                shouldAlert = false;
            }

            boolean useDefaultVibrate = ac.getVibrateMode() == SenderAccount.State.DEFAULT;
            if (useDefaultVibrate ? ringSettings.shouldVibrate() : ac.getVibrateMode() == SenderAccount.State.ON) {
                mBuilder.setVibrate(NotificationModeSettings.getVibration(
                        useDefaultVibrate ? ringSettings.getVibratePattern() : ac.getVibratePattern(),
                        useDefaultVibrate ? ringSettings.getVibrateTimes() : ac.getVibrateTimes()));
                shouldAlert = true;
            }
        } else {
            shouldAlert = false;
        }

        // Lights need both the account and the contact enabled; a contact color of 0 means the
        // account color. The lights flash 500 ms on and 2000 ms off.
        if (ringSettings.isLedEnabled() && ac.isLedEnabled()) {
            if (ac.getLedColor() == 0) {
                mBuilder.setLights(ringSettings.getLedColor(), 500, 2000);
            } else {
                mBuilder.setLights(ac.getLedColor(), 500, 2000);
            }

            // Where the vibrate workaround applies, a notification with lights but no alert gets
            // an all-zero vibration pattern.
            if (UiUtils.isVibrateWorkaroundNeeded() && !shouldAlert) {
                mBuilder.setVibrate(new long[]{0L, 0L});
            }
        }
    }

    public void cancelMessageNotification(Context context, MailAccount account, MessageReference messageReference, int id) {
        // The notification is cancelled at once; the cache update runs afterwards on the executor.
        NotificationManagerCompat.from(context).cancel(id);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (messageReference != null) {
                    MessageCache messageCache = MessageCache.getInstance(getContext(MailController.this));
                    messageCache.removeMessage(account, messageReference);
                    MessageCollection collection = messageCache.getCollection(account.getAccountNumber(), null);
                    // When the account has no cached messages left, all its notifications are
                    // cleared; otherwise the reduced cache is persisted.
                    if (collection != null) {
                        if (collection.getMessages().size() == 0) {
                            clearNotifications(context, account);
                        } else {
                            messageCache.persist();
                        }
                    }
                }
            }
        });
    }

    public void clearAllNotifications() {
        executor.execute(() -> {
            NotificationManager notificationManager = (NotificationManager) AppContext.get().getSystemService(Context.NOTIFICATION_SERVICE);
            // Below API 23 the list is empty and nothing is cancelled; each ":nt" tag is cancelled
            // with id 0, and the cancellation is logged.
            for (StatusBarNotification taggedStatusBarNotification : getActiveNotifications2()) {
                String notificationTag = taggedStatusBarNotification.getTag();
                if (isNotificationTag(notificationTag)) {
                    notificationManager.cancel(notificationTag, 0);
                    AnalyticsLogger.logNotificationCancelled(notificationTag, "open_client_missing");
                }
            }
        });
    }

    public int notificationId(MailAccount account, MessageItem message) throws MessagingException {
        int id;

        // Other message types share id -1.
        if (message != null && message instanceof LocalStore.MessageRecord) {
            MimeMessage local = (LocalStore.MessageRecord) message;
            // The account number times 2^25 chooses a band, and the low 25 bits of the id's hash,
            // sign-extended, are added; e.g. account 2 and hash 0x12345678 give Integer.MIN_VALUE
            // + 67108864 + 3430008 = -2076944776.
            id = Integer.MIN_VALUE + (account.getAccountNumber() << 26 >> 1) + (local.getMessageId().hashCode() << 7 >> 7);
        } else {
            id = -1;
        }

        return id;
    }

    public TaskStackBuilder buildNotificationIntent(Context context, MailAccount account, String folderName, boolean fromNotification, boolean openUnified) {
        TaskStackBuilder stack = getAlertHelper(context);

        List<MailAccount> accounts = BluePreferences.getPreferences(context).getAvailableAccounts();
        LocalSearch search;
        // The unified inbox opens only when unified opening is on or requested, there is more than
        // one account, and a notification does not have unified opening turned off; otherwise the
        // named folder opens, and with a null folder the stack stays empty.
        if (!Blue.isOpenUnifiedInbox() && !openUnified || accounts == null || accounts.size() <= 1
                || !Blue.isOpenUnifiedFromNotifications() && fromNotification) {
            if (folderName != null) {
                search = new LocalSearch(folderName);
                search.addAllowedFolder(folderName);
                search.addAccountUuid(account.getUuid());
            } else {
                search = null;
            }
        } else {
            search = DefaultIcons.createUnifiedInbox(account).getSearch();
        }

        if (search != null) {
            stack.addNextIntent(MessageList.intentDisplaySearch(context, search, false, true, true, fromNotification));
        }

        return stack;
    }

    public TaskStackBuilder buildNotificationPendingIntent(Context context, MessageReference reference, boolean summary, boolean a) {
        // summary becomes the unified-inbox request and a the from-notification flag.
        TaskStackBuilder stack = buildNotificationIntent(context, BluePreferences.getPreferences(context).getAccount(reference.accountUuid), reference.folderName, a, summary);

        // editIntentAt(0) takes the list intent added above as the parent, so the stack must not
        // be empty, which rules out a null folder name unless the unified inbox is opened.
        stack.addNextIntent(MessageList.actionDisplayMessageIntent(context, reference, a, stack.editIntentAt(0)));

        return stack;
    }

    public final TaskStackBuilder buildSearchIntent(Context context, MailAccount account) {
        TaskStackBuilder stack = getAlertHelper(context);

        // Opens the account's unread search.
        stack.addNextIntent(MessageList.intentDisplaySearch(context, buildSearch(context, account), false, false, false, true));

        return stack;
    }

    public final MessageItem getNotificationMessage(Context context, MailAccount account, MessageCollection cache) {
        // The newest cached message is preferred; otherwise the first older reference is restored
        // from local storage, and with neither the result is null.
        LinkedList<MessageItem> messageCache = cache.getMessages();
        if (!messageCache.isEmpty()) {
            return messageCache.getFirst();
        }

        LinkedList<MessageReference> references = cache.getReferences();
        if (!references.isEmpty()) {
            return references.getFirst().restoreToLocalMessage(context);
        }

        return null;
    }

    public final boolean fetchRingtoneValid(String uriStr) {
        // The default ringtone counts as valid without any query.
        boolean isDefault = BlueRingtonePreference.getDefaultRingtone(mContext).equals(uriStr);
        boolean res = true;

        // If current ringtone is default, exit asap
        if (isDefault) {
            return true;
        }

        String errorSource = "";
        ContentResolver cr = mContext.getContentResolver();
        String[] projection = {"_data"};
        Cursor result = null;

        // Without storage permission the file cannot be checked, so the ringtone is treated as
        // valid.
        if (!UiUtils.hasStoragePermission(AppContext.get())) {
            return true;
        }

        boolean valid = false;
        try {
            result = cr.query(Uri.parse(uriStr), projection, null, null, null);

            if (result != null) {
                if (result.moveToFirst()) {
                    String currentRingtone = result.getString(0);
                    if (!new File(currentRingtone).exists()) {
                        errorSource = "Ringtone file not found";
                        res = false;
                    }
                } else {
                    errorSource = "Ringtone uri entry were not found in MediaStore";
                    res = false;
                }
            } else if (uriStr == null || !uriStr.startsWith("file://")) {
                errorSource = "Ringtone uri is invalid";
                res = false;
            }
            valid = res;
        } catch (Exception e) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("description", "Failed while trying to find custom sound that the user defined");
            Blue.notifyException(e, attributes);
        } finally {
            UiUtils.closeQuietly(result);
        }

        // Invalid ringtones are logged with the reason found.
        if (!valid) {
            AnalyticsLogger.logRingtoneInvalid(uriStr, errorSource);
        }

        return valid;
    }

    public final void applySoundAndVibration(MailAccount account, NotificationCompat.Builder mBuilder, String ringtone, long[] vibrationPattern, Integer ledColor,
                                             int pause, boolean shouldAlert) {
        // During quiet time neither sound, vibration nor lights are set.
        if (Blue.isQuietTime()) {
            return;
        }

        NotificationModeSettings ringSettings = account.getNewMailNotifySettings();

        boolean messageNotified = false;

        // Only the ringing notification gets sound and vibration; sound needs the ring setting, a
        // non-empty ringtone and an enabled ringer, and vibration sets the given pattern even when
        // it is null.
        if (shouldAlert) {
            if (ringSettings.shouldRing() && ringtone != null && !TextUtils.isEmpty(ringtone) && UiUtils.isRingerEnabled(AppContext.get())) {
                mBuilder.setSound(Uri.parse(ringtone));
                messageNotified = true;
            }

            if (ringSettings.shouldVibrate()) {
                mBuilder.setVibrate(vibrationPattern);
                messageNotified = true;
            }
        }

        // Lights flash 500 ms on and 2000 ms off; with the workaround an all-zero vibration
        // pattern is added when nothing else alerts.
        if (ledColor != null) {
            mBuilder.setLights(ledColor, 500, 2000);

            if (UiUtils.isVibrateWorkaroundNeeded() && !messageNotified) {
                mBuilder.setVibrate(new long[]{0L, 0L});
            }
        }
    }

    public void addErrorMessage(MailAccount account, String tag, Throwable e) {
    }

    public void updateNotificationChannel(MailAccount account, NotificationCompat.Builder builder, NotificationManagerCompat notificationManager, String channelId) {
        try {
            // The summary notification is always posted under the account number.
            notificationManager.notify(account.getAccountNumber(), builder.build());
        } catch (SecurityException e) {
            // On Oreo and above a SecurityException leads to the channel being deleted and
            // recreated with the same settings, and the notification is posted once more; a second
            // failure is only logged. Without the channel nothing more happens.
            if (UiUtils.isOreoOrAbove()) {
                StringWriter out = new StringWriter();
                e.printStackTrace(new PrintWriter(out));
                AnalyticsLogger.logNotificationSecurityException(out.toString());

                // the channel is recreated with the same settings and the notification is posted again
                NotificationManager manager = (NotificationManager) AppContext.get().getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = manager.getNotificationChannel(channelId);
                if (channel != null) {
                    String group = channel.getGroup();
                    boolean bypassDnd = channel.canBypassDnd();
                    boolean badgeShow = channel.canShowBadge();
                    String description = channel.getDescription();
                    int importance = channel.getImportance();
                    int lockscreenVisibility = channel.getLockscreenVisibility();
                    String name = channel.getName().toString();
                    int lightColor = channel.getLightColor();
                    boolean shouldShowLights = channel.shouldShowLights();
                    boolean shouldVibrate = channel.shouldVibrate();
                    long[] vibrationPatterhn = channel.getVibrationPattern();

                    manager.deleteNotificationChannel(channelId);

                    NotificationChannel newChannel = new NotificationChannel(channelId, name, importance);
                    newChannel.setGroup(group);
                    newChannel.setBypassDnd(bypassDnd);
                    newChannel.setShowBadge(badgeShow);
                    newChannel.setDescription(description);
                    newChannel.setLockscreenVisibility(lockscreenVisibility);
                    newChannel.setLightColor(lightColor);
                    newChannel.enableLights(shouldShowLights);
                    newChannel.enableVibration(shouldVibrate);
                    newChannel.setVibrationPattern(vibrationPatterhn);

                    manager.createNotificationChannel(newChannel);
                    try {
                        notificationManager.notify(account.getAccountNumber(), builder.build());
                    } catch (SecurityException se) {
                        StringWriter out2 = new StringWriter();
                        se.printStackTrace(new PrintWriter(out2));
                        AnalyticsLogger.logNotificationSecurityException(out2.toString());
                    }
                }
            }
        }
    }

    public void uploadTempAttachment(Attachment attachment, String draftItemId, int index, String draftId) throws IOException {
        String tempFilename = attachment.filename;
        // The temporary file is read as base64 text; a null result leaves the attachment unchanged
        // and adds nothing.
        String data = Codec.readBase64(tempFilename, false);
        if (data != null) {
            // The decoded bytes go to a Codec file named from the draft item id and the index,
            // e.g. "D1.2", and the attachment's filename is replaced so that the new
            // InfraAttachment refers to that file.
            attachment.filename = Codec.writeFile(attachment.name, draftItemId + "." + index, Base64.decode(data, 0), Codec.TYPE_ATTACHMENT);
            InfraBridge.addCompositionAttachment(draftId, new InfraAttachment(attachment));
            // The temporary file is deleted only after the attachment was added.
            File file = new File(tempFilename);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Waits for the message list to deliver the given message and then loads its body.
     */
    public final void addBodyListener(MailAccount account, String folder, String infraId, String uid, MessagingListener listener) {
        // Registers a list listener under a fresh number from listenerCounter. On every
        // message-list update until the body is delivered it scans all items for the wanted uid and loads the body off the
        // list thread. A body still missing triggers another fetchBody request. If the item is not
        // marked downloaded, it also sends a copied event so the view can show the headers
        // meanwhile.
        int listenerId;
        // The lock on the class keeps two registrations from getting the same id.
        synchronized (MailController.class) {
            listenerId = listenerCounter++;
        }
        AtomicBoolean bodyDelivered = new AtomicBoolean();
        ListEventListener bodyListener = new ListEventListener() {
            @Override
            public boolean onMessageClick(MessageListView view) {
                // After the body was delivered, every later list update returns true at once.
                if (bodyDelivered.get()) {
                    return true;
                }
                logDefault("body listener called");
                for (int i = 0; i < view.getInfraItemsLength(); i++) {
                    LocalStore.MessageRecord localMessage = view.getInfraItem(i).toLocalMessage();
                    // Every item with the wanted uid schedules its own body load on Blue's thread
                    // pool.
                    if (localMessage != null && localMessage.getUid().equals(uid)) {
                        Blue.getThreadPool().execute(() -> {
                            try {
                                localMessage.loadBody();
                                // A still missing body asks the engine again and leaves
                                // bodyDelivered false, so a later update retries.
                                if (localMessage.getHtmlBody() == null) {
                                    InfraBridge.downloadMessageBody(uid);
                                    boolean notified;
                                    if (!localMessage.getInfraMessage().bodyIsDownloaded) {
                                        notified = true;
                                        for (MessagingListener l : getListenersFor(listener)) {
                                            l.onMessageCopied(account, folder, uid, localMessage);
                                        }
                                    } else {
                                        notified = false;
                                    }
                                    logDefault("body listener: not ready-message no body");
                                    AnalyticsLogger.logBodyNotReady(account, "case2", uid, notified);
                                    AnalyticsLogger.logBodyRequested(infraId, uid);
                                    return;
                                }

                                AnalyticsLogger.logBodyLoaded(infraId, localMessage.getHtmlBody().length(), uid);
                                AnalyticsLogger.logMessageDisplayed(account, "InfraBodyListener", "body,header", infraId, uid);

                                logDefault("body listener: has body. populate UI");
                                for (MessagingListener l : getListenersFor(listener)) {
                                    l.onLoadMessageHeadersAvailable(account, folder, uid, localMessage);
                                    l.onMessageCopied(account, folder, uid, localMessage);
                                }
                                // bodyDelivered is set only after every listener was told, so a
                                // later update cannot deliver the body twice.
                                bodyDelivered.set(true);
                            } catch (IOException e) {
                                e.printStackTrace();
                                for (MessagingListener l : getListenersFor(listener)) {
                                    l.onLoadMessageFailed(account, folder, uid, e);
                                }
                            } catch (MessagingException e) {
                                e.printStackTrace();
                                for (MessagingListener l : getListenersFor(listener)) {
                                    l.onLoadMessageFailed(account, folder, uid, e);
                                }
                            }
                        });
                    }
                }
                // The load runs asynchronously, so this usually returns false on the update that
                // started it; the listener stays until an update arrives after bodyDelivered was
                // set.
                return bodyDelivered.get();
            }
        };
        // Registered on the "default" message list under the new id.
        MessageListCache.forName("default").putListener(listenerId, bodyListener);
    }

    public void cancelSync(MailAccount account, MessagingListener listener) {
    }

    /** Loads the whole message for a reader: headers first, then the body, as for the message view. */
    public void loadMessageFull(MailAccount account, String folder, String uid, String remoteFolder, MessagingListener listener) {
        // Loads without marking the message seen.
        loadMessageForView(account, folder, uid, remoteFolder, listener);
    }

    public void loadMessageFull(MailAccount account, String folder, String uid, String remoteFolder, MessagingListener listener, boolean a, boolean b,
                                boolean c, boolean d, boolean e, boolean f) {
        // The body is loaded as for the view; the listeners hear the usual load callbacks.
        loadMessageForView(account, folder, uid, remoteFolder, listener);
    }

    public void onBatchComplete(List<MessageItem> batchMessages, long totalCount) {
    }

    public void onAccountSyncFinished(MailAccount mAccount, String message) {
    }

    public final void loadSendCounts() {
        // Only Integer values are loaded, each as a new AtomicInteger; other value types are
        // skipped.
        SharedPreferences sp = mContext.getSharedPreferences("send_count", Context.MODE_PRIVATE);
        Map<String, ?> counts = sp.getAll();
        for (Map.Entry<String, ?> entry : counts.entrySet()) {
            if (entry.getValue() instanceof Integer) {
                AtomicInteger sendCount = new AtomicInteger(((Integer) entry.getValue()).intValue());
                sendCounts.put(entry.getKey(), sendCount);
            }
        }
    }

    public final void loadSendErrors() {
        // Only String values are loaded; other value types are skipped.
        SharedPreferences sp = mContext.getSharedPreferences("send_errors", Context.MODE_PRIVATE);
        Map<String, ?> errors = sp.getAll();
        for (Map.Entry<String, ?> entry : errors.entrySet()) {
            if (entry.getValue() instanceof String) {
                String error = (String) entry.getValue();
                sendErrors.put(entry.getKey(), error);
            }
        }
    }

    public final void loadSendTimes() {
        // Only Long values are loaded; other value types are skipped.
        SharedPreferences sp = mContext.getSharedPreferences("send_times", Context.MODE_PRIVATE);
        Map<String, ?> times = sp.getAll();
        for (Map.Entry<String, ?> entry : times.entrySet()) {
            if (entry.getValue() instanceof Long) {
                Long sendTime = (Long) entry.getValue();
                sendTimes.put(entry.getKey(), sendTime);
            }
        }
    }

    public final void setHeader(String source, String name, MessageItem message) {
        try {
            // The first value of the header is sent, or an empty string when the message lacks it;
            // a MessagingException skips this header.
            String[] headers = message.getHeader(name);
            InfraBridge.addDraftHeader(source, name, headers != null && headers.length > 0 ? headers[0] : "");
        } catch (MessagingException e) {
        }
    }

    public void clearFlag(long messageId) {
        // Afterwards isFlagged returns false for this id.
        flagsByLocalId.remove(Long.valueOf(messageId));
    }

    public void setFlagged(long messageId, boolean isFlagged) {
        // The local value is stored before the engine is told, so isFlagged reflects it
        // immediately.
        flagsByLocalId.put(messageId, isFlagged);
        InfraBridge.updateFlagged(messageId);
    }
}
