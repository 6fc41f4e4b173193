/*
 * Holds the settings and runtime state of one mail account, keyed by a uuid kept in localKey that
 * starts every one of its SharedPreferences keys. A new account is built from an InfraAccount with
 * defaults. A stored one is rebuilt by loadFromPreferences, and save, saveIntoEditor and
 * writeFieldsToEditor write the fields back under the same keys. removeFromPreferences deletes
 * them and drops the uuid from the global accountUuids list. Helpers derive provider, protocol,
 * fetch interval, quiet time, chip color and status bar state from the fields; per-folder
 * load-more and filter-count maps are created lazily under mapLock, and a per-instance
 * HandlerThread writes the cached conversation list to a file after a delay.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.Provider;
import com.belroria.blue.R;
import com.belroria.blue.infra.Protocol;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.InfraAccount;
import com.belroria.blue.infra.models.InfraFilter;
import com.belroria.blue.infra.models.InfraFolder;
import com.belroria.blue.search.ConditionsTreeNode;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.search.SearchSpecification;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.json.JSONObject;

/**
 * Account stores all the settings for a single account defined by the user. It
 * is able to save and delete itself given a Preferences to work with. Each
 * account is defined by a UUID.
 */
public class MailAccount extends AbstractAccount implements AccountEntry, BaseAccount {
    /**
     * Fallback format: the new-account constructor assigns it, and loadFromPreferences uses its
     * name() when no format key is stored.
     */
    public static final MessageFormat2 DEFAULT_MESSAGE_FORMAT = MessageFormat2.HTML;
    /**
     * Fallback quote style, used the same way as DEFAULT_MESSAGE_FORMAT by both the constructor
     * and the loader.
     */
    public static final QuoteStyle DEFAULT_QUOTE_STYLE = QuoteStyle.PREFIX;

    //-------------------------------
    // Chip colors
    //-------------------------------
    public static final int GMAIL_COLOR = Color.parseColor("#136AEB");
    public static final int YAHOO_COLOR = Color.parseColor("#9306CF");
    public static final int OUTLOOK_COLOR = Color.parseColor("#F47C1D");
    public static final int OFFICE365_COLOR = Color.parseColor("#E83600");
    public static final int AOL_COLOR = Color.parseColor("#000000");
    public static final int ICLOUD_COLOR = Color.parseColor("#5AB7F5");
    /**
     * Palette that pickUnusedChipColor tries in this order, after the provider color (when
     * getDomain matches one) and one fixed extra color. The first color no existing account uses
     * is taken, and randomChipColor is the last resort once every entry is in use.
     */
    public static final Integer[] CHIP_COLORS = {
        Color.parseColor("#0C9E8D"),
        Color.parseColor("#939798"),
        Color.parseColor("#EAC617"),
        Color.parseColor("#DF7E8E"),
        Color.parseColor("#F3857B"),
        Color.parseColor("#F1BEC3"),
        Color.parseColor("#7167E4"),
        Color.parseColor("#D69310"),
        Color.parseColor("#CC87B8"),
        Color.parseColor("#31A3AC"),
        Color.parseColor("#D9A3E5"),
        Color.parseColor("#A0B3C8"),
        Color.parseColor("#E291D6"),
        Color.parseColor("#04844B"),
        Color.parseColor("#8067E9"),
        Color.parseColor("#D68D95"),
        Color.parseColor("#8B1117"),
        Color.parseColor("#FD99CB"),
        Color.parseColor("#3F863E"),
        Color.parseColor("#2416C3")
    };

    /**
     * Sort type given to new accounts; loadFromPreferences sets sortType to SORT_ARRIVAL directly
     * rather than reading a stored type.
     */
    public static final SortType DEFAULT_SORT_TYPE = SortType.SORT_ARRIVAL;

    /**
     * 10 × 1000 = 10,000 ms. The field is static but not final, so a change made anywhere applies
     * to all accounts at once.
     */
    public static long DEFAULT_TIMEOUT_MS = 10 * DateUtils.SECOND_IN_MILLIS;

    /**
     * Shared by all instances, so registerAccountUuid assigns account numbers and extends
     * accountUuids for one account at a time.
     */
    public static final Object UUID_LOCK = new Object();
    /**
     * Counts initHandlerThread calls across all instances; each constructor makes one such call.
     */
    public static int instanceCount = 0;

    /**
     * Cached picker image that combines the account image with a colored circle.
     */
    public Drawable pickerDrawable;
    /**
     * Started by the first initHandlerThread call of an instance; saveHandler posts the delayed
     * conversation-list writes onto its looper.
     */
    public HandlerThread handlerThread;
    /**
     * The account's uuid: getUuid returns it, and its preference keys start with it.
     */
    public String localKey;
    public boolean isPremiumInitialized;
    public String accountMngrKey;
    public boolean cloudPushEnabled;
    /**
     * The cloudPushEnabled value from before the last setCloudPushEnabled call; wasCloudPushActive
     * reads it.
     */
    public boolean prevCloudPushEnabled;
    public String description;
    public String domain;
    public String alwaysBcc;
    /**
     * Swipe action codes per key "folder;isDraft;isScheduled", created on first use by
     * getSwipeMenuActionCodes and never cleared in this class.
     */
    public ConcurrentHashMap<String, Set<Integer>> swipeMenuCache;
    public String defaultRefreshToken;
    public int blueAccountId;
    public String defaultTokenScope;
    public String googleAndroidTokenScope;
    public String oldDmUid;
    public boolean alwaysShowBccInCompose;
    public AccountColorStyle primaryStyle;
    public AccountColorStyle primaryActiveStyle;
    public AccountColorStyle secondaryStyle;
    public AccountColorStyle secondaryActiveStyle;
    public String signatureFont;
    public String signatureFontSize;
    public String lastSyncError;
    /**
     * Saved as its id (-1 for none) and looked up again among the provider's protocol messages on
     * load; setStatusBarEventInternal clears it when the status becomes SUCCESS.
     */
    public Provider.ProtocolMessage lastProtocolMessage;
    public boolean isEasAccount;
    public boolean syncEnabled = true;
    public String calendarSyncUri;
    public String calendarSyncUserName;
    public String calendarSyncPassword;
    public String collectionId;
    public volatile String infraId;
    public boolean useHighImportance;
    public AccountRef suggestServerPush;
    public boolean hasNewNonPeopleMsgs;
    /**
     * Folder list from the infra layer. It is written as JSON only while infraFoldersDirty is set,
     * and its first entry decides getAutoExpandFolderName.
     */
    public volatile InfraFolder[] infraFolders;

    // Mark the infra account and folders as changed since they were last written to the preferences.
    public volatile boolean infraAccountDirty;
    public boolean isFaultyAccount;
    public volatile boolean infraFoldersDirty;

    public boolean hasProfile;
    public volatile boolean isActiveAccount;
    public String defaultIdentity;
    /**
     * The view kept by cacheConversationListView, at most 30 entries. The delayed save writes it
     * to a file, and loadFromPreferences reads it back with isCached set.
     */
    public volatile ConversationListView lastConversationListView;
    public boolean retryUpdate;
    /**
     * A second view slot, set by setConversationListViewCache and setSavedFilterView; unlike
     * lastConversationListView it is neither trimmed nor written to disk here.
     */
    public volatile ConversationListView conversationListViewCache;
    public InfraFilter infraFilter;

    /**
     * Fully-qualified domain name used for RTM URLs.
     */
    public String rtmDomain;
    public boolean suggestServerPushShown;
    public boolean shouldSendDeviceSettings;
    /**
     * The pending delayed write; scheduleConversationListSave removes it before posting a new one,
     * so only the latest request runs.
     */
    public Runnable saveTask;
    public String retryAuthCode;
    /**
     * Handler on handlerThread's looper. While it is null, scheduleConversationListSave skips the
     * write entirely.
     */
    public Handler saveHandler;
    public boolean addedFromSync = false;
    public String supportedCalendarRaw = "[]";
    public int calendarAccountStatus = CalendarWebController.SyncStatus.READY.getCode();
    public int accountMngrCreationTries = 0;
    public boolean isAMScheduledFetchRequiredFix = false;
    public SchedulerType scheduleTool = SchedulerType.UNDEFIND;
    /**
     * Ascending flag per sort type. writeFieldsToEditor unboxes the entry for sortType without a
     * null check, so both constructors put one in before any save can run.
     */
    public HashMap<SortType, Boolean> sortAscendingMap = new HashMap<>();
    public boolean skipFolderMappingError = false;
    public boolean folderMappingErrorShown = false;
    public boolean isPushActive = true;
    /**
     * Time in ms of the user's last new-message activity; 0 turns off the inactivity check in
     * checkUserInactive.
     */
    public long lastUpdateNewMessagesUser = 0L;
    public volatile String outboxFolderName = "outbox";
    public boolean isSyncCalSuccess = false;
    public boolean allowGalAutoComplete = true;
    public long lastNonPeopleEmailTime = 0L;
    /**
     * Lock for the lazy creation of the per-folder maps in their getters.
     */
    public final Object mapLock = new Object();

    /**
     * A flag indicating that the account is removed and should not be saved in
     * any case.
     */
    public boolean removed = false;
    public boolean remoteWipePending = false;
    public boolean yahooAltSettings = false;
    public boolean isGoogleAuth = false;
    public boolean isGoogleSignInWebToken = false;
    public CryptoProvider cryptoProvider = null;
    public StatusBarEvent statusBarEvent;
    /**
     * Both events start as SUCCESS. setStatusBarEventInternal copies the old value into
     * previousStatusBarEvent only when the event actually changes.
     */
    public StatusBarEvent previousStatusBarEvent = statusBarEvent = StatusBarEvent.SUCCESS;
    public long lastSuccessfulSync = 0L;
    public long lastScheduledDeletion = 0L;
    /**
     * Notification channel ids, saved under the latest...ChannelId keys; 1 and 4 are the fallbacks
     * both here and in loadFromPreferences.
     */
    public int emailNotificationChannelId = 1;
    public int silentNotificationChannelId = 4;
    /**
     * Per-folder flags keyed "path/label", where the label is FilterType.toString() as
     * hasFolderFlag builds it; clearFilterFlags empties it.
     */
    public Map<String, Boolean> folderFlags = new HashMap<>();
    public long syncSettingsVersion = 0L;
    public long inboundVersion = 0L;
    public String pushConnectorId = null;
    public boolean syncPending = false;
    public NotificationModeSettings newMailNotifySettings = new NotificationModeSettings();
    /**
     * Starts as an empty InfraAccount. loadFromPreferences replaces it with the stored JSON, and
     * Gson returns null for a null string, so an account whose JSON was never written ends up with
     * a null infraAccount.
     */
    public volatile InfraAccount infraAccount = new InfraAccount();
    /**
     * Created by getRemoteStore or getRemoteStoreQuiet on first use and reused afterwards.
     */
    public LocalStore remoteStore = null;

    /**
     * A flag indicating that the account is new and has not been saved.
     */
    public boolean isNew;
    public String localStorageProvider;
    public boolean pushPollOnConnect;
    /**
     * The value -1 passed to setDisplayCount, or any negative stored value, falls back to
     * Blue.DEFAULT_VISIBLE_LIMIT.
     */
    public int displayCount;
    /**
     * -1 for a new account until registerAccountUuid gives it the lowest free number among the
     * stored accounts.
     */
    public int accountNumber;
    public long easId;
    public boolean wifiDownloadEnabled;
    public boolean easForceUnlimited;
    public boolean notifyNewMail;
    public FolderDisplayMode folderDisplayMode;
    public FolderDisplayMode folderTargetMode;
    public SortType sortType;
    public PictureMode showPictures;
    public boolean signatureBeforeQuotedText;
    public boolean hasCalendars;
    public long lastNotificationRing;
    public int chipColor;
    public int defaultChipColor;
    public boolean goToUnreadMessageSearch;
    public boolean notificationUnreadCount;
    public boolean subscribedFoldersOnly;
    public MessageFormat2 messageFormat;
    public boolean messageFormatAuto;
    public boolean messageReadReceipt;
    public boolean dontAppendSentMessages;
    public QuoteStyle quoteStyle;
    public boolean replyAfterQuote;
    public boolean syncRemoteDeletions;
    public String cryptoApp;
    public boolean cryptoAutoSignature;
    public boolean cryptoAutoEncrypt;
    public int remoteSearchNumResults;
    public boolean markMessageAsReadOnView;
    public boolean alwaysShowCcBcc;
    public boolean shouldSendNotifSettingOnUpdate;
    /**
     * -1 means unset: loadFromPreferences turns it into 2 for IMAP and 0 for POP3, and
     * getEffectiveDeletePolicy uses the stored value only for POP3.
     */
    public int deletePolicy;
    public FetchMode fetchMode;
    public String lastMoveFolder;
    /**
     * Keys "uuid/label" of folder loads in flight, wrapped with Collections.synchronizedSet so
     * add, remove and contains can be called from several threads.
     */
    public final Set<String> pendingFolders = Collections.synchronizedSet(new HashSet<String>());
    public FetchMode prevFetchMode;
    public boolean pushWithoutDownload;
    public boolean pseudoPush;
    public boolean enableNewMailNotification;
    public boolean enableNewMailNotifVisual;
    public boolean lastScheduledFetchFailed;
    public boolean calendarActiveWithinUri;
    /**
     * Poll interval in minutes for POLL mode. A negative stored value becomes 15 on load and turns
     * POLL into MANUAL.
     */
    public int fetchFrequencyMins;
    public boolean enableSmallNotification;
    public boolean enableSnoozeNotification;
    public boolean enableHighPriorityNotification;
    public boolean enableSendMessageSound;
    public DeleteAction defaultDeleteFolder;
    public String blueSignature;
    public String blueAvatarLink;
    public boolean enableSignatureFooter;
    public boolean receiveAroundClock;
    /**
     * "HH:mm" strings parsed by isInQuietTime; the defaults 23:00 to 07:00 form a window that
     * wraps past midnight.
     */
    public String quietTimeFrom;
    public String quietTimeTo;
    public boolean quietTimeEndFetch;
    public long storeRateLimit;
    /**
     * Saved as 1-based day numbers joined by ";" through Weekday.formatDays and read back with
     * Weekday.parseDays.
     */
    public Set<Weekday> quietDays;
    public String sendMessageSoundUri;
    public FilterType viewableMessages;
    public AccountState accountState;
    public ProviderSettingsCache providerSettingsCache;
    /**
     * Per-folder time in ms that advanceLoadMoreDate last stepped back to; not saved, so it starts
     * empty after every load.
     */
    public ConcurrentHashMap<String, Long> lastCheckedTimes;
    public ConcurrentHashMap<String, Long> loadMoreDateMap;
    public ConcurrentHashMap<String, Long> unreadLoadMoreMap;
    public ConcurrentHashMap<String, Long> flaggedLoadMoreMap;
    public ConcurrentHashMap<String, Long> searchLoadMoreMap;
    public ConcurrentHashMap<String, Long> loadMoreCountMap;
    /**
     * Counts keyed "path/NAME" with the filter's name(), written by recordFilterCount and read by
     * getFolderFilterCount.
     */
    public ConcurrentHashMap<String, Integer> filterIndexCache;
    public ConcurrentHashMap<String, Boolean> unreadCountMap;
    public SearchableFolders searchableFolders;
    public NotificationMode notificationMode;
    public NotificationModeSettings.Filter notificationFilter;
    public boolean secretNotifications;
    /**
     * Arrival times in ms of recent notifications, saved as a comma-separated list and parsed back
     * in the same order.
     */
    public Queue<Long> notificationArrivalTimes;

    /**
     * Builds a brand-new account from an InfraAccount: one default identity, the infra account
     * itself, defaults for every setting and a chip color no other account uses yet. isNew stays
     * true until the first save.
     */
    public MailAccount(Context context, InfraAccount account) {
        // A null context is replaced by the application context when one exists; the steps below
        // call getApplicationContext and getPackageName on it.
        if (context == null && AppContext.get() != null) {
            context = AppContext.get();
        }

        // Starts the background thread used by the delayed conversation-list writes, before
        // anything can schedule one.
        initHandlerThread(context);

        // A single identity with the infra account's address, the default signature and the
        // resolved default description; it uses its signature.
        List<Identity> identities = new ArrayList<>();
        Identity identity = new Identity();
        identity.setSignatureUse(true);
        identity.setEmail(account.emailAddress);
        identity.setSignature(UiUtils.getDefaultSignature(false));
        identity.setDescription(StringResolver.getInstance().getString("default_identity_description", R.string.default_identity_description));
        identities.add(identity);

        setIdentities(identities);

        // Must come before pickChipColor, isAolAccount and isYahooAccount below, which read the
        // provider from infraAccount; it also marks the infra account dirty, so the first save
        // writes it.
        setInfraAccount(account);
        // localKey takes the infra account id, so every preference key of this account begins with
        // that id.
        localKey = account.id;
        this.isNew = true;
        this.localStorageProvider = LocalStorageProviders.getInstance(context.getApplicationContext()).getDefaultProviderId();
        this.pushPollOnConnect = true;
        this.displayCount = Blue.DEFAULT_VISIBLE_LIMIT;
        this.accountNumber = -1;
        this.easId = -1L;
        this.wifiDownloadEnabled = false;
        this.easForceUnlimited = false;
        this.notifyNewMail = true;
        this.folderTargetMode = this.folderDisplayMode = FolderDisplayMode.NOT_SECOND_CLASS;
        this.sortType = DEFAULT_SORT_TYPE;
        // writeFieldsToEditor reads this entry without a null check, so it has to exist before the
        // first save.
        this.sortAscendingMap.put(this.sortType, Boolean.FALSE);
        this.showPictures = PictureMode.ALWAYS;
        this.signatureBeforeQuotedText = false;
        this.hasCalendars = true;
        this.setExpungePolicy("EXPUNGE_IMMEDIATELY");
        this.setAutoExpandFolderName("INBOX");
        this.applyInboxFolderName("INBOX");
        this.lastNotificationRing = 0L;
        // Provider color if still free, otherwise the first unused palette color; chipColor and
        // defaultChipColor both start with it.
        defaultChipColor = chipColor = pickChipColor(context);
        this.goToUnreadMessageSearch = false;
        this.notificationUnreadCount = true;
        this.subscribedFoldersOnly = false;
        this.messageFormat = DEFAULT_MESSAGE_FORMAT;
        this.messageFormatAuto = false;
        this.messageReadReceipt = false;

        // Equivalent to isAolAccount() || isYahooAccount(): true for those two OAuth providers,
        // false for every other account.
        this.dontAppendSentMessages = !isAolAccount() ? isYahooAccount() : true;

        this.quoteStyle = DEFAULT_QUOTE_STYLE;
        this.replyAfterQuote = false;
        this.syncRemoteDeletions = true;
        this.cryptoApp = "apg";
        this.cryptoAutoSignature = false;
        this.cryptoAutoEncrypt = false;
        this.setAllowRemoteSearch(false);
        this.remoteSearchNumResults = 25;
        this.markMessageAsReadOnView = true;
        this.alwaysShowCcBcc = false;
        this.setRetryUpdate(false);
        this.shouldSendNotifSettingOnUpdate = false;
        // Left unset here; loadFromPreferences resolves -1 by protocol on the next load.
        deletePolicy = -1;
        this.prevFetchMode = this.fetchMode = FetchMode.POLL;
        this.pushWithoutDownload = false;
        this.pseudoPush = false;
        this.isPushActive = true;
        this.lastUpdateNewMessagesUser = 0L;
        this.enableNewMailNotification = true;
        this.enableNewMailNotifVisual = true;
        this.lastScheduledFetchFailed = false;
        this.calendarActiveWithinUri = false;
        // Poll every 15 minutes, matching the fallback loadFromPreferences uses for a negative
        // stored value.
        fetchFrequencyMins = 15;
        this.enableSmallNotification = false;
        this.enableSnoozeNotification = true;
        this.enableHighPriorityNotification = false;
        this.enableSendMessageSound = true;
        this.defaultDeleteFolder = DeleteAction.TRASH;
        this.blueSignature = "";
        this.blueAvatarLink = null;
        this.enableSignatureFooter = true;
        this.receiveAroundClock = true;
        // The default window runs from 23:00 to 07:00, so it wraps midnight, the end < start case
        // in isInQuietTime.
        quietTimeFrom = "23:00";
        quietTimeTo = "07:00";
        this.quietTimeEndFetch = false;
        this.storeRateLimit = -1L;
        this.quietDays = new HashSet<>();
        // Resource URI of the sent-mail sound bundled in this app's own package.
        this.sendMessageSoundUri = "android.resource://" + context.getPackageName() + "/raw/sent_mail";
        this.allowGalAutoComplete = true;
        this.viewableMessages = FilterType.ALL;
        this.accountState = AccountState.VALID;
        this.providerSettingsCache = new ProviderSettingsCache();
        this.lastCheckedTimes = new ConcurrentHashMap<>();
        this.loadMoreDateMap = new ConcurrentHashMap<>();
        this.unreadLoadMoreMap = new ConcurrentHashMap<>();
        this.flaggedLoadMoreMap = new ConcurrentHashMap<>();
        this.searchLoadMoreMap = new ConcurrentHashMap<>();
        this.loadMoreCountMap = new ConcurrentHashMap<>();
        this.filterIndexCache = new ConcurrentHashMap<>();
        this.unreadCountMap = new ConcurrentHashMap<>();
        this.searchableFolders = SearchableFolders.ALL;
        // Replaces the field-initialized settings: sound on with the bundled new-mail sound,
        // vibration off, LED on in the chip color picked above.
        this.newMailNotifySettings = new NotificationModeSettings();
        this.newMailNotifySettings.setVibrate(false);
        this.newMailNotifySettings.setVibratePattern(0);
        this.newMailNotifySettings.setVibrateTimes(1);
        this.newMailNotifySettings.setSoundEnabled(true);
        this.newMailNotifySettings.setSoundUri("android.resource://" + context.getPackageName() + "/raw/new_mail");
        this.newMailNotifySettings.setLedEnabled(true);
        this.newMailNotifySettings.setLedColor(chipColor);
        this.notificationMode = NotificationMode.NORMAL;
        this.notificationFilter = NotificationModeSettings.Filter.ALL;
        this.secretNotifications = false;
        this.notificationArrivalTimes = new LinkedList<>();

        // Builds the color styles from chipColor, so it must run after the color is picked.
        initConversationLists();
    }

    /**
     * Rebuilds a stored account. The uuid is set before loadFromPreferences because every key it
     * reads is prefixed with localKey.
     */
    public MailAccount(BluePreferences preferences, String uuid) {
        super(uuid);
        // loadFromPreferences calls readPrefs and setDefaultsForProvider on this cache, so it must
        // exist before loading.
        providerSettingsCache = new ProviderSettingsCache();
        setUuid(uuid);
        loadFromPreferences(preferences);
        // Runs after loading; the loader reads the cached list file directly and needs no handler.
        initHandlerThread(preferences.getContext());
        // The per-folder runtime maps are never saved, so a loaded account starts with all of them
        // empty.
        lastCheckedTimes = new ConcurrentHashMap<>();
        loadMoreDateMap = new ConcurrentHashMap<>();
        unreadLoadMoreMap = new ConcurrentHashMap<>();
        flaggedLoadMoreMap = new ConcurrentHashMap<>();
        searchLoadMoreMap = new ConcurrentHashMap<>();
        loadMoreCountMap = new ConcurrentHashMap<>();
        filterIndexCache = new ConcurrentHashMap<>();
        unreadCountMap = new ConcurrentHashMap<>();
    }

    public static MailAccount newInstance(BluePreferences preferences, String uuid) {
        return new MailAccount(preferences, uuid);
    }

    /**
     * Returns a fixed CalDAV endpoint: one built from userName when isGoogleAuth is set, otherwise
     * one chosen by a host fragment found in serverUrl. Any other case, an empty serverUrl
     * included, gives null.
     */
    public static String getCalDavUrl(String serverUrl, boolean isGoogleAuth, String userName) {
        if (isGoogleAuth) {
            return "https://apidata.googleusercontent.com/caldav/v2/" + userName;
        } else if (!StringUtils.isEmpty(serverUrl)) {
            if (serverUrl.contains("mail.me.com")) {
                return "https://p01-caldav.icloud.com";
            } else if (serverUrl.contains("aol.com")) {
                return "https://caldav.aol.com";
            }
            serverUrl.contains("yahoo.com");
        }
        return null;
    }

    /**
     * Double-checked creation under mapLock: the outer null test skips locking once the map
     * exists, and the inner one stops two racing callers from each installing a new map and losing
     * the first one's entries. The other lazy map getters below follow the same pattern.
     */
    public final Map<String, Integer> getFilterIndexCache() {
        if (filterIndexCache == null) {
            synchronized (mapLock) {
                if (filterIndexCache == null) {
                    filterIndexCache = new ConcurrentHashMap<>();
                }
            }
        }
        return filterIndexCache;
    }

    public Map<String, Long> getLoadMoreDateMap() {
        if (loadMoreDateMap == null) {
            synchronized (mapLock) {
                if (loadMoreDateMap == null) {
                    loadMoreDateMap = new ConcurrentHashMap<>();
                }
            }
        }
        return loadMoreDateMap;
    }

    /**
     * Per-folder time in ms that advanceLoadMoreDate last reached, created lazily like
     * getFilterIndexCache.
     */
    public Map<String, Long> getLastCheckedTimes() {
        if (lastCheckedTimes == null) {
            synchronized (mapLock) {
                if (lastCheckedTimes == null) {
                    lastCheckedTimes = new ConcurrentHashMap<>();
                }
            }
        }
        return lastCheckedTimes;
    }

    /**
     * Per-folder number of results asked for so far under the SEARCH filter, stepped by
     * advanceLoadMoreDate.
     */
    public Map<String, Long> getSearchLoadMoreMap() {
        if (searchLoadMoreMap == null) {
            synchronized (mapLock) {
                if (searchLoadMoreMap == null) {
                    searchLoadMoreMap = new ConcurrentHashMap<>();
                }
            }
        }
        return searchLoadMoreMap;
    }

    public Map<String, Boolean> getUnreadCountMap() {
        if (unreadCountMap == null) {
            synchronized (mapLock) {
                if (unreadCountMap == null) {
                    unreadCountMap = new ConcurrentHashMap<>();
                }
            }
        }
        return unreadCountMap;
    }

    /**
     * Per-folder message count asked for by date-based load more; advanceLoadMoreDate adds
     * LocalStore.LOAD_MORE_STEP on each call.
     */
    public Map<String, Long> getLoadMoreCountMap() {
        if (loadMoreCountMap == null) {
            synchronized (mapLock) {
                if (loadMoreCountMap == null) {
                    loadMoreCountMap = new ConcurrentHashMap<>();
                }
            }
        }
        return loadMoreCountMap;
    }

    /**
     * Per-folder result count under the UNREAD filter, stepped by LocalStore.LOAD_MORE_FILTER_STEP
     * in advanceLoadMoreDate.
     */
    public Map<String, Long> getUnreadLoadMoreMap() {
        if (unreadLoadMoreMap == null) {
            synchronized (mapLock) {
                if (unreadLoadMoreMap == null) {
                    unreadLoadMoreMap = new ConcurrentHashMap<>();
                }
            }
        }
        return unreadLoadMoreMap;
    }

    /**
     * Per-folder result count under the FLAGGED filter, stepped the same way as the unread map.
     */
    public Map<String, Long> getFlaggedLoadMoreMap() {
        if (flaggedLoadMoreMap == null) {
            synchronized (mapLock) {
                if (flaggedLoadMoreMap == null) {
                    flaggedLoadMoreMap = new ConcurrentHashMap<>();
                }
            }
        }
        return flaggedLoadMoreMap;
    }

    public SortType getSortType() {
        return sortType;
    }

    /**
     * An empty or null name is never the trash folder, even when getTrashFolderName itself returns
     * an empty name.
     */
    public boolean isTrashFolder(String trashName) {
        return !StringUtils.isEmpty(trashName) && trashName.equals(getTrashFolderName());
    }

    public void setDefaultDeleteFolder(DeleteAction defaultDelete) {
        this.defaultDeleteFolder = defaultDelete;
    }

    public void setConversationListViewCache(ConversationListView cacheList) {
        this.conversationListViewCache = cacheList;
    }

    public AccountState getAccountState() {
        return accountState;
    }

    /**
     * False when there is no infra account, since getProtocol then returns null.
     */
    public boolean isPop3() {
        return getProtocol() == Protocol.POP3;
    }

    public void setDefaultIdentity(String defaultIdentity) {
        this.defaultIdentity = defaultIdentity;
    }

    public void setShouldSendNotifSettingOnUpdate(boolean shouldSend) {
        this.shouldSendNotifSettingOnUpdate = shouldSend;
    }

    /**
     * True only if the mode before the last change was PUSH or PUSH_WITHOUT_DOWNLOAD and cloud
     * push was on before the last setCloudPushEnabled call.
     */
    public boolean wasCloudPushActive() {
        return (getPrevFetchMode() == FetchMode.PUSH || getPrevFetchMode() == FetchMode.PUSH_WITHOUT_DOWNLOAD) && isPrevCloudPushEnabled();
    }

    /**
     * Stores the policy and passes it to the infra layer under the infra account's id;
     * getInfraAccount() must not return null here.
     */
    public synchronized void setDeletePolicy(int deletePolicy) {
        this.deletePolicy = deletePolicy;
        InfraBridge.modifyAccountRemovalPolicy(getInfraAccount().id, this.deletePolicy);
    }

    public synchronized void setShowPictures(PictureMode showPictures) {
        this.showPictures = showPictures;
    }

    /**
     * Returns the global status bar event if it is not a success, otherwise the account's own event.
     */
    public StatusBarEvent getStatusBarEvent() {
        StatusBarEvent event = statusBarEvent;
        return Blue.getStatusBarEvent() != StatusBarEvent.SUCCESS ? Blue.getStatusBarEvent() : event;
    }

    public boolean isPseudoPush() {
        return pseudoPush;
    }

    /**
     * Only -1 selects the default limit; any other value, including other negatives, is stored as
     * given.
     */
    public synchronized void setDisplayCount(int displayCount) {
        if (displayCount != -1) {
            this.displayCount = displayCount;
        } else {
            this.displayCount = Blue.DEFAULT_VISIBLE_LIMIT;
        }
    }

    public synchronized void setSignatureBeforeQuotedText(boolean signatureBeforeQuotedText) {
        this.signatureBeforeQuotedText = signatureBeforeQuotedText;
    }

    /**
     * Prefers a provider image cached in IconCache under "provider_image_<providerId>" when a
     * provider id above 0 is known. When no image comes back, or any exception occurs, it falls
     * back to the icon resource chosen for the domain and store type.
     */
    public Drawable getAccountIconDrawable(Resources resources) {
        int iconRes = ProviderIcons.getIconResId(getDomain(), getStoreType());
        Drawable drawable = null;
        try {
            Bitmap providerImage;
            if (providerSettingsCache != null && providerSettingsCache.providerId > 0L) {
                String key = "provider_image_" + String.valueOf(providerSettingsCache.providerId);
                MutableBoolean wasSet = new MutableBoolean(false);
                providerImage = IconCache.getInstance().getBitmap(key, AppContext.get().getResources(), wasSet);
            } else {
                providerImage = null;
            }
            if (providerImage != null) {
                drawable = new BitmapDrawable(AppContext.get().getResources(), providerImage);
            }
        } catch (Exception ignored) { }
        return drawable == null ? resources.getDrawable(iconRes) : drawable;
    }

    public boolean isPushWithoutDownload() {
        return pushWithoutDownload;
    }

    public void setEnableHighPriorityNotification(boolean enable) {
        enableHighPriorityNotification = enable;
    }

    public void setSignatureFont(String signatureFont) {
        this.signatureFont = signatureFont;
    }

    public FolderDisplayMode getFolderTargetMode() {
        return folderTargetMode;
    }

    public AccountRef getSuggestServerPush() {
        return suggestServerPush;
    }

    /**
     * day is 1-based from Sunday, as in java.util.Calendar's DAY_OF_WEEK, which matches
     * Weekday.ordinal() + 1; e.g. day 2 matches MONDAY, ordinal 1.
     */
    public boolean isQuietDay(int day) {
        for (Weekday weekday : quietDays) {
            if (weekday.ordinal() + 1 == day) {
                return true;
            }
        }
        return false;
    }

    public void setEnableNewMailNotifVisual(boolean enableVisual) {
        enableNewMailNotifVisual = enableVisual;
    }

    public void setSignatureFontSize(String signatureFontSize) {
        this.signatureFontSize = signatureFontSize;
    }

    /**
     * Builds the swipe actions for a folder: seven base actions, six more unless the message is a
     * draft, ARCHIVE where isArchivable allows it, and MOVE only when the mail controller syncs
     * this account. The list is rebuilt on every call.
     */
    public List<Blue.SwipeMenuAction> buildSwipeMenuActions(String folderName, boolean isDraft) {
        List<Blue.SwipeMenuAction> actions = new ArrayList<>();
        actions.add(Blue.SwipeMenuAction.READ);
        actions.add(Blue.SwipeMenuAction.DELETE);
        actions.add(Blue.SwipeMenuAction.CONFIGURE);
        actions.add(Blue.SwipeMenuAction.LATER_OPTIONS);
        actions.add(Blue.SwipeMenuAction.LATER_DEFAULT);
        actions.add(Blue.SwipeMenuAction.DONE);
        actions.add(Blue.SwipeMenuAction.SPAM);
        if (!isDraft) {
            actions.add(Blue.SwipeMenuAction.MORE);
            actions.add(Blue.SwipeMenuAction.REPLY);
            actions.add(Blue.SwipeMenuAction.REPLY_ALL);
            actions.add(Blue.SwipeMenuAction.FORWARD);
            actions.add(Blue.SwipeMenuAction.STAR);
            actions.add(Blue.SwipeMenuAction.QUICK_REPLY);
        }
        if (isArchivable(folderName))
            actions.add(Blue.SwipeMenuAction.ARCHIVE);
        if (MailController.getInstance(AppContext.get()).shouldSync(this)) {
            actions.add(Blue.SwipeMenuAction.MOVE);
        }
        return actions;
    }

    public String getSupportedCalendarRaw() {
        return supportedCalendarRaw;
    }

    public boolean isQuietTimeEndFetch() {
        return quietTimeEndFetch;
    }

    public void setEnableNewMailNotification(boolean enable) {
        enableNewMailNotification = enable;
    }

    public void setAccountState(AccountState accountState) {
        this.accountState = accountState;
    }

    @Override
    public boolean isExchangeAccount() {
        return isExchangeProtocol();
    }

    /**
     * Returns ordinal codes of the allowed swipe actions, built once per folder, draft and
     * scheduled combination and kept in swipeMenuCache. The cached set itself is returned, so a
     * caller that changes it changes later results, and the MOVE decision made at first build is
     * reused from then on.
     */
    public Set<Integer> getSwipeMenuActionCodes(String folderName, boolean isDraft, boolean isScheduled) {
        if (swipeMenuCache == null)
            swipeMenuCache = new ConcurrentHashMap<>();
        // A null folder name becomes "", so null and empty names share one cache entry.
        if (StringUtils.isEmpty(folderName)) {
            folderName = "";
        }
        // e.g. a non-draft, unscheduled inbox gives "INBOX;false;false". isScheduled only splits
        // the cache; it does not change which actions are added.
        String cacheKey = folderName + ";" + Boolean.toString(isDraft) + ";" + Boolean.toString(isScheduled);
        Set<Integer> actions = swipeMenuCache.get(cacheKey);
        if (actions == null) {
            actions = new HashSet<>();
            actions.add(Blue.SwipeMenuAction.READ.ordinal());
            actions.add(Blue.SwipeMenuAction.DELETE.ordinal());
            actions.add(Blue.SwipeMenuAction.CONFIGURE.ordinal());
            actions.add(Blue.SwipeMenuAction.MORE.ordinal());
            actions.add(Blue.SwipeMenuAction.LATER_OPTIONS.ordinal());
            actions.add(Blue.SwipeMenuAction.LATER_DEFAULT.ordinal());
            actions.add(Blue.SwipeMenuAction.DONE.ordinal());
            actions.add(Blue.SwipeMenuAction.SPAM.ordinal());
            if (!isDraft) {
                actions.add(Blue.SwipeMenuAction.REPLY.ordinal());
                actions.add(Blue.SwipeMenuAction.REPLY_ALL.ordinal());
                actions.add(Blue.SwipeMenuAction.FORWARD.ordinal());
                actions.add(Blue.SwipeMenuAction.STAR.ordinal());
                actions.add(Blue.SwipeMenuAction.QUICK_REPLY.ordinal());
            }
            if (isArchivable(folderName))
                actions.add(Blue.SwipeMenuAction.ARCHIVE.ordinal());
            if (MailController.getInstance(AppContext.get()).shouldSync(this)) {
                actions.add(Blue.SwipeMenuAction.MOVE.ordinal());
            }
            swipeMenuCache.put(cacheKey, actions);
        }
        return actions;
    }

    public boolean isGoToUnreadMessageSearch() {
        return goToUnreadMessageSearch;
    }

    /**
     * True when new-mail notification is on and the mode is neither NO_PUSH nor MANUAL, so POLL,
     * PUSH, CLIENT_FETCH_PUSH and PUSH_WITHOUT_DOWNLOAD all count.
     */
    public boolean isAutomaticFetch() {
        if (enableNewMailNotification) {
            FetchMode mode = fetchMode;
            if (mode != FetchMode.NO_PUSH && mode != FetchMode.MANUAL) {
                return true;
            }
        }
        return false;
    }

    public void setEnableSendMessageSound(boolean enable) {
        enableSendMessageSound = enable;
    }

    /**
     * A SUCCESS report does not replace a sending or sent state, whether it is shown now or hidden
     * under CHECKING_MAIL. E.g. current CHECKING_MAIL over previous SENDING_MAIL: SUCCESS restores
     * SENDING_MAIL and returns. Every other event goes through setStatusBarEventInternal.
     */
    public synchronized void setStatusBarEvent(StatusBarEvent event) {
        if (event == StatusBarEvent.SUCCESS) {
            StatusBarEvent current = statusBarEvent;
            if (current == StatusBarEvent.CHECKING_MAIL) {
                current = previousStatusBarEvent;
            }
            if (current == StatusBarEvent.SENDING_MAIL || current == StatusBarEvent.IMAIL_SENT || current == StatusBarEvent.MAIL_SENT) {
                if (statusBarEvent == StatusBarEvent.CHECKING_MAIL) {
                    restorePreviousStatusBarEvent();
                }
                return;
            }
        }
        setStatusBarEventInternal(event);
    }

    /**
     * Adds the sent folder to the superclass's special folders; a null name is never special.
     */
    @Override
    public boolean isSpecialFolder(String folderName) {
        return folderName != null && (super.isSpecialFolder(folderName) || folderName.equals(getSentFolderName()));
    }

    /**
     * Rebuilds the primary and secondary color styles, each in a plain and an active form, from
     * chipColor; setChipColor calls it so the styles follow color changes.
     */
    public synchronized void initConversationLists() {
        primaryActiveStyle = new AccountColorStyle(chipColor, true, AccountColorStyle.STYLE_PRIMARY);
        primaryStyle = new AccountColorStyle(chipColor, false, AccountColorStyle.STYLE_PRIMARY);
        secondaryActiveStyle = new AccountColorStyle(chipColor, true, AccountColorStyle.STYLE_SECONDARY);
        secondaryStyle = new AccountColorStyle(chipColor, false, AccountColorStyle.STYLE_SECONDARY);
        new AccountColorStyle(chipColor, true, AccountColorStyle.STYLE_TERTIARY);
    }

    public String getInfraProviderName() {
        return getInfraProvider().toString();
    }

    /**
     * Moves the account to AUTHENTICATION_ERROR when any problem has the error
     * "needs-oauth-reauth"; other errors leave the state alone, and nothing here sets it back to
     * VALID. infraAccount.problems must not be null; setInfraAccount calls this only for a
     * non-empty array.
     */
    public final void refreshProblems() {
        for (InfraAccount.Problem problem : infraAccount.problems) {
            switch (problem.error) {
                case "needs-oauth-reauth":
                    setAccountState(AccountState.AUTHENTICATION_ERROR);
                    break;
                default:
            }
        }
    }

    public boolean isReceiveAroundClock() {
        return receiveAroundClock;
    }

    public void setEnableSignatureFooter(boolean enable) {
        enableSignatureFooter = enable;
    }

    public void setSuggestServerPush(AccountRef suggestServerPush) {
        this.suggestServerPush = suggestServerPush;
    }

    /**
     * Layers the account icon over the picker background tinted with the chip color.
     */
    public Drawable getLayeredPickerDrawable(Resources resources) {
        LayerDrawable result;
        if (pickerDrawable == null) {
            Drawable avatar = getAccountIconDrawable(resources);
            Drawable dot = resources.getDrawable(R.drawable.picker_bg);
            // mutate() gives this drawable its own state, so the SRC_ATOP tint does not spread to
            // other drawables loaded from the same resource.
            dot.mutate().setColorFilter(getChipColor(), PorterDuff.Mode.SRC_ATOP);
            result = new LayerDrawable(new Drawable[] {dot, avatar});
        } else {
            result = null;
        }
        return result;
    }

    public boolean hasCalendars() {
        return hasCalendars;
    }

    public boolean isRemoteWipePending() {
        return remoteWipePending;
    }

    public void setEnableSmallNotification(boolean enable) {
        enableSmallNotification = enable;
    }

    public void setSuggestServerPushShown(boolean suggestServerPushShown) {
        this.suggestServerPushShown = suggestServerPushShown;
    }

    /**
     * Turns push off once the user has been inactive for Blue.getUserInactivePeriod() since
     * lastUpdateNewMessagesUser, and flags the device settings to be sent. E.g. last activity at
     * 1,000,000 ms with a 600,000 ms period switches off from 1,600,000 ms. With no recorded
     * activity (0) nothing changes; the result is isPushActive after the check.
     */
    public boolean checkUserInactive() {
        if (isPushActive && lastUpdateNewMessagesUser > 0L
                && System.currentTimeMillis() >= lastUpdateNewMessagesUser + Blue.getUserInactivePeriod()) {
            isPushActive = false;
            shouldSendDeviceSettings = true;
        }
        return isPushActive;
    }

    public long getInboundVersion() {
        return inboundVersion;
    }

    public boolean hasNewNonPeopleMsgs() {
        return hasNewNonPeopleMsgs;
    }

    public boolean isReplyAfterQuote() {
        return replyAfterQuote;
    }

    public void setEnableSnoozeNotification(boolean enable) {
        enableSnoozeNotification = enable;
    }

    public void setSupportedCalendarRaw(String supportedCalendarRaw) {
        this.supportedCalendarRaw = supportedCalendarRaw;
    }

    public void clearPickerDrawable() {
        this.pickerDrawable = null;
    }

    public InfraAccount getInfraAccount() {
        return infraAccount;
    }

    /**
     * True unless the spam folder name is the "-NONE-" placeholder, case ignored; a null spam
     * folder name also gives true.
     */
    public boolean hasNonNoneFolder() {
        return !"-NONE-".equalsIgnoreCase(getSpamFolderName());
    }

    public boolean isRetryUpdate() {
        return retryUpdate;
    }

    public void setFetchFrequencyMins(int fetchFrequencyMins) {
        this.fetchFrequencyMins = fetchFrequencyMins;
    }

    public void setUseHighImportance(boolean useHighImportance) {
        this.useHighImportance = useHighImportance;
    }

    /**
     * Empties the map in place, or gives a new one when it is null, so hasFolderFlag then answers
     * false for every folder.
     */
    public void clearFilterFlags() {
        Map<String, Boolean> flags = this.folderFlags;
        if (flags == null) {
            this.folderFlags = new HashMap<>();
        } else {
            flags.clear();
        }
    }

    public InfraFolder[] getInfraFolders() {
        return infraFolders;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public void setFetchMode(FetchMode fetchMode) {
        this.fetchMode = fetchMode;
    }

    public void setViewableMessages(FilterType viewableMessages) {
        this.viewableMessages = viewableMessages;
    }

    /**
     * After the superclass stores the domain, fills in provider setting ids from getDomain(),
     * which comes from the infra provider rather than the server domain. setDefaultsForProvider
     * changes nothing once a provider id is set.
     */
    @Override
    public void setServerDomain(String serverDomain) {
        super.setServerDomain(serverDomain);
        ProviderSettingsCache cache = this.providerSettingsCache;
        if (cache != null) {
            cache.setDefaultsForProvider();
        }
    }

    /**
     * Debounces writes of lastConversationListView: a pending write is removed and a new one
     * posted after delay ms on handlerThread, so a burst of calls leads to one file write. It does
     * nothing when saveHandler is null.
     */
    public final void scheduleConversationListSave(long delay) {
        Handler handler = this.saveHandler;
        if (handler != null) {
            handler.removeCallbacks(saveTask);

            // The task serializes lastConversationListView as it stands when the task runs, not
            // when it was scheduled; an IOException skips that write.
            Runnable task = saveTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        Codec.writeString(localKey + ".lastConvListView", JsBridge2.gson.toJson(MailAccount.this.lastConversationListView), Codec.DEFAULT_LOCATION);
                    } catch (IOException ignored) { }
                }
            };
            this.saveHandler.postDelayed(task, delay);
        }
    }

    public String getInfraAccountId() {
        return infraAccount == null ? null : infraAccount.id;
    }

    /**
     * Counts the call in instanceCount, starts this instance's HandlerThread the first time and
     * binds a new saveHandler to its looper; scheduleConversationListSave depends on this having
     * run.
     */
    public final void initHandlerThread(Context context) {
        instanceCount++;
        if (handlerThread == null) {
            handlerThread = new HandlerThread("HandlerThread");
            handlerThread.start();
        }

        saveHandler = new Handler(handlerThread.getLooper());

        if (StringUtils.isEmpty(getEmail())) {
        }
    }

    public boolean isSecretNotifications() {
        return secretNotifications;
    }

    /**
     * Caches a count under "path/NAME" using name(); e.g. ("INBOX", UNREAD, 12) stores
     * "INBOX/UNREAD" → 12. A null filter counts as ALL and an empty path is ignored.
     */
    public void recordFilterCount(String folderPath, FilterType filterType, int filterCount) {
        if (!StringUtils.isEmpty(folderPath)) {
            String key = folderPath + "/" + (filterType == null ? FilterType.ALL : filterType).name();
            getFilterIndexCache().put(key, filterCount);
        }
    }

    /**
     * False for POP3 accounts and for the OAuth provider isAolAccount tests; true for the rest.
     */
    public boolean canUseOnlineAccounts() {
        return !isPop3() && !isAolAccount();
    }

    /**
     * Deletes the account's stored keys in one commit: its uuid in accountUuids, the per-account
     * keys, identity keys, compression flags and provider cache keys. removed is set first, so
     * save and saveIntoEditor skip this account from then on.
     */
    public synchronized void removeFromPreferences(BluePreferences preferences) {
        removed = true;

        // An empty list splits into one empty string, which differs from localKey and is kept, so
        // the count check below leaves the list untouched.
        String[] uuids = preferences.getSharedPreferences().getString("accountUuids", "").split(",");
        List<String> remainingUuids = new ArrayList<>(uuids.length);
        for (String uuid : uuids) {
            if (!uuid.equals(localKey)) {
                remainingUuids.add(uuid);
            }
        }

        SharedPreferences.Editor editor = preferences.getSharedPreferences().edit();
        // Rewrites the list only when the uuid was found; e.g. "a,b,c" without "b" becomes "a,c".
        if (remainingUuids.size() < uuids.length) {
            editor.putString("accountUuids", StringUtils2.join(remainingUuids.toArray(), ','));
        }
        // Keys are removed by name, one at a time; a key the save code writes but that does not
        // appear here stays stored after the account is removed, so each new persisted key needs
        // its own remove line.
        editor.remove(localKey + ".infraId");
        editor.remove(localKey + ".infraAccount");
        editor.remove(localKey + ".infraFolders");
        editor.remove(localKey + ".storeUri");
        editor.remove(localKey + ".localStoreUri");
        editor.remove(localKey + ".transportUri");
        editor.remove(localKey + ".description");
        editor.remove(localKey + ".name");
        editor.remove(localKey + ".email");
        editor.remove(localKey + ".alwaysBcc");
        editor.remove(localKey + ".automaticCheckIntervalMinutes");
        editor.remove(localKey + ".pushPollOnConnect");
        editor.remove(localKey + ".idleRefreshMinutes");
        editor.remove(localKey + ".lastAutomaticCheckTime");
        editor.remove(localKey + ".latestOldMessageSeenTime");
        editor.remove(localKey + ".notifyNewMail");
        editor.remove(localKey + ".notifySelfNewMail");
        editor.remove(localKey + ".deletePolicy");
        editor.remove(localKey + ".draftsFolderName");
        editor.remove(localKey + ".sentFolderName");
        editor.remove(localKey + ".trashFolderName");
        editor.remove(localKey + ".archiveFolderName");
        editor.remove(localKey + ".spamFolderName");
        editor.remove(localKey + ".autoExpandFolderName");
        editor.remove(localKey + ".accountNumber");
        editor.remove(localKey + ".easId");
        editor.remove(localKey + ".isEasForceUnlimited");
        editor.remove(localKey + ".isEnableWifiDownload");
        editor.remove(localKey + ".vibrate");
        editor.remove(localKey + ".vibratePattern");
        editor.remove(localKey + ".vibrateTimes");
        editor.remove(localKey + ".ring");
        editor.remove(localKey + ".ringtone");
        editor.remove(localKey + ".lastFullSync");
        editor.remove(localKey + ".folderDisplayMode");
        editor.remove(localKey + ".folderSyncMode");
        editor.remove(localKey + ".folderPushMode");
        editor.remove(localKey + ".folderTargetMode");
        editor.remove(localKey + ".hideButtonsEnum");
        editor.remove(localKey + ".signatureBeforeQuotedText");
        editor.remove(localKey + ".expungePolicy");
        editor.remove(localKey + ".syncRemoteDeletions");
        editor.remove(localKey + ".maxPushFolders");
        editor.remove(localKey + ".searchableFolders");
        editor.remove(localKey + ".chipColor");
        editor.remove(localKey + ".led");
        editor.remove(localKey + ".ledColor");
        editor.remove(localKey + ".goToUnreadMessageSearch");
        editor.remove(localKey + ".notificationUnreadCount");
        editor.remove(localKey + ".subscribedFoldersOnly");
        editor.remove(localKey + ".maximumPolledMessageAge");
        editor.remove(localKey + ".maximumAutoDownloadMessageSize");
        editor.remove(localKey + ".messageFormatAuto");
        editor.remove(localKey + ".quoteStyle");
        editor.remove(localKey + ".quotePrefix");
        editor.remove(localKey + ".sortTypeEnum");
        editor.remove(localKey + ".sortAscending");
        editor.remove(localKey + ".showPicturesEnum");
        editor.remove(localKey + ".replyAfterQuote");
        editor.remove(localKey + ".stripSignature");
        editor.remove(localKey + ".cryptoApp");
        editor.remove(localKey + ".cryptoAutoSignature");
        editor.remove(localKey + ".cryptoAutoEncrypt");
        editor.remove(localKey + ".enabled");
        editor.remove(localKey + ".hideMoveButtonsEnum");
        editor.remove(localKey + ".markMessageAsReadOnView");
        editor.remove(localKey + ".alwaysShowCcBcc");
        editor.remove(localKey + ".lastNotificationRing");
        editor.remove(localKey + ".isAddedToAccountMngr");
        editor.remove(localKey + ".isAddedToBase");
        editor.remove(localKey + ".isPremiumInitialized");
        editor.remove(localKey + ".accountMngrKey");
        editor.remove(localKey + ".accountMngrCreationTries");
        editor.remove(localKey + ".isUsingGcmScheduledFetch");
        editor.remove(localKey + ".lastGcmScheduledFetch");
        editor.remove(localKey + ".lastAMScheduledFetch");
        editor.remove(localKey + ".isAMScheduledFetchRequiredFix");
        editor.remove(localKey + ".scheduleTool");
        editor.remove(localKey + ".isSupportImapIdle");
        editor.remove(localKey + ".isSupportClientFetchPush");
        editor.remove(localKey + ".isGmail");
        editor.remove(localKey + ".isGoogleAuth");
        editor.remove(localKey + ".isGoogleWebToken");
        editor.remove(localKey + ".googleAccountName");
        editor.remove(localKey + ".defaultRefreshToken");
        editor.remove(localKey + ".defaultTokenScope");
        editor.remove(localKey + ".googleAndroidRefreshToken");
        editor.remove(localKey + ".googleAndroidTokenScope");
        editor.remove(localKey + ".shouldCheckServerRefreshToken");
        editor.remove(localKey + ".tempServerRefreshToken");
        editor.remove(localKey + ".tempWebServerRefreshToken");
        editor.remove(localKey + ".oauthStateJson");
        editor.remove(localKey + ".serverResolvedJSON");
        editor.remove(localKey + ".accessTokenExpireTime");
        editor.remove(localKey + ".accessTokenExpirationLength");
        editor.remove(localKey + ".blueAccountId");
        editor.remove(localKey + ".domain");
        editor.remove(localKey + ".mOldBlueAccountId");
        editor.remove(localKey + ".fetchMode");
        editor.remove(localKey + ".prevFetchMode");
        editor.remove(localKey + ".isPushWithoutDownload");
        editor.remove(localKey + ".isPseudoPush");
        editor.remove(localKey + ".isPushActive");
        editor.remove(localKey + ".lastUpdateNewMessages");
        editor.remove(localKey + ".lastUpdateNewMessagesUser");
        editor.remove(localKey + ".pseudoPushLevel");
        editor.remove(localKey + ".lastPseudoChangeTime");
        editor.remove(localKey + ".missingPushCount");
        editor.remove(localKey + ".fetchFrequencyMins");
        editor.remove(localKey + ".isFetchModeChangedManually");
        editor.remove(localKey + ".isLastScheduledFetchFailed");
        editor.remove(localKey + ".enableNewMailNotification");
        editor.remove(localKey + ".enableSmallNotification");
        editor.remove(localKey + ".enableSnoozeNotification");
        editor.remove(localKey + ".enableHighPriorityNotification");
        editor.remove(localKey + ".enableNewMailSound");
        editor.remove(localKey + ".enableNewMailVibrate");
        editor.remove(localKey + ".enableSendMessageSound");
        editor.remove(localKey + ".defaultDeleteFolder");
        editor.remove(localKey + ".blueSignature");
        editor.remove(localKey + ".blueAvatarLink");
        editor.remove(localKey + ".enableSignatureFooter");
        editor.remove(localKey + ".receiveAroundClock");
        editor.remove(localKey + ".receiveFrom");
        editor.remove(localKey + ".receiveTo");
        editor.remove(localKey + ".quietTimeFrom");
        editor.remove(localKey + ".quietTimeTo");
        editor.remove(localKey + ".quietTimeEndFetch");
        editor.remove(localKey + ".playNewMailSound");
        editor.remove(localKey + ".playSendMessageSound");
        editor.remove(localKey + ".calendarSyncUri");
        editor.remove(localKey + ".calIdPrincipal");
        editor.remove(localKey + ".isCalUpgradePendingSync");
        editor.remove(localKey + ".isSyncCalSuccess");
        editor.remove(localKey + ".calendarSyncUserName");
        editor.remove(localKey + ".calendarSyncPassword");
        editor.remove(localKey + ".allowGALAutoComplete");
        editor.remove(localKey + ".useHighImportance");
        editor.remove(localKey + ".messageReadReceipt");
        editor.remove(localKey + ".dontAppendSentMessages");
        editor.remove(localKey + ".quietDays");
        editor.remove(localKey + ".isSkipFolderMappingError");
        editor.remove(localKey + ".isFolderMappingErrorShown");
        editor.remove(localKey + ".lastNonPeopleEmailTime");
        editor.remove(localKey + ".hasNewNonPeopleMSgs");
        editor.remove(localKey + ".lastVisitedAccountTime");
        editor.remove(localKey + ".newMsgsSinceLastVisit");
        editor.remove(localKey + ".numOfSuccessfulConnections");
        editor.remove(localKey + ".numOfFailedConnections");
        editor.remove(localKey + ".totalSuccessfulConnectionTime");
        editor.remove(localKey + ".storeRateLimit");
        editor.remove(localKey + ".numOfSuccessfulSyncs");
        editor.remove(localKey + ".numOfFailedSyncs");
        editor.remove(localKey + ".shouldSendDeviceSettings");
        editor.remove(localKey + ".lastIdleStop");
        editor.remove(localKey + ".viewableMessages");
        editor.remove(localKey + ".state");
        editor.remove(localKey + ".latestEmailNotificationChannelId");
        editor.remove(localKey + ".latestSilentNotificationChannelId");
        editor.remove(localKey + ".laterDefault");
        editor.remove(localKey + ".lastUpdated");
        editor.remove(localKey + ".retryRegistration");
        editor.remove(localKey + ".registerByForce");
        editor.remove(localKey + ".retryUpdate");
        editor.remove(localKey + ".retryAuthUpdate");
        editor.remove(localKey + ".retryAuthCode");
        editor.remove(localKey + ".statusBarEvent");
        editor.remove(localKey + ".lastSuccessfulSync");
        editor.remove(localKey + ".lastSyncError");
        editor.remove(localKey + ".lastProtocolMessage");
        editor.remove(localKey + ".lastScheduledDeletion");
        editor.remove(localKey + ".notificationFilter");
        editor.remove(localKey + ".notificationMode");
        editor.remove(localKey + ".notificationPressureStartTime");
        editor.remove(localKey + ".lastNotificationsArrivalTimes");
        editor.remove(localKey + ".isSecretNotifications");
        editor.remove(localKey + ".syncSettingsVersion");
        editor.remove(localKey + ".pushConnectorId");
        editor.remove(localKey + ".pseudoPushLog");
        editor.remove(localKey + ".canCompleteGapMsgs");
        editor.remove(localKey + ".lastClientPushLogSent");
        editor.remove(localKey + ".totalUidsClientPushReceived");
        editor.remove(localKey + ".isCalendarActiveWithinUri");
        editor.remove(localKey + ".isRemoteWipePending");
        editor.remove(localKey + ".office365ClientId");
        editor.remove(localKey + ".office365RedirectUri");
        editor.remove(localKey + ".shouldRemapFolders");

        // One compression flag per entry of COMPRESSION_TYPES, matching the keys
        // writeFieldsToEditor puts.
        for (String type : AbstractAccount.COMPRESSION_TYPES) {
            editor.remove(localKey + ".useCompression." + type);
        }

        // Reads the still-stored identity keys from the preferences to find which indexes exist,
        // before the commit below.
        removeIdentityKeys(preferences.getSharedPreferences(), editor);
        if (providerSettingsCache != null) {
            providerSettingsCache.removePrefs(editor);
        }
        // commit() writes synchronously, so the steps below run after the keys are gone.
        editor.commit();
        String email = getEmail();
        // Reports the deleted address to the preferences and re-applies the filter rules for it,
        // then clears the recipient cache for this uuid on the AsyncTask pool.
        BluePreferences.get().onAccountDeleted(email);
        FilterRuleRegistry.applyRules(email);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> RecipientLoader.clearCache(AppContext.get(), getUuid()));
    }

    /**
     * Appends rtmDomain to the address through UiUtils.appendDomain, with a fixed fallback domain
     * string when rtmDomain is unset.
     */
    public String getAddressWithDomain() {
        String email = getEmail();
        String domainName = rtmDomain;
        return UiUtils.appendDomain(email, domainName == null ? "a.1om" : domainName, false);
    }

    public boolean isAddedFromSync() {
        return addedFromSync;
    }

    /**
     * True only for PUSH or PUSH_WITHOUT_DOWNLOAD while cloud push is enabled and not blocked;
     * CLIENT_FETCH_PUSH does not count.
     */
    public boolean needsPushMode() {
        return (getFetchMode() == FetchMode.PUSH || getFetchMode() == FetchMode.PUSH_WITHOUT_DOWNLOAD) && isCloudPushEnabled();
    }

    public void setHasCalendars(boolean hasCalendars) {
        this.hasCalendars = hasCalendars;
    }

    /**
     * Lower-cases with Locale.US, so the result does not depend on the device locale, then asks
     * the preferences to refresh this account. getEmail returns the infra account's address
     * whenever infraAccount is set, so the value stored here shows only while it is null.
     */
    @Override
    public void setEmail(String email) {
        super.setEmail(!StringUtils.isEmpty(email) ? email.toLowerCase(Locale.US) : email);
        BluePreferences.getInstance(null).refreshAccount(this);
    }

    /**
     * Removes indexed identity keys from index 0 upward until the first index with no ".email.N"
     * key. E.g. with email.0 and email.1 stored, both sets are removed, index 2 is found empty and
     * the loop stops; a gap in the numbering ends the sweep.
     */
    public final synchronized void removeIdentityKeys(SharedPreferences prefs, SharedPreferences.Editor editor) {
        int ident = 0;
        boolean found;
        do {
            if (prefs.getString(localKey + ".email." + ident, null) != null) {
                editor.remove(localKey + ".name." + ident);
                editor.remove(localKey + ".email." + ident);
                editor.remove(localKey + ".signatureUse." + ident);
                editor.remove(localKey + ".signature." + ident);
                editor.remove(localKey + ".description." + ident);
                editor.remove(localKey + ".replyTo." + ident);
                found = true;
            } else {
                found = false;
            }
            ident++;
        } while (found);
    }

    public long getLastNotificationRing() {
        return lastNotificationRing;
    }

    public boolean isGalAutoCompleteAllowed() {
        return allowGalAutoComplete;
    }

    public boolean shouldSendDeviceSettings() {
        return shouldSendDeviceSettings;
    }

    public void setHasNewNonPeopleMsgs(boolean hasNewNonPeopleMsgs) {
        this.hasNewNonPeopleMsgs = hasNewNonPeopleMsgs;
    }

    /**
     * Advances load more for one folder. For UNREAD, FLAGGED and SEARCH it steps a per-filter
     * counter and returns that count. For every other filter it moves the folder's checked date
     * back through Blue.getLoadMoreDate, adds LOAD_MORE_STEP to the folder's count and returns the
     * new date in ms.
     */
    public long advanceLoadMoreDate(String folderPath, FilterType filterType) {
        Long count = 0L;

        // The switch below covers exactly the three types this condition lets through.
        if (filterType != null && (filterType == FilterType.UNREAD || filterType == FilterType.FLAGGED || filterType == FilterType.SEARCH)) {
            Map<String, Long> filterCountMap = null;
            switch (filterType) {
                case UNREAD:
                    filterCountMap = getUnreadLoadMoreMap();
                    break;
                case FLAGGED:
                    filterCountMap = getFlaggedLoadMoreMap();
                    break;
                case SEARCH:
                    filterCountMap = getSearchLoadMoreMap();
                    break;
                default:
                    break;
            }

            if (filterCountMap != null) {
                Long previous = filterCountMap.get(folderPath);
                // First call: no previous value, so the count is LOAD_MORE_FILTER_STEP; each later
                // call adds one more step, e.g. a step of 25 gives 25, 50, 75.
                count = previous != null ? Long.valueOf(previous.longValue() + LocalStore.LOAD_MORE_FILTER_STEP) : Long.valueOf(LocalStore.LOAD_MORE_FILTER_STEP);
                filterCountMap.put(folderPath, count);
            }
            return count;
        }

        // Starts from the folder's last checked time, or from now when the folder has none.
        Long lastSync = getLastCheckedTimes().get(folderPath);
        Calendar c = Calendar.getInstance();
        if (lastSync != null) {
            c.setTimeInMillis(lastSync);
        }
        // Blue.getLoadMoreDate computes the next earlier date from the current one; the result
        // becomes the folder's checked time for the next call.
        c.setTime(Blue.getLoadMoreDate(c.getTimeInMillis(), this, folderPath));
        getLastCheckedTimes().put(folderPath, c.getTimeInMillis());

        Long previousCount = getLoadMoreCountMap().get(folderPath);
        // With no previous count, the 0 from count is used, so the first call stores
        // LOAD_MORE_STEP.
        Long newCount = (previousCount != null ? previousCount : count) + LocalStore.LOAD_MORE_STEP;
        getLoadMoreCountMap().put(folderPath, newCount);
        return c.getTimeInMillis();
    }

    /**
     * Adds "folder is not folderName" to the search; the "-NONE-" placeholder adds nothing.
     */
    public final void excludeFolderFromSearch(LocalSearch search, String folderName) {
        if (!"-NONE-".equals(folderName)) {
            search.and(SearchSpecification.SearchField.FOLDER, folderName, SearchSpecification.Operator.NOT_EQUALS);
        }
    }

    public Provider.ProtocolMessage getLastProtocolMessage() {
        return lastProtocolMessage;
    }

    public boolean isAlwaysShowBccInCompose() {
        return alwaysShowBccInCompose;
    }

    public boolean isSignatureBeforeQuotedText() {
        return signatureBeforeQuotedText;
    }

    /**
     * Stores the infra account, re-derives the account state from its problems when it reports
     * any, marks it dirty for the next save and takes its name as the account name. The last step
     * reads account.name, so the account passed in must not be null.
     */
    public void setInfraAccount(InfraAccount account) {
        this.infraAccount = account;
        if (account != null) {
            InfraAccount.Problem[] problems = account.problems;
            if (problems != null && problems.length > 0) {
                refreshProblems();
            }
        }
        infraAccountDirty = true;
        super.setName(account.name);
    }

    public boolean isUseHighImportance() {
        return useHighImportance;
    }

    /**
     * Excludes the trash, drafts, spam, outbox, sent and system folders from the search, then ORs
     * in a condition that matches the inbox folder name.
     */
    public void applyExcludedFolders(LocalSearch search) {
        excludeFolderFromSearch(search, getTrashFolderName());
        excludeFolderFromSearch(search, getDraftsFolderName());
        excludeFolderFromSearch(search, getSpamFolderName());
        excludeFolderFromSearch(search, getOutboxFolderName());
        excludeFolderFromSearch(search, getSentFolderName());
        excludeFolderFromSearch(search, getSystemFolderName());
        search.or(new SearchSpecification.SearchCondition(SearchSpecification.SearchField.FOLDER, SearchSpecification.Operator.EQUALS, getInboxFolderName()));
    }

    public long getLastScheduledDeletion() {
        return lastScheduledDeletion;
    }

    public boolean isAlwaysShowCcBcc() {
        return alwaysShowCcBcc;
    }

    public boolean isSkipFolderMappingError() {
        return skipFolderMappingError;
    }

    /**
     * Keeps a trimmed copy of the view as lastConversationListView and schedules its write.
     * view.tocMeta must be set, and ids and items must hold at least visibleCount entries.
     */
    public void cacheConversationListView(ConversationListView view) {
        // Only the first 30 entries are cached.
        final int COUNT = 30;
        ConversationListView cached = new ConversationListView();
        cached.clusterInfoNew = view.clusterInfoNew;
        cached.clusterState = view.clusterState;
        cached.filter = view.filter;
        cached.folderId = view.folderId;
        cached.uiContextId = view.uiContextId;
        cached.isCached = view.isCached;
        // e.g. visibleCount 50 keeps 30 entries, and visibleCount 12 keeps all 12.
        int size = Math.min(view.tocMeta.visibleCount, COUNT);
        cached.tocMeta = new ConversationListView.TocMeta();
        cached.tocMeta.visibleCount = size;
        cached.tocMeta.syncState = view.tocMeta.syncState;
        cached.tocMeta.hiddenTasks = view.tocMeta.hiddenTasks;
        cached.tocMeta.isRecentlySynced = view.tocMeta.isRecentlySynced;
        cached.tocMeta.lastSuccessfulSyncAt = view.tocMeta.lastSuccessfulSyncAt;
        cached.tocMeta.localOnly = view.tocMeta.localOnly;
        // Cleared in the copy, so a view restored from this cache never claims that nothing more
        // is left to sync.
        cached.tocMeta.noMoreToSync = false;
        cached.ids = new String[size];
        cached.items = new Conversation[size];
        for (int i = 0; i < size; i++) {
            cached.ids[i] = view.ids[i];
            cached.items[i] = view.items[i];
        }
        lastConversationListView = cached;
        // 750 ms of debounce, so rapid view updates end in one file write.
        scheduleConversationListSave(750L);
    }

    /**
     * Records the old event as previous only when the event changes, so repeating one event keeps
     * the earlier state available to restorePreviousStatusBarEvent.
     */
    public synchronized void setStatusBarEventInternal(StatusBarEvent event) {
        if (event != statusBarEvent) {
            previousStatusBarEvent = statusBarEvent;
        }
        statusBarEvent = event;
        // A success clears the last protocol message, so PROTOCOL_MESSAGE detail text cannot show
        // a stale message later.
        if (event == StatusBarEvent.SUCCESS) {
            lastProtocolMessage = null;
        }
    }

    public String getPushConnectorId() {
        return pushConnectorId;
    }

    /**
     * Requires an OAuth account; the provider alone is not enough.
     */
    public boolean isAolAccount() {
        return isOauthAccount() && infraAccount.provider == InfraAccount.Provider.aol;
    }

    /**
     * A sort type without an entry gets its default direction from SortType.isAscending, stored on
     * first use.
     */
    public boolean isSortAscending(SortType type) {
        if (sortAscendingMap.get(type) == null) {
            sortAscendingMap.put(type, type.isAscending());
        }
        return sortAscendingMap.get(type).booleanValue();
    }

    /**
     * Stores the folders, marks them dirty and saves the whole account on the AsyncTask pool; save
     * skips the write once the account is removed.
     */
    public void setInfraFolders(InfraFolder[] infraFolders) {
        this.infraFolders = infraFolders;
        infraFoldersDirty = true;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                BluePreferences preferences = BluePreferences.getInstance(AppContext.get());
                MailAccount.this.save(preferences);
            }
        });
    }

    /**
     * Chooses among four styles by active and secondary; e.g. active and not secondary gives
     * primaryActiveStyle.
     */
    public AccountColorStyle getColorStyle(boolean active, boolean selected, boolean pressed, boolean focused, boolean secondary) {
        return active ? secondary ? secondaryActiveStyle : primaryActiveStyle : secondary ? secondaryStyle : primaryStyle;
    }

    public long getLastSuccessfulSync() {
        return lastSuccessfulSync;
    }

    /**
     * A non-empty folder other than trash, archive, spam and drafts can be archived; the inbox and
     * sent folders qualify.
     */
    public boolean isArchivable(String folderName) {
        return !StringUtils.isEmpty(folderName) && !folderName.equals(getTrashFolderName()) && !folderName.equals(getArchiveFolderName())
                && !folderName.equals(getSpamFolderName()) && !folderName.equals(getDraftsFolderName());
    }

    /**
     * A non-empty folder other than trash, spam, drafts, outbox and the system folder can be moved
     * from.
     */
    public boolean isMoveable(String folderName) {
        return !StringUtils.isEmpty(folderName) && !folderName.equals(getTrashFolderName()) && !folderName.equals(getSpamFolderName())
                && !folderName.equals(getDraftsFolderName()) && !folderName.equals(getOutboxFolderName()) && !folderName.equals(getSystemFolderName());
    }

    /**
     * Pushes the setting to the infra layer only when it changes, then stores it in every case.
     */
    public void setDontAppendSentMessages(boolean dontAppendSentMessages) {
        if (this.dontAppendSentMessages != dontAppendSentMessages) {
            InfraBridge.setDontAppendSentMessages(getInfraAccountId(), dontAppendSentMessages);
        }
        this.dontAppendSentMessages = dontAppendSentMessages;
    }

    public String getAccountMngrKey() {
        return accountMngrKey;
    }

    public String getLastSyncError() {
        return lastSyncError;
    }

    /**
     * False when there is no infra account.
     */
    public boolean isUnifiedAccount() {
        return infraAccount != null && infraAccount.provider == InfraAccount.Provider.unified;
    }

    public void setEasForceUnlimited(boolean easForceUnlimited) {
        this.easForceUnlimited = easForceUnlimited;
    }

    /**
     * Exchange accounts (ActiveSync or EWS) go through applyInboxFolderName; the others use the
     * superclass setter.
     */
    @Override
    public void setInboxFolderName(String folderName) {
        if (isExchangeAccount()) {
            applyInboxFolderName(folderName);
        } else {
            super.setInboxFolderName(folderName);
        }
    }

    public int getAccountNumber() {
        return accountNumber;
    }

    public int getEmailNotificationChannelId() {
        return emailNotificationChannelId;
    }

    public boolean isCalendarActiveWithinUri() {
        return calendarActiveWithinUri;
    }

    public boolean isYahooAccount() {
        return isOauthAccount() && infraAccount.provider == InfraAccount.Provider.yahoo;
    }

    public void setWifiDownloadEnabled(boolean wifiDownload) {
        wifiDownloadEnabled = wifiDownload;
    }

    public String getAlwaysBcc() {
        return alwaysBcc;
    }

    public int getSilentNotificationChannelId() {
        return silentNotificationChannelId;
    }

    /**
     * The user's setting counts only while UiUtils.isCloudPushBlocked() is false;
     * isCloudPushConfigured reads the raw setting.
     */
    public boolean isCloudPushEnabled() {
        return cloudPushEnabled && !UiUtils.isCloudPushBlocked();
    }

    public void setFolderMappingErrorShown(boolean folderMappingErrorShown) {
        this.folderMappingErrorShown = folderMappingErrorShown;
    }

    /**
     * Splits the color into ARGB channel fractions and packs them back; e.g. a channel of 128
     * gives 128 / 255 ≈ 0.502, and 0.502 × 255 + 0.5 truncates back to 128.
     */
    public final int normalizeColor(int color) {
        return packArgb((color >> 24 & 0xff) / 255.0F, (color >> 16 & 0xff) / 255.0F, (color >> 8 & 0xff) / 255.0F,
                (color & 0xff) / 255.0F);
    }

    public String getLocalStorageProvider() {
        return localStorageProvider;
    }

    public boolean isCryptoAutoEncrypt() {
        return cryptoAutoEncrypt;
    }

    /**
     * Timestamps start in Blue when pseudo push turns on. When it turns off after more than 30
     * minutes (1000 × 60 × 30 = 1,800,000 ms), e.g. started at 0 and stopped at 2,000,000 ms, the
     * change is reported; repeating the current value does neither.
     */
    public void setPseudoPush(boolean active) {
        if (pseudoPush != active) {
            if (active) {
                Blue.setLastPseudoPushStarted(System.currentTimeMillis());
            } else {
                long lastStarted = Blue.getLastPseudoPushStarted();
                long now = System.currentTimeMillis();
                if (now - lastStarted > 1000L * 60 * 30) {
                    AnalyticsLogger.reportPseudoPushChanged(lastStarted, now);
                }
            }
        }
        pseudoPush = active;
    }

    /**
     * A positive FetchSettings.intervalOverride wins for every mode. Otherwise PUSH and NO_PUSH
     * give 60, CLIENT_FETCH_PUSH 3 and POLL fetchFrequencyMins; MANUAL and PUSH_WITHOUT_DOWNLOAD
     * give -1.
     */
    public synchronized int getFetchInterval() {
        int interval = -1;
        if (FetchSettings.intervalOverride > 0) {
            return FetchSettings.intervalOverride;
        }
        switch (fetchMode) {
            case PUSH:
            case NO_PUSH:
                interval = 60;
                break;
            case CLIENT_FETCH_PUSH:
                interval = 3;
                break;
            case POLL:
                interval = fetchFrequencyMins;
                break;
            default:
                break;
        }
        return interval;
    }

    /**
     * Creates the store on first call and reuses it; a failure propagates and leaves the field
     * null, so the next call tries again.
     */
    public LocalStore getRemoteStore() throws MessagingException {
        if (remoteStore == null) {
            remoteStore = (LocalStore) Store.createStore(this);
        }
        return remoteStore;
    }

    public boolean isTrashOrSpamFolder(String folderPath) {
        return !StringUtils.isEmpty(folderPath) && (folderPath.equals(getTrashFolderName()) || folderPath.equals(getSpamFolderName()));
    }

    /**
     * FIRST_CLASS keeps first-class folders, FIRST_AND_SECOND_CLASS first- or second-class ones
     * and NOT_SECOND_CLASS all but second-class ones; NONE and ALL add no condition.
     */
    public void applyDisplayClassFilter(LocalSearch search) {
        FolderDisplayMode displayMode = getFolderDisplayMode();
        switch (displayMode) {
            case FIRST_CLASS:
                search.and(SearchSpecification.SearchField.DISPLAY_CLASS, LocalStore.FolderClass.FIRST_CLASS.name(), SearchSpecification.Operator.EQUALS);
                break;
            case FIRST_AND_SECOND_CLASS: {
                search.and(SearchSpecification.SearchField.DISPLAY_CLASS, LocalStore.FolderClass.FIRST_CLASS.name(), SearchSpecification.Operator.EQUALS);
                SearchSpecification.SearchCondition condition = new SearchSpecification.SearchCondition(SearchSpecification.SearchField.DISPLAY_CLASS,
                        SearchSpecification.Operator.EQUALS, LocalStore.FolderClass.SECOND_CLASS.name());
                // The second-class alternative is attached to the right child of the condition
                // tree when one exists, otherwise ORed onto the search.
                ConditionsTreeNode node = search.getConditions().right;
                if (node != null) {
                    node.or(condition);
                    break;
                }
                search.or(condition);
                break;
            }
            case NOT_SECOND_CLASS:
                search.and(SearchSpecification.SearchField.DISPLAY_CLASS, LocalStore.FolderClass.SECOND_CLASS.name(),
                        SearchSpecification.Operator.NOT_EQUALS);
                break;
            default:
                break;
        }
    }

    public void setPushWithoutDownload(boolean pushWithoutDownload) {
        this.pushWithoutDownload = pushWithoutDownload;
    }

    /**
     * 0 when there is no infra account or no wire representation.
     */
    public int getUserRegAccountId() {
        return infraAccount != null && infraAccount._wireRep != null ? infraAccount._wireRep.userRegAccount.id : 0;
    }

    /** The account's local message store. */
    public LocalStore getLocalStore() throws MessagingException {
        return com.belroria.blue.infra.InfraUtils.getLocalStore(this);
    }

    /**
     * Like getRemoteStore but swallows StoreException, returning null on failure and trying again
     * on the next call.
     */
    public LocalStore getRemoteStoreQuiet() {
        if (remoteStore == null) {
            try {
                remoteStore = (LocalStore) Store.createStore(this);
            } catch (StoreException ignored) { }
        }
        return remoteStore;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Reads the account's stored settings under localKey-prefixed keys, mostly falling back to the
     * defaults the new-account constructor uses. Order matters: infraAccount comes first because
     * isImap, isPop3, isAolAccount, isYahooAccount and getDomain depend on it, and chipColor
     * precedes the LED color and color styles that default to it.
     */
    public synchronized void loadFromPreferences(BluePreferences prefs) {
        SharedPreferences preferences = prefs.getSharedPreferences();
        infraId = preferences.getString(localKey + ".infraId", null);
        // Gson returns null for a null string, so with no stored JSON infraAccount and
        // infraFolders become null.
        infraAccount = JsBridge2.gson.fromJson(preferences.getString(localKey + ".infraAccount", null), InfraAccount.class);
        infraFolders = JsBridge2.gson.fromJson(preferences.getString(localKey + ".infraFolders", null), InfraFolder[].class);

        // load the cached conversation list
        try {
            // Reads the cached view from its Codec file; an IOException leaves it null, and a
            // loaded view is flagged isCached.
            lastConversationListView = JsBridge2.gson.fromJson(Codec.readString(localKey + ".lastConvListView", Codec.DEFAULT_LOCATION), ConversationListView.class);
            if (lastConversationListView != null)
                lastConversationListView.isCached = true;
        } catch (IOException ignored) { }

        // activeAccount is one global key written by saveActiveAccount; "0" is used when none is
        // stored.
        this.isActiveAccount = preferences.getString("activeAccount", "0").equals(localKey);
        this.setStoreUri(StringUtils2.decodeString(preferences.getString(localKey + ".storeUri", null)));
        this.localStorageProvider = preferences.getString(localKey + ".localStorageProvider",
                LocalStorageProviders.getInstance(prefs.getContext()).getDefaultProviderId());
        this.setTransportUri(StringUtils2.decodeString(preferences.getString(localKey + ".transportUri", null)));

        // Each folder name falls back to the current value; setInboxFolderName here is the
        // override, so exchange accounts go through applyInboxFolderName.
        this.setInboxFolderName(preferences.getString(localKey + ".inboxFolderName", getInboxFolderName()));
        this.setDraftsFolderName(preferences.getString(localKey + ".draftsFolderName", getDraftsFolderName()));
        this.setSentFolderName(preferences.getString(localKey + ".sentFolderName", getSentFolderName()));
        this.setTrashFolderName(preferences.getString(localKey + ".trashFolderName", getTrashFolderName()));
        this.setArchiveFolderName(preferences.getString(localKey + ".archiveFolderName", getArchiveFolderName()));
        this.setSpamFolderName(preferences.getString(localKey + ".spamFolderName", getSpamFolderName()));
        super.setSuccessfulOperations(preferences.getInt(localKey + ".successfulOperations", 0));
        super.setFailedOperations(preferences.getInt(localKey + ".failedOperations", 0));

        this.description = preferences.getString(localKey + ".description", null);
        this.domain = preferences.getString(localKey + ".domain", null);
        this.alwaysBcc = preferences.getString(localKey + ".alwaysBcc", this.alwaysBcc);
        this.pushPollOnConnect = preferences.getBoolean(localKey + ".pushPollOnConnect", true);
        this.displayCount = preferences.getInt(localKey + ".displayCount", Blue.DEFAULT_VISIBLE_LIMIT);

        // Only negative values are reset; 0 is kept as stored.
        if (this.displayCount < 0) {
            this.displayCount = Blue.DEFAULT_VISIBLE_LIMIT;
        }

        this.notifyNewMail = preferences.getBoolean(localKey + ".notifyNewMail", false);

        this.deletePolicy = preferences.getInt(localKey + ".deletePolicy", -1);
        // An unset policy resolves by protocol: IMAP gets 2, POP3 gets 0, and any other protocol
        // keeps -1.
        if (deletePolicy == -1) {
            if (isImap()) {
                deletePolicy = 2;
            } else if (isPop3()) {
                deletePolicy = 0;
            }
        }
        this.setExpungePolicy(preferences.getString(localKey + ".expungePolicy", "EXPUNGE_IMMEDIATELY"));
        this.syncRemoteDeletions = preferences.getBoolean(localKey + ".syncRemoteDeletions", true);

        this.goToUnreadMessageSearch = preferences.getBoolean(localKey + ".goToUnreadMessageSearch", false);
        this.notificationUnreadCount = preferences.getBoolean(localKey + ".notificationUnreadCount", true);
        this.hasCalendars = preferences.getBoolean(localKey + ".hasCalendars", true);
        this.subscribedFoldersOnly = preferences.getBoolean(localKey + ".subscribedFoldersOnly", false);

        this.messageFormat = MessageFormat2.valueOf(preferences.getString(localKey + ".messageFormat", DEFAULT_MESSAGE_FORMAT.name()));
        this.messageFormatAuto = preferences.getBoolean(localKey + ".messageFormatAuto", false);
        // Save stores AUTO as TEXT with messageFormatAuto true; this turns that pair back into
        // AUTO.
        if (messageFormatAuto && messageFormat == MessageFormat2.TEXT) {
            messageFormat = MessageFormat2.AUTO;
        }
        this.messageReadReceipt = preferences.getBoolean(localKey + ".messageReadReceipt", false);

        // The fallback matches the constructor: true for the two OAuth providers tested, false for
        // all others.
        if (!isAolAccount() && !isYahooAccount()) {
            this.dontAppendSentMessages = preferences.getBoolean(localKey + ".dontAppendSentMessages", false);
        } else {
            this.dontAppendSentMessages = preferences.getBoolean(localKey + ".dontAppendSentMessages", true);
        }

        this.quoteStyle = QuoteStyle.valueOf(preferences.getString(localKey + ".quoteStyle", DEFAULT_QUOTE_STYLE.name()));
        this.replyAfterQuote = preferences.getBoolean(localKey + ".replyAfterQuote", false);
        for (String type : AbstractAccount.COMPRESSION_TYPES) {
            // Each compression type defaults to true when no flag is stored.
            Boolean useCompression = preferences.getBoolean(localKey + ".useCompression." + type, true);
            compressionMap.put(type, useCompression);
        }
        this.setAutoExpandFolderName(preferences.getString(localKey + ".autoExpandFolderName", "INBOX"));

        this.accountNumber = preferences.getInt(localKey + ".accountNumber", 0);
        this.blueAccountId = preferences.getInt(localKey + ".blueAccountId", -1);
        this.easId = preferences.getLong(localKey + ".easId", 0L);
        this.isEasAccount = preferences.getBoolean(localKey + ".isEasAccount", false);
        this.oldDmUid = preferences.getString(localKey + ".oldDMUid", null);
        this.easForceUnlimited = preferences.getBoolean(localKey + ".isEasForceUnlimited", false);
        this.wifiDownloadEnabled = preferences.getBoolean(localKey + ".isEnableWifiDownload", false);
        this.addedFromSync = preferences.getBoolean(localKey + ".addedFromSync", false);
        // Without a stored color a random one is drawn on each load until a save writes it;
        // defaultChipColor then falls back to the loaded chipColor.
        this.chipColor = preferences.getInt(localKey + ".chipColor", randomChipColor());
        this.defaultChipColor = preferences.getInt(localKey + ".defaultChipColor", this.chipColor);

        // The stored sortTypeEnum is not read: sortType is set to SORT_ARRIVAL and only its
        // ascending flag comes from storage.
        this.sortType = SortType.SORT_ARRIVAL;
        this.sortAscendingMap.put(this.sortType, preferences.getBoolean(localKey + ".sortAscending", false));
        // An unknown stored name falls back to ALWAYS instead of throwing.
        try {
            this.showPictures = PictureMode.valueOf(preferences.getString(localKey + ".showPicturesEnum", PictureMode.ALWAYS.name()));
        } catch (Exception e) {
            this.showPictures = PictureMode.ALWAYS;
        }

        this.lastNotificationRing = preferences.getLong(localKey + ".lastNotificationRing", 0L);
        // The application context's package name when available, else the preferences' context; it
        // builds the default sound URIs below.
        String defaultPackage = (AppContext.get() != null) ? AppContext.get().getPackageName() : prefs.getContext().getPackageName();

        newMailNotifySettings.setVibrate(preferences.getBoolean(localKey + ".enableNewMailVibrate", false));
        newMailNotifySettings.setVibratePattern(preferences.getInt(localKey + ".vibratePattern", 0));
        newMailNotifySettings.setVibrateTimes(preferences.getInt(localKey + ".vibrateTimes", 1));
        newMailNotifySettings.setSoundEnabled(preferences.getBoolean(localKey + ".enableNewMailSound", Blue.isEnableNewMailSound()));
        newMailNotifySettings.setSoundUri(preferences.getString(localKey + ".playNewMailSound",
                "android.resource://" + defaultPackage + "/raw/new_mail"));
        newMailNotifySettings.setLedEnabled(preferences.getBoolean(localKey + ".led", true));
        newMailNotifySettings.setLedColor(preferences.getInt(localKey + ".ledColor", this.chipColor));

        emailNotificationChannelId = preferences.getInt(localKey + ".latestEmailNotificationChannelId", 1);
        silentNotificationChannelId = preferences.getInt(localKey + ".latestSilentNotificationChannelId", 4);

        try {
            this.folderDisplayMode = FolderDisplayMode.valueOf(preferences.getString(localKey + ".folderDisplayMode", FolderDisplayMode.NOT_SECOND_CLASS.name()));
        } catch (Exception e) {
            this.folderDisplayMode = FolderDisplayMode.NOT_SECOND_CLASS;
        }

        try {
            this.folderTargetMode = FolderDisplayMode.valueOf(preferences.getString(localKey + ".folderTargetMode", FolderDisplayMode.NOT_SECOND_CLASS.name()));
        } catch (Exception e) {
            this.folderTargetMode = FolderDisplayMode.NOT_SECOND_CLASS;
        }

        try {
            this.searchableFolders = SearchableFolders.valueOf(preferences.getString(localKey + ".searchableFolders", SearchableFolders.ALL.name()));
        } catch (Exception e) {
            this.searchableFolders = SearchableFolders.ALL;
        }

        this.signatureBeforeQuotedText = preferences.getBoolean(localKey + ".signatureBeforeQuotedText", false);
        this.setIdentities(readIdentities(preferences));
        this.cryptoApp = preferences.getString(localKey + ".cryptoApp", "apg");
        this.cryptoAutoSignature = preferences.getBoolean(localKey + ".cryptoAutoSignature", false);
        this.cryptoAutoEncrypt = preferences.getBoolean(localKey + ".cryptoAutoEncrypt", false);
        this.setAllowRemoteSearch(preferences.getBoolean(localKey + ".allowRemoteSearch", false));
        this.remoteSearchNumResults = preferences.getInt(localKey + ".remoteSearchNumResults", 25);
        this.rtmDomain = preferences.getString(localKey + ".rtmDomain", null);
        this.supportedCalendarRaw = preferences.getString(localKey + ".supportedCalendarRaw", "[]");
        this.isPremiumInitialized = preferences.getBoolean(localKey + ".isPremiumInitialized", false);
        this.accountMngrKey = preferences.getString(localKey + ".accountMngrKey", "");
        this.accountMngrCreationTries = preferences.getInt(localKey + ".accountMngrCreationTries", 0);
        this.calendarAccountStatus = preferences.getInt(localKey + ".calendarAccountStatus", 1);
        this.isAMScheduledFetchRequiredFix = preferences.getBoolean(localKey + ".isAMScheduledFetchRequiredFix", false);
        this.scheduleTool = SchedulerType.valueOf(preferences.getString(localKey + ".scheduleTool", SchedulerType.UNDEFIND.name()));
        this.markMessageAsReadOnView = preferences.getBoolean(localKey + ".markMessageAsReadOnView", true);
        this.alwaysShowCcBcc = preferences.getBoolean(localKey + ".alwaysShowCcBcc", false);

        this.setGmail(preferences.getBoolean(localKey + ".isGmail", false));
        isGoogleAuth = preferences.getBoolean(localKey + ".isGoogleAuth", false);
        isGoogleSignInWebToken = preferences.getBoolean(localKey + ".isGoogleSignInWebToken", false);
        defaultRefreshToken = preferences.getString(localKey + ".defaultRefreshToken", "");
        defaultTokenScope = preferences.getString(localKey + ".defaultTokenScope", "");
        googleAndroidTokenScope = preferences.getString(localKey + ".googleAndroidTokenScope", "");

        this.defaultIdentity = preferences.getString(localKey + ".defaultIdentity", null);

        // FetchMode, DeleteAction, AccountState, NotificationMode, MessageFormat2, QuoteStyle and
        // SchedulerType names are read with plain valueOf, so an unknown stored name throws
        // IllegalArgumentException out of the load, unlike the display modes wrapped in try above.
        this.fetchMode = FetchMode.valueOf(preferences.getString(localKey + ".fetchMode", FetchMode.POLL.name()));
        this.prevFetchMode = FetchMode.valueOf(preferences.getString(localKey + ".prevFetchMode", FetchMode.POLL.name()));
        this.pushWithoutDownload = preferences.getBoolean(localKey + ".isPushWithoutDownload", false);
        this.pseudoPush = preferences.getBoolean(localKey + ".isPseudoPush", false);
        this.isPushActive = preferences.getBoolean(localKey + ".isPushActive", true);
        this.lastUpdateNewMessagesUser = preferences.getLong(localKey + ".lastUpdateNewMessagesUser", 0L);
        this.fetchFrequencyMins = preferences.getInt(localKey + ".fetchFrequencyMins", Blue.getFetchFrequncyMins());
        this.lastScheduledFetchFailed = preferences.getBoolean(localKey + ".isLastScheduledFetchFailed", false);
        this.calendarActiveWithinUri = preferences.getBoolean(localKey + ".isCalendarActiveWithinUri", false);

        // e.g. a stored -1 with POLL becomes 15 minutes with MANUAL; other modes keep their mode
        // and only get the 15.
        if (this.fetchFrequencyMins < 0) {
            this.fetchFrequencyMins = 15;
            if (this.fetchMode == FetchMode.POLL) {
                this.fetchMode = FetchMode.MANUAL;
            }
        }
        this.enableNewMailNotification = preferences.getBoolean(localKey + ".enableNewMailNotification", true);
        this.enableNewMailNotifVisual = preferences.getBoolean(localKey + ".enableNewMailNotifVisual", true);
        this.enableSmallNotification = preferences.getBoolean(localKey + ".enableSmallNotification", Blue.isEnableSmallNotification());
        this.enableSnoozeNotification = preferences.getBoolean(localKey + ".enableSnoozeNotification", Blue.isEnableSnoozeNotifications());
        this.enableHighPriorityNotification = preferences.getBoolean(localKey + ".enableHighPriorityNotification", false);
        this.enableSendMessageSound = preferences.getBoolean(localKey + ".enableSendMessageSound", Blue.isEnableSendMessageSound());
        this.defaultDeleteFolder = DeleteAction.valueOf(preferences.getString(localKey + ".defaultDeleteFolder", DeleteAction.TRASH.name()));
        this.blueSignature = preferences.getString(localKey + ".blueSignature", Blue.getUserSignature());
        this.blueAvatarLink = preferences.getString(localKey + ".blueAvatarLink", null);
        this.enableSignatureFooter = preferences.getBoolean(localKey + ".enableSignatureFooter", Blue.isEnableSignatureFooter());
        this.signatureFont = preferences.getString(localKey + ".signatureFont", "");
        this.signatureFontSize = preferences.getString(localKey + ".signatureFontSize", "-1");
        this.receiveAroundClock = preferences.getBoolean(localKey + ".receiveAroundClock", true);
        this.quietTimeFrom = preferences.getString(localKey + ".quietTimeFrom", "23:00");
        this.quietTimeTo = preferences.getString(localKey + ".quietTimeTo", "07:00");
        this.quietTimeEndFetch = preferences.getBoolean(localKey + ".quietTimeEndFetch", false);
        this.sendMessageSoundUri = preferences.getString(localKey + ".playSendMessageSound",
            "android.resource://" + defaultPackage + "/raw/sent_mail");
        this.calendarSyncUri = preferences.getString(localKey + ".calendarSyncUri", null);
        this.isSyncCalSuccess = preferences.getBoolean(localKey + ".isSyncCalSuccess", false);
        this.calendarSyncUserName = preferences.getString(localKey + ".calendarSyncUserName", null);
        this.calendarSyncPassword = preferences.getString(localKey + ".calendarSyncPassword", null);
        this.allowGalAutoComplete = preferences.getBoolean(localKey + ".allowGALAutoComplete", true);
        this.quietDays = Weekday.parseDays(preferences.getString(localKey + ".quietDays", ""));
        this.useHighImportance = preferences.getBoolean(localKey + ".useHighImportance", false);
        this.lastNonPeopleEmailTime = preferences.getLong(localKey + ".lastNonPeopleEmailTime", 0L);
        this.hasNewNonPeopleMsgs = preferences.getBoolean(localKey + ".hasNewNonPeopleMSgs", false);
        this.viewableMessages = Blue.getDefaultFilter();
        this.isFaultyAccount = preferences.getBoolean(localKey + ".isFaultyAccount", false);
        this.storeRateLimit = preferences.getLong(localKey + ".storeRateLimit", -1L);
        this.shouldSendDeviceSettings = preferences.getBoolean(localKey + ".shouldSendDeviceSettings", false);

        AccountState state = AccountState.valueOf(preferences.getString(localKey + ".state", AccountState.VALID.name()));
        this.accountState = state;

        // Each error state prompts the reauth dialog during loading; SERVER_REGISTRATION_ERROR is
        // passed through as a flag.
        if (state == AccountState.AUTHENTICATION_ERROR
                || state == AccountState.PERMANENT_AUTH_ERROR || state == AccountState.SERVER_REGISTRATION_ERROR) {
            AccountReauthHelper.showReauthPushDialog(this, this.accountState == AccountState.SERVER_REGISTRATION_ERROR,
                    AppContext.get());
        }
        this.retryUpdate = preferences.getBoolean(localKey + ".retryUpdate", false);
        this.shouldSendNotifSettingOnUpdate = preferences.getBoolean(localKey + ".shouldSendNotifSettingOnUpdate", false);
        this.suggestServerPushShown = preferences.getBoolean(localKey + ".suggestServerPushShown", false);
        this.retryAuthCode = preferences.getString(localKey + ".retryAuthCode", null);
        // Without a stored flag, cloud push starts on exactly when the loaded fetch mode is a push
        // mode.
        this.cloudPushEnabled = preferences.getBoolean(localKey + ".isCloudPushEnabled", this.fetchMode.isPushMode());
        this.prevCloudPushEnabled = preferences.getBoolean(localKey + ".prevIsCloudPushEnabled", false);
        this.alwaysShowBccInCompose = preferences.getBoolean(localKey + ".alwaysShowBccInCompose", false);
        this.skipFolderMappingError = preferences.getBoolean(localKey + ".isSkipFolderMappingError", false);
        this.folderMappingErrorShown = preferences.getBoolean(localKey + ".isFolderMappingErrorShown", false);
        this.collectionId = preferences.getString(localKey + ".collectionId", null);
        this.hasProfile = preferences.getBoolean(localKey + ".has_profile", false);
        this.remoteWipePending = preferences.getBoolean(localKey + ".isRemoteWipePending", false);

        String suggestServerPushJson = preferences.getString(localKey + ".suggest_server_push", null);
        // Missing or malformed JSON throws and is ignored, leaving suggestServerPush as it was,
        // null for a freshly built instance.
        try {
            this.suggestServerPush = AccountRef.fromJson(new JSONObject(suggestServerPushJson));
        } catch (Exception ignored) { }

        // The account's filter defaults to the global notification filter, or ALL when none is
        // set.
        NotificationModeSettings.Filter globalFilter = Blue.getNotificationMode();
        NotificationModeSettings.Filter filter = globalFilter == null ? NotificationModeSettings.Filter.ALL : globalFilter;
        this.notificationFilter = NotificationModeSettings.Filter.fromCode(preferences.getInt(localKey + ".notificationFilter", filter.getCode()));
        this.notificationMode = NotificationMode.valueOf(preferences.getString(localKey + ".notificationMode", NotificationMode.NORMAL.name()));

        this.notificationArrivalTimes = new LinkedList<>();
        String arrivalTimes = preferences.getString(localKey + ".lastNotificationsArrivalTimes", "");
        this.secretNotifications = preferences.getBoolean(localKey + ".isSecretNotifications", false);

        // e.g. "1000,2000" queues 1000 and then 2000; an empty string leaves the queue empty.
        if (!StringUtils.isEmpty(arrivalTimes)) {
            String[] times = arrivalTimes.split(",");
            for (int i = 0; i < times.length; i++) {
                Long arrivalTime = Long.parseLong(times[i]);
                this.notificationArrivalTimes.add(arrivalTime);
            }
        }
        this.setLastSuccessfulSync(preferences.getLong(localKey + ".lastSuccessfulSync", 0L));
        String statusBarEventName = preferences.getString(localKey + ".statusBarEvent", null);
        // Replays the stored event through setStatusBarEvent, which also moves the prior value
        // into previousStatusBarEvent when it differs.
        this.setStatusBarEvent(TextUtils.isEmpty(statusBarEventName) ? StatusBarEvent.SUCCESS : StatusBarEvent.valueOf(statusBarEventName));

        // Only REAUTHENTICATE_ERR survives a reload; any other restored event is reset to SUCCESS.
        if (!statusBarEvent.isReauthenticate()) {
            statusBarEvent = StatusBarEvent.SUCCESS;
        }
        this.lastSyncError = preferences.getString(localKey + ".lastSyncError", "");

        // Stored by id, -1 for none; it is resolved against the provider's messages further down,
        // once the provider id is known.
        long protocolMessageId = preferences.getLong(localKey + ".lastProtocolMessage", -1L);

        lastScheduledDeletion = preferences.getLong(localKey + ".lastScheduledDeletion", 0L);

        this.syncSettingsVersion = preferences.getLong(localKey + ".syncSettingsVersion", 0L);
        this.inboundVersion = preferences.getLong(localKey + ".inboundVersion", 0L);

        String extraFolderData = preferences.getString(localKey + ".extraFoldersData", "");
        // A parse failure is reported through Blue.notifyException with a description and leaves
        // the extra folder data unset; loading goes on.
        try {
            setExtraFoldersData((Map<String, String>) new Gson().fromJson(extraFolderData, new TypeToken<Map<String, String>>() {
            }.getType()));
        } catch (Exception e) {
            Map<String, String> map = new HashMap<>();
            map.put("description", "Failed loading folders extra data");
            Blue.notifyException(e, map);
        }

        // Stored ids are read first; the defaults then touch only a provider id that is still -1.
        providerSettingsCache.readPrefs(preferences);
        providerSettingsCache.setDefaultsForProvider();

        // look up the stored protocol message of the provider
        if (providerSettingsCache.providerId > -1L && protocolMessageId > -1L) {
            // Scans the provider's protocol messages for the stored id and keeps the first match;
            // no provider, no messages or no match leaves it null.
            Provider provider = prefs.getProvider(providerSettingsCache.providerId);
            if (provider != null) {
                Provider.ProtocolMessage[] messages = provider.getProtocolMessages();
                if (messages != null) {
                    for (Provider.ProtocolMessage message : messages) {
                        if (message.id == protocolMessageId) {
                            lastProtocolMessage = message;
                            break;
                        }
                    }
                }
            }
        }

        // Runs after chipColor is loaded, so the color styles use the stored color.
        this.initConversationLists();

        // An account without a stored description shows its email address.
        if (description == null) {
            description = getEmail();
        }
    }

    public void setRemoteWipePending(boolean remoteWipe) {
        this.remoteWipePending = remoteWipe;
    }

    @Override
    public String getUuid() {
        return localKey;
    }

    /**
     * Keeps the superclass uuid and localKey equal; every key builder in this class reads
     * localKey.
     */
    @Override
    public void setUuid(String uuid) {
        super.setUuid(uuid);
        localKey = uuid;
    }

    public String getBlueSignature() {
        return blueSignature;
    }

    public MessageFormat2 getMessageFormat() {
        return messageFormat;
    }

    /**
     * True when the infra account has no description or its description is just the account's
     * email address.
     */
    public boolean hasDefaultDescription() {
        final String accountDescription = getInfraAccount() != null ? getInfraAccount().description : null;
        return StringUtils.isEmpty(accountDescription) || accountDescription.equals(getEmail());
    }

    /**
     * Reads identities from indexed keys such as ".email.0" and ".name.0" until the first index
     * with no email, so a gap ends the list; e.g. indexes 0 and 1 stored gives two identities.
     */
    public final synchronized List<Identity> readIdentities(SharedPreferences prefs) {
        final List<Identity> identities = new ArrayList<>();
        boolean found;
        int ident = 0;
        do {
            final String name = prefs.getString(localKey + ".name." + ident, null);
            final String email = prefs.getString(localKey + ".email." + ident, null);
            final boolean signatureUse = prefs.getBoolean(localKey + ".signatureUse." + ident, true);
            final String signature = prefs.getString(localKey + ".signature." + ident, null);
            final String identityDescription = prefs.getString(localKey + ".description." + ident, null);
            final String replyTo = prefs.getString(localKey + ".replyTo." + ident, null);
            if (email != null) {
                final Identity identity = new Identity();
                identity.setName(name);
                identity.setEmail(email);
                identity.setSignatureUse(signatureUse);
                identity.setSignature(signature);
                identity.setDescription(identityDescription);
                identity.setReplyTo(replyTo);
                identities.add(identity);
                found = true;
            } else {
                found = false;
            }
            ident++;
        } while (found);

        // With no indexed identity it builds one from the unindexed keys, so the list always has
        // at least one entry, whose email and name may be null.
        if (identities.isEmpty()) {
            // fall back to the single-identity keys
            final String name = prefs.getString(localKey + ".name", null);
            final String email = prefs.getString(localKey + ".email", null);
            final boolean signatureUse = prefs.getBoolean(localKey + ".signatureUse", true);
            final String signature = prefs.getString(localKey + ".signature", null);

            final Identity identity = new Identity();
            identity.setName(name);
            identity.setEmail(email);
            identity.setSignatureUse(signatureUse);
            identity.setSignature(signature);
            identity.setDescription(email);

            identities.add(identity);
        }
        return identities;
    }

    public void setSecretNotifications(boolean secretNotifications) {
        this.secretNotifications = secretNotifications;
    }

    /**
     * The infra account's address wins whenever infraAccount is set; the superclass value is used
     * only without it.
     */
    @Override
    public String getEmail() {
        return infraAccount == null ? super.getEmail() : infraAccount.emailAddress;
    }

    public synchronized int getCalendarAccountStatus() {
        return calendarAccountStatus;
    }

    public String getInfraAccountName() {
        return getInfraAccount() == null ? "" : getInfraAccount().name;
    }

    /**
     * Exchange accounts always skip appending sent messages; the others follow
     * dontAppendSentMessages.
     */
    public boolean shouldSkipSentAppend() {
        if (isExchangeAccount()) {
            return true;
        }
        return this.dontAppendSentMessages;
    }

    /**
     * Candidates are desiredColor (when non-zero), a fixed extra color, then CHIP_COLORS; each
     * color already used by a stored account is removed, and the first one left wins. E.g. with
     * desiredColor free, it is returned; once all candidates are taken, a random opaque color is
     * returned.
     */
    public final int pickUnusedChipColor(int desiredColor, BluePreferences prefs) {
        MailAccount[] accounts = prefs.getAccountArray();
        List<Integer> available = new ArrayList<>();
        Collections.addAll(available, CHIP_COLORS);
        available.add(0, Integer.valueOf(Color.parseColor("#c67603")));
        if (desiredColor != 0) {
            available.add(0, Integer.valueOf(desiredColor));
        }

        // Remove all of the colors that are in the existing accounts
        for (MailAccount account : accounts) {
            Integer color = account.getChipColor();
            if (available.contains(color)) {
                // color is an Integer, so this calls remove(Object) and drops the first matching
                // entry, not the element at that index.
                available.remove(color);
                if (available.isEmpty()) {
                    break;
                }
            }
        }
        // All of the colors have been used, come up with something
        return available.isEmpty() ? randomChipColor() : available.get(0).intValue();
    }

    public void setSkipFolderMappingError(boolean skipFolderMappingError) {
        this.skipFolderMappingError = skipFolderMappingError;
    }

    @Override
    public synchronized void setDescription(String description) {
        this.description = description;
    }

    /**
     * Falls back to the account password when no calendar password is stored; if getPassword
     * throws, the stored null or empty value is returned.
     */
    public String getCalendarSyncPassword() {
        String password = this.calendarSyncPassword;
        if (StringUtils.isEmpty(password)) {
            try {
                password = getPassword();
            } catch (Exception ignored) { }
        }
        return password;
    }

    public NotificationModeSettings.Filter getGlobalNotificationMode() {
        return Blue.getNotificationMode();
    }

    public boolean isActiveSyncProtocol() {
        return getProtocol() == Protocol.ACTIVESYNC;
    }

    /**
     * Asks for the fixed color of the provider domain from getDomain, or 0 (no preference) for any
     * other domain, then lets pickUnusedChipColor skip colors already in use.
     */
    public final int pickChipColor(Context context) {
        return pickUnusedChipColor(
                "gmail.com".equals(getDomain()) ? GMAIL_COLOR
                        : "yahoo.com".equals(getDomain()) ? YAHOO_COLOR
                        : "outlook.com".equals(getDomain()) ? OUTLOOK_COLOR
                        : "office365.com".equals(getDomain()) ? OFFICE365_COLOR
                        : "aol.com".equals(getDomain()) ? AOL_COLOR
                        : "mail.me.com".equals(getDomain()) ? ICLOUD_COLOR
                        : 0,
                BluePreferences.getInstance(context));
    }

    public void setLastNonPeopleEmailTime(long lastNonPeopleEmailTime) {
        this.lastNonPeopleEmailTime = lastNonPeopleEmailTime;
    }

    /**
     * SERVER_REGISTRATION_ERROR maps to AUTHENTICATION_ERROR; any state not listed gives
     * UNDEFINED.
     */
    @Override
    public AuthState getAuthState() {
        switch (accountState) {
            case VALID:
                return AuthState.VALID;
            case AUTHENTICATION_ERROR:
            case SERVER_REGISTRATION_ERROR:
                return AuthState.AUTHENTICATION_ERROR;
            case PERMANENT_AUTH_ERROR:
                return AuthState.PERMANENT_AUTH_ERROR;
            default:
                return AuthState.UNDEFINED;
        }
    }

    public String getCalendarSyncUri() {
        return calendarSyncUri;
    }

    public NotificationMode getNotificationMode() {
        return notificationMode;
    }

    public boolean isEasForceUnlimited() {
        return easForceUnlimited;
    }

    /**
     * Alpha fixed at 255, with each of red, green and blue drawn from 0 to 255.
     */
    public final int randomChipColor() {
        Random random = new Random();
        return Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    public void setLastNotificationRing(long lastNotificationRing) {
        this.lastNotificationRing = lastNotificationRing;
    }

    /**
     * When Blue.getSpecialFeature(0) is false this reports false whatever the superclass holds,
     * and writeFieldsToEditor saves that result.
     */
    @Override
    public boolean isAllowRemoteSearch() {
        return Blue.getSpecialFeature(0) ? super.isAllowRemoteSearch() : false;
    }

    public String getCalendarSyncUserNameOrEmail() {
        if (StringUtils.isEmpty(calendarSyncUserName)) {
            return getEmail();
        }
        return calendarSyncUserName;
    }

    public NotificationModeSettings getNewMailNotifySettings() {
        return newMailNotifySettings;
    }

    public boolean isStateInvalid() {
        return getAccountState() != AccountState.VALID;
    }

    public void updateUuid(String uuid) {
        setUuid(uuid);
    }

    public synchronized void setPushConnectorId(String pushConnectorId) {
        this.pushConnectorId = pushConnectorId;
    }

    /**
     * Accounts are equal when their uuids match; hashCode below uses the same key, so both stay
     * consistent in sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof MailAccount) {
            return ((MailAccount) o).localKey.equals(localKey);
        }
        return super.equals(o);
    }

    public int getChipColor() {
        return chipColor;
    }

    public String getOldDmUid() {
        return oldDmUid;
    }

    public boolean isEnableHighPriorityNotification() {
        return enableHighPriorityNotification;
    }

    /**
     * Puts back the event from before the last change without touching previousStatusBarEvent.
     */
    public synchronized void restorePreviousStatusBarEvent() {
        statusBarEvent = previousStatusBarEvent;
    }

    public void setLastSuccessfulSync(long lastSuccessfulSync) {
        this.lastSuccessfulSync = lastSuccessfulSync;
    }

    /**
     * Formats the opaque chip color as "#rrggbb" from the last six hex digits; e.g. 0xff102030
     * gives "ff102030" and then "#102030".
     */
    public String getChipColorHex() {
        try {
            String hex = Integer.toHexString(normalizeColor(getChipColor()));
            return "#" + hex.substring(hex.length() - 6);
        } catch (NullPointerException e) {
            return "";
        }
    }

    public String getSendMessageSoundUri() {
        return sendMessageSoundUri;
    }

    public boolean isEnableNewMailNotifVisual() {
        return enableNewMailNotifVisual;
    }

    /**
     * Writes the account unless it is removed. registerAccountUuid first gives a new account its
     * number and adds its uuid to accountUuids in its own commit; all fields then go into one
     * editor under the instance lock and are committed synchronously.
     */
    public void save(BluePreferences prefs) {
        if (removed) {
            return;
        }

        registerAccountUuid(prefs);
        new MutableBoolean(false);

        synchronized (this) {
            final SharedPreferences.Editor editor = prefs.getSharedPreferences().edit();
            writeFieldsToEditor(prefs, editor);
            // The same editor goes to Blue.save, so whatever it puts is committed together with
            // the account's keys.
            Blue.save(editor);
            if (isNew) {
                isNew = false;
            }
            editor.commit();
        }
    }

    public void setEmailNotificationChannelId(int channelId) {
        this.emailNotificationChannelId = channelId;
    }

    /**
     * Order: the resolved "unified" label for the unified account, then the local description,
     * then the infra account's description, and last the email address.
     */
    @Override
    public String getDescription() {
        if (isUnifiedAccount()) {
            return StringResolver.getInstance().getString("unified", R.string.unified);
        }
        String result = null;
        if (StringUtils.isEmpty(null)) {
            result = description;
        }
        if (StringUtils.isEmpty(result) && getInfraAccount() != null) {
            result = getInfraAccount().description;
        }
        return StringUtils.isEmpty(result) ? getEmail() : result;
    }

    /**
     * AppContext.get() must not be null here; a null Resources gives no icon.
     */
    @Override
    public Drawable getIcon() {
        Resources resources = AppContext.get().getResources();
        if (resources != null) {
            return getLayeredPickerDrawable(resources);
        }
        return null;
    }

    /**
     * With infra folders known, the first folder's identifier name replaces the stored auto-expand
     * folder.
     */
    @Override
    public String getAutoExpandFolderName() {
        if (infraFolders != null && infraFolders.length > 0) {
            return infraFolders[0].getIdentifierName();
        }
        return super.getAutoExpandFolderName();
    }

    public String getCollectionId() {
        return this.collectionId;
    }

    public boolean isPrevCloudPushEnabled() {
        return prevCloudPushEnabled;
    }

    public boolean isEnableNewMailNotification() {
        return enableNewMailNotification;
    }

    /**
     * Like save but leaves the commit to the caller, who may batch several accounts into one
     * editor; a removed account adds nothing.
     */
    public void saveIntoEditor(BluePreferences prefs, SharedPreferences.Editor editor) {
        if (removed)
            return;
        registerAccountUuid(prefs);
        writeFieldsToEditor(prefs, editor);
    }

    public void setSilentNotificationChannelId(int channelId) {
        this.silentNotificationChannelId = channelId;
    }

    @Override
    public int hashCode() {
        return localKey.hashCode();
    }

    /**
     * Maps the infra provider to a fixed domain string. For "other" only exchange protocols get
     * one; a null provider or an unlisted one gives null.
     */
    @Override
    public String getDomain() {
        InfraAccount.Provider provider = getInfraProvider();
        if (provider == null) {
            return null;
        }
        switch (provider) {
            case office365:
                return "office365.com";
            case outlook:
                return "outlook.com";
            case gmail:
                return "gmail.com";
            case yahoo:
                return "yahoo.com";
            case aol:
                return "aol.com";
            case icloud:
                return "mail.me.com";
            case other:
                if (isExchangeProtocol()) {
                    return "exchange.com";
                }
                return null;
            case unified:
                return "unified";
            default:
                return null;
        }
    }

    public String getCryptoApp() {
        return cryptoApp;
    }

    public FetchMode getPrevFetchMode() {
        return prevFetchMode;
    }

    public boolean isEnableSendMessageSound() {
        return enableSendMessageSound;
    }

    /**
     * With runAsync the save goes to AsyncTasks.runInBackground; otherwise it runs on the calling
     * thread.
     */
    public void saveAsync(final BluePreferences prefs, boolean runAsync) {
        if (runAsync) {
            AsyncTasks.runInBackground(() -> save(prefs));
        } else {
            save(prefs);
        }
    }

    public synchronized void setMarkMessageAsReadOnView(boolean markAsReadOnView) {
        this.markMessageAsReadOnView = markAsReadOnView;
    }

    public boolean isCryptoAutoSignature() {
        return cryptoAutoSignature;
    }

    public StatusBarEvent getPrevStatusBarEvent() {
        return previousStatusBarEvent;
    }

    public boolean isEnableSignatureFooter() {
        return enableSignatureFooter;
    }

    /**
     * Adds the uuid to accountUuids and picks an account number when the list lacks it, checking
     * again under UUID_LOCK so two accounts do not pick the same number.
     */
    public final void registerAccountUuid(BluePreferences prefs) {
        if (!prefs.getSharedPreferences().getString("accountUuids", "").contains(localKey)) {
            // keep the account numbers unique
            synchronized (UUID_LOCK) {
                if (!prefs.getSharedPreferences().getString("accountUuids", "").contains(localKey)) {
                    final SharedPreferences.Editor editor = prefs.getSharedPreferences().edit();
                    final MailAccount[] accounts = prefs.getAccountArray();
                    final int[] numbers = new int[accounts.length];
                    for (int i = 0; i < accounts.length; i++) {
                        numbers[i] = accounts[i].getAccountNumber();
                    }
                    Arrays.sort(numbers);
                    // Walks the sorted numbers while they run without a gap; e.g. a new account
                    // (-1) with [0, 1, 3] reaches 1, stops at 3 and takes 2, and with no accounts
                    // it takes 0.
                    for (int number : numbers) {
                        if (number > accountNumber + 1)
                            break;
                        accountNumber = number;
                    }
                    accountNumber++;
                    String accountUuids = prefs.getSharedPreferences().getString("accountUuids", "");
                    // An empty list becomes just the uuid, and "a" becomes "a,<uuid>".
                    accountUuids += (accountUuids.length() != 0 ? "," : "") + localKey;
                    editor.putString("accountUuids", accountUuids);
                    editor.commit();
                }
            }
        }
    }

    public synchronized void setMessageReadReceipt(boolean messageReadReceipt) {
        this.messageReadReceipt = messageReadReceipt;
    }

    /**
     * Created once from cryptoApp and reused; changing cryptoApp later does not replace it.
     */
    public synchronized CryptoProvider getCryptoProvider() {
        if (cryptoProvider == null) {
            cryptoProvider = CryptoProvider.forApp(getCryptoApp());
        }
        return cryptoProvider;
    }

    /**
     * Null without an infra account; the protocol tests above and below then all report false.
     */
    public Protocol getProtocol() {
        return infraAccount == null ? null : infraAccount.getProtocol();
    }

    public boolean isEnableSmallNotification() {
        return enableSmallNotification;
    }

    /**
     * Old indexed keys are removed first, so a shorter identity list leaves no stale trailing
     * entries for readIdentities to pick up; identities are then written from index 0 under
     * identitiesLock.
     */
    public final synchronized void writeIdentities(SharedPreferences prefs, SharedPreferences.Editor editor) {
        removeIdentityKeys(prefs, editor);
        int ident = 0;
        synchronized (identitiesLock) {
            for (Identity identity : getIdentities()) {
                editor.putString(localKey + ".name." + ident, identity.getName());
                editor.putString(localKey + ".email." + ident, identity.getEmail());
                editor.putBoolean(localKey + ".signatureUse." + ident, identity.getSignatureUse());
                editor.putString(localKey + ".signature." + ident, identity.getSignature());
                editor.putString(localKey + ".description." + ident, identity.getDescription());
                editor.putString(localKey + ".replyTo." + ident, identity.getReplyTo());
                ident++;
            }
        }
    }

    public void setNotificationFilter(NotificationModeSettings.Filter filter) {
        notificationFilter = filter;
    }

    public NotificationModeSettings.Filter getNotificationFilter() {
        return notificationFilter;
    }

    /**
     * The account's counts as they stand now: the unread messages of its inbox.
     */
    public PendingChange createStoreStub(Context context) throws MessagingException {
        // Counts come from UiUtils for the inbox, clamped so a negative result becomes 0.
        PendingChange stats = new PendingChange();
        stats.unreadCount = Math.max(0, UiUtils.getUnreadCount(this, getInboxFolderName(), false, true));
        return stats;
    }

    public int getDefaultChipColor() {
        return defaultChipColor;
    }

    public InfraAccount.Provider getInfraProvider() {
        return infraAccount == null ? null : infraAccount.provider;
    }

    public boolean isEnableSnoozeNotification() {
        return enableSnoozeNotification;
    }

    /**
     * Puts the persisted fields into the editor without committing; save and saveIntoEditor decide
     * when it is written. Keys and value forms must match what loadFromPreferences reads, e.g.
     * AUTO format as TEXT plus a flag and the protocol message as its id.
     */
    public synchronized void writeFieldsToEditor(BluePreferences prefs, SharedPreferences.Editor editor) {
        // Written only when non-empty, so an empty value never overwrites a stored infra id.
        if (!StringUtils.isEmpty(infraId)) {
            editor.putString(localKey + ".infraId", infraId);
        }
        // The JSON blobs are written only when dirty, and the flag is cleared as soon as the value
        // is put into the editor.
        if (infraAccountDirty) {
            editor.putString(localKey + ".infraAccount", JsBridge2.gson.toJson(infraAccount));
            infraAccountDirty = false;
        }
        if (infraFoldersDirty) {
            editor.putString(localKey + ".infraFolders", JsBridge2.gson.toJson(infraFolders));
            infraFoldersDirty = false;
        }
        editor.putString(localKey + ".localStorageProvider", localStorageProvider);
        editor.putString(localKey + ".transportUri", StringUtils2.encodeString(getTransportUri()));
        editor.putInt(localKey + ".successfulOperations", getSuccessfulOperations());
        editor.putInt(localKey + ".failedOperations", getFailedOperations());
        editor.putBoolean(localKey + ".isEasAccount", isEasAccount);
        editor.putString(localKey + ".description", description);
        editor.putString(localKey + ".alwaysBcc", alwaysBcc);
        editor.putBoolean(localKey + ".pushPollOnConnect", pushPollOnConnect);
        editor.putInt(localKey + ".displayCount", displayCount);
        editor.putBoolean(localKey + ".notifyNewMail", notifyNewMail);
        editor.putInt(localKey + ".deletePolicy", deletePolicy);
        editor.putString(localKey + ".autoExpandFolderName", getAutoExpandFolderName());
        editor.putInt(localKey + ".accountNumber", accountNumber);
        editor.putLong(localKey + ".easId", easId);
        editor.putString(localKey + ".oldDMUid", oldDmUid);
        editor.putBoolean(localKey + ".isEasForceUnlimited", easForceUnlimited);
        editor.putBoolean(localKey + ".isEnableWifiDownload", wifiDownloadEnabled);
        editor.putBoolean(localKey + ".addedFromSync", addedFromSync);
        editor.putString(localKey + ".sortTypeEnum", sortType.name());
        // Needs an entry for sortType in sortAscendingMap; both constructors put one.
        editor.putBoolean(localKey + ".sortAscending", sortAscendingMap.get(sortType).booleanValue());
        editor.putString(localKey + ".showPicturesEnum", showPictures.name());
        editor.putString(localKey + ".folderDisplayMode", folderDisplayMode.name());
        editor.putString(localKey + ".folderTargetMode", folderTargetMode.name());
        editor.putBoolean(localKey + ".signatureBeforeQuotedText", signatureBeforeQuotedText);
        editor.putString(localKey + ".expungePolicy", getExpungePolicy());
        editor.putBoolean(localKey + ".syncRemoteDeletions", syncRemoteDeletions);
        editor.putString(localKey + ".searchableFolders", searchableFolders.name());
        editor.putInt(localKey + ".chipColor", chipColor);
        editor.putInt(localKey + ".defaultChipColor", defaultChipColor);
        editor.putString(localKey + ".draftsFolderName", getDraftsFolderName());
        editor.putString(localKey + ".sentFolderName", getSentFolderName());
        editor.putString(localKey + ".trashFolderName", getTrashFolderName());
        editor.putString(localKey + ".archiveFolderName", getArchiveFolderName());
        editor.putString(localKey + ".spamFolderName", getSpamFolderName());
        editor.putString(localKey + ".inboxFolderName", getInboxFolderName());
        editor.putBoolean(localKey + ".goToUnreadMessageSearch", goToUnreadMessageSearch);
        editor.putBoolean(localKey + ".notificationUnreadCount", notificationUnreadCount);
        editor.putBoolean(localKey + ".hasCalendars", hasCalendars);
        editor.putBoolean(localKey + ".subscribedFoldersOnly", subscribedFoldersOnly);
        // AUTO is stored as TEXT with messageFormatAuto true, and the in-memory flag is updated to
        // match; loadFromPreferences turns the pair back into AUTO.
        if (MessageFormat2.AUTO.equals(messageFormat)) {
            editor.putString(localKey + ".messageFormat", MessageFormat2.TEXT.name());
            messageFormatAuto = true;
        } else {
            editor.putString(localKey + ".messageFormat", messageFormat.name());
            messageFormatAuto = false;
        }
        editor.putBoolean(localKey + ".messageFormatAuto", messageFormatAuto);
        editor.putBoolean(localKey + ".messageReadReceipt", messageReadReceipt);
        editor.putBoolean(localKey + ".dontAppendSentMessages", dontAppendSentMessages);
        editor.putString(localKey + ".quoteStyle", quoteStyle.name());
        editor.putBoolean(localKey + ".replyAfterQuote", replyAfterQuote);
        editor.putString(localKey + ".cryptoApp", cryptoApp);
        editor.putBoolean(localKey + ".cryptoAutoSignature", cryptoAutoSignature);
        editor.putBoolean(localKey + ".cryptoAutoEncrypt", cryptoAutoEncrypt);
        editor.putBoolean(localKey + ".allowRemoteSearch", isAllowRemoteSearch());
        editor.putInt(localKey + ".remoteSearchNumResults", remoteSearchNumResults);
        editor.putBoolean(localKey + ".markMessageAsReadOnView", markMessageAsReadOnView);
        editor.putBoolean(localKey + ".alwaysShowCcBcc", alwaysShowCcBcc);
        editor.putString(localKey + ".rtmDomain", rtmDomain);
        editor.putString(localKey + ".supportedCalendarRaw", supportedCalendarRaw);
        editor.putBoolean(localKey + ".isPremiumInitialized", isPremiumInitialized);
        editor.putString(localKey + ".accountMngrKey", accountMngrKey);
        editor.putInt(localKey + ".accountMngrCreationTries", accountMngrCreationTries);
        editor.putInt(localKey + ".calendarAccountStatus", calendarAccountStatus);
        editor.putBoolean(localKey + ".isAMScheduledFetchRequiredFix", isAMScheduledFetchRequiredFix);
        editor.putString(localKey + ".scheduleTool", scheduleTool.name());
        editor.putLong(localKey + ".lastNotificationRing", lastNotificationRing);
        editor.putBoolean(localKey + ".enableNewMailVibrate", newMailNotifySettings.isVibrate());
        editor.putInt(localKey + ".vibratePattern", newMailNotifySettings.getVibratePattern());
        editor.putInt(localKey + ".vibrateTimes", newMailNotifySettings.getVibrateTimes());
        editor.putBoolean(localKey + ".enableNewMailSound", newMailNotifySettings.isSoundEnabled());
        editor.putString(localKey + ".playNewMailSound", newMailNotifySettings.getSoundUri());
        editor.putBoolean(localKey + ".led", newMailNotifySettings.isLedEnabled());
        editor.putInt(localKey + ".ledColor", newMailNotifySettings.getLedColor());
        editor.putBoolean(localKey + ".isGmail", isGmailAccount());
        editor.putBoolean(localKey + ".isGoogleAuth", isGoogleAuth);
        editor.putBoolean(localKey + ".isGoogleSignInWebToken", isGoogleSignInWebToken);
        editor.putString(localKey + ".defaultRefreshToken", defaultRefreshToken);
        editor.putString(localKey + ".defaultTokenScope", defaultTokenScope);
        editor.putString(localKey + ".googleAndroidTokenScope", googleAndroidTokenScope);
        editor.putInt(localKey + ".blueAccountId", blueAccountId);
        editor.putString(localKey + ".domain", domain);
        editor.putString(localKey + ".fetchMode", fetchMode.name());
        editor.putString(localKey + ".prevFetchMode", prevFetchMode.name());
        editor.putBoolean(localKey + ".isPushWithoutDownload", pushWithoutDownload);
        editor.putBoolean(localKey + ".isPseudoPush", pseudoPush);
        editor.putBoolean(localKey + ".isPushActive", isPushActive);
        editor.putLong(localKey + ".lastUpdateNewMessagesUser", lastUpdateNewMessagesUser);
        editor.putInt(localKey + ".fetchFrequencyMins", fetchFrequencyMins);
        editor.putBoolean(localKey + ".isLastScheduledFetchFailed", lastScheduledFetchFailed);
        editor.putBoolean(localKey + ".isCalendarActiveWithinUri", calendarActiveWithinUri);
        editor.putBoolean(localKey + ".enableNewMailNotification", enableNewMailNotification);
        editor.putBoolean(localKey + ".enableNewMailNotifVisual", enableNewMailNotifVisual);
        editor.putBoolean(localKey + ".enableSmallNotification", enableSmallNotification);
        editor.putBoolean(localKey + ".enableSnoozeNotification", enableSnoozeNotification);
        editor.putBoolean(localKey + ".enableHighPriorityNotification", enableHighPriorityNotification);
        editor.putBoolean(localKey + ".enableSendMessageSound", enableSendMessageSound);
        editor.putString(localKey + ".defaultDeleteFolder", defaultDeleteFolder.name());
        editor.putString(localKey + ".blueSignature", blueSignature);
        editor.putString(localKey + ".blueAvatarLink", blueAvatarLink);
        editor.putBoolean(localKey + ".enableSignatureFooter", enableSignatureFooter);
        editor.putBoolean(localKey + ".receiveAroundClock", receiveAroundClock);
        editor.putString(localKey + ".quietTimeFrom", this.quietTimeFrom);
        editor.putString(localKey + ".quietTimeTo", quietTimeTo);
        editor.putBoolean(localKey + ".quietTimeEndFetch", this.quietTimeEndFetch);
        editor.putString(localKey + ".playSendMessageSound", sendMessageSoundUri);
        editor.putString(localKey + ".calendarSyncUri", calendarSyncUri);
        editor.putBoolean(localKey + ".isSyncCalSuccess", isSyncCalSuccess);
        editor.putString(localKey + ".calendarSyncUserName", calendarSyncUserName);
        editor.putString(localKey + ".calendarSyncPassword", this.calendarSyncPassword);
        editor.putBoolean(localKey + ".allowGALAutoComplete", allowGalAutoComplete);
        editor.putString(localKey + ".signatureFont", signatureFont);
        editor.putString(localKey + ".signatureFontSize", signatureFontSize);
        editor.putBoolean(localKey + ".useHighImportance", this.useHighImportance);
        editor.putLong(localKey + ".lastNonPeopleEmailTime", lastNonPeopleEmailTime);
        editor.putBoolean(localKey + ".hasNewNonPeopleMSgs", hasNewNonPeopleMsgs);
        editor.putString(localKey + ".quietDays", Weekday.formatDays(quietDays));
        // Written when set, though loadFromPreferences takes Blue.getDefaultFilter() instead of
        // reading this key.
        if (viewableMessages != null) {
            editor.putString(localKey + ".viewableMessages", viewableMessages.name());
        }
        editor.putString(localKey + ".state", this.accountState.name());
        editor.putString(localKey + ".storeUri", StringUtils2.encodeString(getStoreUri()));
        editor.putString(localKey + ".transportUri", StringUtils2.encodeString(getTransportUri()));
        editor.putBoolean(localKey + ".isFaultyAccount", isFaultyAccount);
        editor.putLong(localKey + ".storeRateLimit", storeRateLimit);
        editor.putBoolean(localKey + ".shouldSendDeviceSettings", shouldSendDeviceSettings);
        editor.putString(localKey + ".defaultIdentity", defaultIdentity);
        editor.putBoolean(localKey + ".retryUpdate", retryUpdate);
        editor.putBoolean(localKey + ".shouldSendNotifSettingOnUpdate", shouldSendNotifSettingOnUpdate);
        editor.putBoolean(localKey + ".suggestServerPushShown", suggestServerPushShown);
        editor.putString(localKey + ".retryAuthCode", retryAuthCode);
        editor.putBoolean(localKey + ".isCloudPushEnabled", cloudPushEnabled);
        editor.putBoolean(localKey + ".prevIsCloudPushEnabled", prevCloudPushEnabled);
        editor.putBoolean(localKey + ".alwaysShowBccInCompose", alwaysShowBccInCompose);
        editor.putBoolean(localKey + ".isSkipFolderMappingError", skipFolderMappingError);
        editor.putBoolean(localKey + ".isFolderMappingErrorShown", folderMappingErrorShown);
        editor.putString(localKey + ".statusBarEvent", statusBarEvent.name());
        editor.putLong(localKey + ".lastSuccessfulSync", lastSuccessfulSync);
        editor.putString(localKey + ".lastSyncError", lastSyncError);
        editor.putLong(localKey + ".lastScheduledDeletion", lastScheduledDeletion);
        editor.putInt(localKey + ".notificationFilter", notificationFilter.getCode());
        editor.putString(localKey + ".notificationMode", notificationMode.name());
        editor.putBoolean(localKey + ".isSecretNotifications", secretNotifications);
        editor.putLong(localKey + ".syncSettingsVersion", syncSettingsVersion);
        editor.putLong(localKey + ".inboundVersion", inboundVersion);
        editor.putInt(localKey + ".latestEmailNotificationChannelId", emailNotificationChannelId);
        editor.putInt(localKey + ".latestSilentNotificationChannelId", silentNotificationChannelId);
        editor.putBoolean(localKey + ".has_profile", hasProfile);
        editor.putBoolean(localKey + ".isRemoteWipePending", remoteWipePending);
        editor.putString(localKey + ".collectionId", collectionId);
        // Joins the arrival times with commas; e.g. 1000 and 2000 give "1000,2000", and an empty
        // queue gives "".
        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;
        for (Long arrivalTime : notificationArrivalTimes) {
            if (isFirst) {
                isFirst = false;
            } else {
                builder.append(",");
            }
            builder.append(arrivalTime);
        }
        editor.putString(localKey + ".lastNotificationsArrivalTimes", builder.toString());
        // A serialization failure is reported and skips only this key; the remaining fields are
        // still put.
        try {
            String extraFoldersJson = new Gson().toJson(getExtraFoldersData());
            editor.putString(localKey + ".extraFoldersData", extraFoldersJson);
        } catch (Exception e) {
            Map<String, String> map = new HashMap<>();
            map.put("description", "Failed saving folders extra data");
            Blue.notifyException(e, map);
        }
        // -1 stands for no message, the value the loader tests before looking one up.
        long protocolMessageId = lastProtocolMessage == null ? -1L : lastProtocolMessage.id;
        editor.putLong(localKey + ".lastProtocolMessage", protocolMessageId);
        for (String type : AbstractAccount.COMPRESSION_TYPES) {
            Boolean useCompression = compressionMap.get(type);
            if (useCompression != null) {
                editor.putBoolean(localKey + ".useCompression." + type, useCompression);
            }
        }
        writeIdentities(prefs.getSharedPreferences(), editor);
        if (providerSettingsCache != null) {
            providerSettingsCache.writePrefs(editor);
        }
        JSONObject suggestServerPushJson = AccountRef.toJson(suggestServerPush);
        String suggestServerPushString = suggestServerPushJson == null ? null : suggestServerPushJson.toString();
        // Putting null through the Android editor is the same as removing the key, so clearing
        // suggestServerPush deletes it from storage.
        editor.putString(localKey + ".suggest_server_push", suggestServerPushString);
    }

    public void setOldDmUid(String dmUid) {
        this.oldDmUid = dmUid;
    }

    public DeleteAction getDefaultDeleteFolder() {
        return defaultDeleteFolder;
    }

    public Set<Weekday> getQuietDays() {
        return quietDays;
    }

    public boolean isWifiDownloadEnabled() {
        return wifiDownloadEnabled;
    }

    /**
     * Writes this uuid to the global activeAccount key and commits; loadFromPreferences compares
     * against it to set isActiveAccount.
     */
    public void saveActiveAccount(BluePreferences prefs) {
        synchronized (this) {
            synchronized (this) {
                final SharedPreferences.Editor editor = prefs.getSharedPreferences().edit();
                editor.putString("activeAccount", localKey);
                editor.commit();
            }
        }
    }

    public void setOutboxFolderName(String outboxFolderName) {
        this.outboxFolderName = outboxFolderName;
    }

    public String getDefaultIdentity() {
        return defaultIdentity;
    }

    public String getQuietTimeFrom() {
        return quietTimeFrom;
    }

    public boolean isEwsProtocol() {
        return getProtocol() == Protocol.EWS;
    }

    /**
     * Same write on the AsyncTask pool, using the preferences of the application context.
     */
    public void saveActiveAccountAsync() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                BluePreferences prefs = BluePreferences.getInstance(AppContext.get());
                MailAccount.this.saveActiveAccount(prefs);
            }
        });
    }

    public void setSendMessageSoundUri(String sendMessageSoundUri) {
        this.sendMessageSoundUri = sendMessageSoundUri;
    }

    public String getDefaultRefreshToken() {
        return defaultRefreshToken;
    }

    public String getQuietTimeTo() {
        return quietTimeTo;
    }

    public boolean isExchangeProtocol() {
        return isActiveSyncProtocol() || isEwsProtocol();
    }

    public void setAddedFromSync(boolean addedFromSync) {
        this.addedFromSync = addedFromSync;
    }

    public void setPrevCloudPushEnabled(boolean enabled) {
        prevCloudPushEnabled = enabled;
    }

    /**
     * Only POP3 accounts use the stored policy; every other account reports 2.
     */
    public int getEffectiveDeletePolicy() {
        return isPop3() ? deletePolicy : 2;
    }

    public QuoteStyle getQuoteStyle() {
        return quoteStyle;
    }

    public boolean isFolderMappingErrorShown() {
        return folderMappingErrorShown;
    }

    public void setGalAutoComplete(boolean allowAutoComplete) {
        this.allowGalAutoComplete = allowAutoComplete;
    }

    public void setPrevFetchMode(FetchMode prevFetchMode) {
        this.prevFetchMode = prevFetchMode;
    }

    @Override
    public String getOutboxFolderName() {
        return outboxFolderName;
    }

    public synchronized int getDisplayCount() {
        return displayCount;
    }

    /**
     * Exchange accounts report "eas"; the others report their store type's text.
     */
    public String getProtocolPrefix() {
        if (isExchangeAccount()) {
            return "eas";
        }
        return getStoreType().toString();
    }

    public boolean isGmailAccount() {
        return getInfraProvider() == InfraAccount.Provider.gmail;
    }

    public synchronized void setAlwaysBcc(String alwaysBcc) {
        this.alwaysBcc = alwaysBcc;
    }

    public void setQuietDays(Set<Weekday> quietDays) {
        this.quietDays = quietDays;
    }

    @Override
    public String getPassword() {
        return infraAccount != null ? infraAccount.getPassword() : null;
    }

    public long getEasId() {
        return easId;
    }

    /**
     * ActiveSync and EWS get fixed names; other protocols use the store type's display name.
     */
    public String getProtocolDisplayName() {
        if (isActiveSyncProtocol()) {
            return "ActiveSync";
        }
        if (isEwsProtocol()) {
            return "Exchange EWS";
        }
        return getStoreType().getDisplayName();
    }

    public boolean isGoogleAuth() {
        return isGoogleAuth;
    }

    public void setAlwaysShowBcc(boolean alwaysShowBcc) {
        alwaysShowBccInCompose = alwaysShowBcc;
    }

    public void setQuietTimeEndFetch(boolean quietTimeEndFetch) {
        this.quietTimeEndFetch = quietTimeEndFetch;
    }

    /**
     * infraAccount must be set; the token comes from it, not from a stored preference.
     */
    @Override
    public String getRefreshToken() {
        return infraAccount.getRefreshToken();
    }

    public String getErrorFolderName() {
        return Blue.ERROR_FOLDER_NAME;
    }

    /**
     * Exchange accounts report "ACTIVESYNC" before the switch; an unknown store type reports "".
     */
    public String getProtocolType() {
        if (isExchangeAccount()) {
            return "ACTIVESYNC";
        }
        switch (getStoreType()) {
            case EWS:
                return "EXCHANGE";
            case IMAP:
                return "IMAP";
            case POP3:
                return "POP3";
            default:
                return "";
        }
    }

    public boolean isGoogleSignInWebToken() {
        return isGoogleSignInWebToken;
    }

    public void setBlueAvatarLink(String blueAvatarLink) {
        this.blueAvatarLink = blueAvatarLink;
    }

    public void setQuietTimeFrom(String quietTimeFrom) {
        this.quietTimeFrom = quietTimeFrom;
    }

    public int getFetchFrequencyMins() {
        return fetchFrequencyMins;
    }

    public String getRetryAuthCode() {
        return retryAuthCode;
    }

    public boolean isImap() {
        return getProtocol() == Protocol.IMAP;
    }

    public void setBlueSignature(String blueSignature) {
        this.blueSignature = blueSignature;
    }

    public void setQuietTimeTo(String quietTimeTo) {
        this.quietTimeTo = quietTimeTo;
    }

    @Override
    public synchronized String toString() {
        return description;
    }

    /**
     * ACTIVESYNC and EWS both map to the EWS store type; no protocol, or one not listed, gives
     * LOCAL.
     */
    @Override
    public Store.StoreType getStoreType() {
        if (getProtocol() == null) {
            return Store.StoreType.LOCAL;
        }
        switch (getProtocol()) {
            case IMAP:
                return Store.StoreType.IMAP;
            case ACTIVESYNC:
                return Store.StoreType.EWS;
            case EWS:
                return Store.StoreType.EWS;
            case POP3:
                return Store.StoreType.POP3;
            default:
                return Store.StoreType.LOCAL;
        }
    }

    public FetchMode getFetchMode() {
        return fetchMode;
    }

    public InfraFilter getInfraFilter() {
        return infraFilter;
    }

    /**
     * Checks whether the given time falls inside the quiet time window, which may wrap past midnight.
     */
    public boolean isInQuietTime(long time) {
        // Compares minutes since midnight. With end > start the window is start..end inclusive;
        // with end < start it wraps past midnight, e.g. 23:00–07:00 gives start 1380 and end 420,
        // so 06:30 (390) is inside.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // A missing start or end means no quiet time; equal start and end match neither branch and
        // also give false.
        boolean fromEmpty = StringUtils.isEmpty(getQuietTimeFrom());
        boolean inQuietTime = false;
        if (!fromEmpty && !StringUtils.isEmpty(getQuietTimeTo())) {
            // Any parse failure, such as a missing ":" part, is swallowed and leaves the result
            // false.
            try {
                String[] from = getQuietTimeFrom().split(":");
                int fromHour = Integer.parseInt(from[0]);
                int fromMinute = Integer.parseInt(from[1]);
                String[] to = getQuietTimeTo().split(":");
                int toHour = Integer.parseInt(to[0]);
                int toMinute = Integer.parseInt(to[1]);
                int start = fromHour * 60 + fromMinute;
                int end = toHour * 60 + toMinute;
                int now = hour * 60 + minute;
                if (end > start ? now >= start && now <= end : end < start && (now >= start || now <= end)) {
                    inQuietTime = true;
                }
            } catch (Exception ignored) { }
        }
        return inQuietTime;
    }

    public void setCalendarAccountStatus(int calendarStatus) {
        calendarAccountStatus = calendarStatus;
    }

    public void setQuoteStyle(QuoteStyle quoteStyle) {
        this.quoteStyle = quoteStyle;
    }

    /**
     * POLL (ordinal 1) reports 5, and PUSH (ordinal 0) reports 0 only with cloud push enabled,
     * otherwise 1; every other mode reports its ordinal.
     */
    public int getFetchModeCode() {
        int ordinal = getFetchMode().ordinal();
        int pollCode = 1;
        if (ordinal == 1) {
            ordinal = 5;
        }
        return ordinal != 0 || isCloudPushEnabled() ? ordinal : pollCode;
    }

    public ConversationListView getConversationListViewCache() {
        return conversationListViewCache;
    }

    public boolean isMarkMessageAsReadOnView() {
        return markMessageAsReadOnView;
    }

    public void setCalendarSyncPassword(String calendarSyncPassword) {
        this.calendarSyncPassword = calendarSyncPassword;
    }

    public void setReceiveAroundClock(boolean receiveAroundClock) {
        this.receiveAroundClock = receiveAroundClock;
    }

    public FolderDisplayMode getFolderDisplayMode() {
        return folderDisplayMode;
    }

    public SchedulerType getScheduleTool() {
        return scheduleTool;
    }

    public boolean isMessageReadReceipt() {
        return messageReadReceipt;
    }

    public void setCalendarSyncUri(String calendarSyncUri) {
        this.calendarSyncUri = calendarSyncUri;
    }

    public void setRetryUpdate(boolean retryUpdate) {
        this.retryUpdate = retryUpdate;
    }

    /**
     * Strips the leading 8-character "[Gmail]/" label prefix, e.g. "[Gmail]/Sent Mail" → "Sent
     * Mail"; other names pass through unchanged.
     */
    public String getFolderDisplayName(String folderName) {
        String displayName = FolderNames.getDisplayName(AppContext.get(), this, folderName);
        return !StringUtils.isEmpty(displayName) && displayName.startsWith("[Gmail]/") ? displayName.substring(8) : displayName;
    }

    public PictureMode getShowPictures() {
        return showPictures;
    }

    public boolean isNotificationUnreadCount() {
        return notificationUnreadCount;
    }

    public void setCalendarSyncUserName(String calendarSyncUserName) {
        this.calendarSyncUserName = calendarSyncUserName;
    }

    public synchronized void setFetchInterval(int interval) {
    }

    public String getSignatureFont() {
        return signatureFont;
    }

    public boolean isOauthAccount() {
        return infraAccount != null && infraAccount.isOauth();
    }

    /**
     * Rebuilds the color styles from the new color; the LED color in newMailNotifySettings is not
     * changed here.
     */
    public synchronized void setChipColor(int chipColor) {
        this.chipColor = chipColor;
        initConversationLists();
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    /**
     * SEARCH and an empty path report -1. DONE and LATER report a fixed 8 without looking at the
     * cache. Otherwise it returns the cached count under "path/NAME" or -1; e.g. after
     * recordFilterCount("INBOX", UNREAD, 12), ("INBOX", UNREAD) gives 12.
     */
    public int getFolderFilterCount(String folderPath, FilterType filterType) {
        Integer count = -1;

        if (filterType == FilterType.SEARCH) {
            return count;
        }
        if (!StringUtils.isEmpty(folderPath)) {
            if (filterType == null) {
                filterType = FilterType.ALL;
            }
            if (filterType != FilterType.DONE && filterType != FilterType.LATER) {
                String key = folderPath + "/" + filterType.name();
                Integer cached = getFilterIndexCache().get(key);
                if (cached != null) {
                    count = cached;
                }
            } else {
                count = 8;
            }
        }
        return count;
    }

    public String getSignatureFontSize() {
        return signatureFontSize;
    }

    /**
     * Keys are "path/" plus FilterType.toString(), which returns resolved label text rather than
     * name(); null and INCOMING both map to ALL. A missing key, an empty path or a null map give
     * false.
     */
    public boolean hasFolderFlag(String folderPath, FilterType filterType) {
        if (folderFlags != null && !StringUtils.isEmpty(folderPath)) {
            String key = folderPath + "/" + (filterType == null || filterType == FilterType.INCOMING ? FilterType.ALL : filterType).toString();
            Boolean value = folderFlags.get(key);
            if (value != null) {
                return value;
            }
        }
        return false;
    }

    /**
     * Remembers the old value for wasCloudPushActive and stops pseudo push when cloud push is
     * switched from on to off while pseudo push runs.
     */
    public void setCloudPushEnabled(boolean enable) {
        setPrevCloudPushEnabled(cloudPushEnabled);
        cloudPushEnabled = enable;
        if (isPrevCloudPushEnabled() != enable && !enable && isPseudoPush()) {
            PseudoPushManager.getInstance().stop(AppContext.get(), this);
        }
    }

    public void setInfraFilter(InfraFilter infraFilter) {
        this.infraFilter = infraFilter;
    }

    public Transport getTransport(Context context) throws StoreException {
        return null;
    }

    @Override
    public void setLocalStoreUri(String uri) {
    }

    /**
     * Each fraction is scaled to 0–255 with rounding (+0.5 then truncation) and shifted into
     * place, alpha in the top byte.
     */
    public final int packArgb(float a, float r, float g, float b) {
        return (int) (a * 255.0F + 0.5F) << 24 | (int) (r * 255.0F + 0.5F) << 16 | (int) (g * 255.0F + 0.5F) << 8
                | (int) (b * 255.0F + 0.5F);
    }

    public boolean isEasAllowed(Context context) {
        return true;
    }

    /**
     * Provider and server setting ids cached for this account, with defaults for well-known providers.
     */
    /** The least time between two notification rings of the account, in milliseconds. */
    public static final long RING_INTERVAL = 5 * DateUtils.SECOND_IN_MILLIS;

    /** Set once a ring was played for the current batch of new mail; cleared when a sync starts. */
    public boolean ringNotified;

    /**
     * A removed account, or one waiting for a remote wipe, neither syncs nor notifies.
     */
    public boolean isDisabled() {
        return removed || remoteWipePending;
    }

    /**
     * Whether the server watches the mailbox and pushes changes, so the device need not poll it.
     */
    public boolean isServerManaged() {
        return isCloudPushEnabled();
    }

    public boolean isForceSyncPending() {
        return syncPending;
    }

    public void setForceSyncPending(boolean pending) {
        this.syncPending = pending;
    }

    /**
     * Whether the account can be used now, that is, it is not disabled.
     */
    public boolean isAvailable(Context context) {
        return !isDisabled();
    }

    /**
     * Quiet time applies only while both its start and end are set.
     */
    public boolean isIgnoreQuietTime() {
        // isInQuietTime likewise reports false when either end is empty.
        return TextUtils.isEmpty(quietTimeFrom) || TextUtils.isEmpty(quietTimeTo);
    }

    public boolean isRingNotified() {
        return ringNotified;
    }

    public void setRingNotified(boolean ringNotified) {
        this.ringNotified = ringNotified;
    }

    /**
     * Whether any of the addresses is the account's own address or one of its identities'.
     */
    public boolean isAnIdentity(Address[] addresses) {
        // A null array is never an identity; null entries are skipped, and addresses match the
        // account or identity emails ignoring case.
        if (addresses == null) {
            return false;
        }
        for (Address address : addresses) {
            if (address == null || address.getAddress() == null) {
                continue;
            }
            String value = address.getAddress();
            if (value.equalsIgnoreCase(getEmail())) {
                return true;
            }
            for (Identity identity : getIdentities()) {
                if (value.equalsIgnoreCase(identity.getEmail())) {
                    return true;
                }
            }
        }
        return false;
    }

    //-------------------------------
    // Names the other classes use for the settings above
    //-------------------------------

    /** The description, or the email address when the account has none. */
    public String getDisplayName() {
        String description = getDescription();
        return StringUtils.isEmpty(description) ? getEmail() : description;
    }

    /** The account as the system's account list names it: its email address. */
    public String getAccountName() {
        return getEmail();
    }

    public String getAccountUuid() {
        return getUuid();
    }

    public String getKey() {
        return getUuid();
    }

    public String getIdentifier() {
        return getUuid();
    }

    public String getEmailAddress() {
        return getEmail();
    }

    /** The infra account id: the id the script layer and the server know this account by. */
    public String getId() {
        return getInfraAccountId();
    }

    public String getInfraId() {
        return getInfraAccountId();
    }

    public String getAccountId() {
        return getInfraAccountId();
    }

    public String getAccountJid() {
        return getInfraAccountId();
    }

    public String getInfraUserId() {
        // A missing wire representation gives "0".
        return String.valueOf(getUserRegAccountId());
    }

    public String getOldDmUidValue() {
        return getOldDmUid();
    }

    public String getInboxName() {
        return getInboxFolderName();
    }

    public Store.StoreType getAccountType() {
        return getStoreType();
    }

    public String getIncomingProtocol() {
        return getProtocolType();
    }

    public String getProtocolLabel() {
        return getProtocolDisplayName();
    }

    public InfraAccount.Provider getProvider() {
        return getInfraProvider();
    }

    /** The stored settings of the server account, with its credentials. */
    public InfraAccount getServerSettings() {
        return getInfraAccount();
    }

    /** The server's host name, or the domain of the email address when no server is stored. */
    public String getServerHost() {
        if (!StringUtils.isEmpty(serverDomain)) {
            return serverDomain;
        }
        String email = getEmail();
        int at = email == null ? -1 : email.indexOf('@');
        return at < 0 ? email : email.substring(at + 1);
    }

    /** The identities' addresses other than the account's own. */
    public List<String> getAliases() {
        // Keeps identity order, skips null addresses and the account's own one (case ignored), and
        // drops exact repeats.
        List<String> aliases = new ArrayList<>();
        for (Identity identity : getIdentities()) {
            String address = identity.getEmail();
            if (address != null && !address.equalsIgnoreCase(getEmail()) && !aliases.contains(address)) {
                aliases.add(address);
            }
        }
        return aliases;
    }

    /** The folder messages were last moved to; the next move dialog offers it first. */
    public String getLastMoveFolder() {
        return lastMoveFolder;
    }

    public void setLastMoveFolder(String folderName) {
        this.lastMoveFolder = folderName;
    }

    /** True while a load of the account's folder under this filter has been asked for and not come in. */
    public boolean isPendingFolder(String accountUuid, FilterType filter) {
        // The key joins the uuid and the filter's toString() label with "/"; setPendingFolder
        // builds it the same way, so both stay in step, and a null filter gives "null".
        return pendingFolders.contains(accountUuid + "/" + filter);
    }

    public void setPendingFolder(String accountUuid, FilterType filter, boolean pending) {
        String key = accountUuid + "/" + filter;
        if (pending) {
            pendingFolders.add(key);
        } else {
            pendingFolders.remove(key);
        }
    }

    /** The first alias address, or the empty string when the account has none. */
    public String getAliasEmail() {
        List<String> aliases = getAliases();
        return aliases.isEmpty() ? "" : aliases.get(0);
    }

    public Address getSenderAddress() {
        return new Address(getEmail(), getDisplayName());
    }

    public boolean isOwnAddress(Address[] addresses) {
        return isAnIdentity(addresses);
    }

    /** A pattern matching the account's address, for removing it from text that leaves the device. */
    public String getStripPattern() {
        // Pattern.quote makes dots and plus signs in the address match literally; an empty address
        // gives null.
        return StringUtils.isEmpty(getEmail()) ? null : java.util.regex.Pattern.quote(getEmail());
    }

    /** A pattern matching the account's own name where it differs from its address. */
    public String getSecondaryStripPattern() {
        String description = getDescription();
        // Null when the description is empty or just the email, so nothing is removed twice.
        return StringUtils.isEmpty(description) || description.equals(getEmail()) ? null : java.util.regex.Pattern.quote(description);
    }

    public AccountColorStyle getChip(boolean active, boolean selected, boolean pressed, boolean focused, boolean secondary) {
        return getColorStyle(active, selected, pressed, focused, secondary);
    }

    public String getDefaultSourceFolder() {
        return getInboxFolderName();
    }

    public String getDefaultDestFolder() {
        return getSpamFolderName();
    }

    /** The infra id of the inbox folder, or null while the folders are unknown. */
    public String getDefaultFolderId() {
        // Takes the first folder in array order whose id ends in ".inbox" or ".0", or whose name
        // equals the inbox folder name ignoring case.
        InfraFolder[] folders = getInfraFolders();
        if (folders != null) {
            for (InfraFolder folder : folders) {
                if (folder != null && folder.id != null
                        && (folder.id.endsWith(".inbox") || folder.id.endsWith(".0") || getInboxFolderName().equalsIgnoreCase(folder.name))) {
                    return folder.id;
                }
            }
        }
        return null;
    }

    public String getFolderId() {
        return getDefaultFolderId();
    }

    /**
     * Matches the name against each folder's name or id exactly, case included.
     */
    public boolean hasFolder(String folderName) {
        InfraFolder[] folders = getInfraFolders();
        if (folderName == null || folders == null) {
            return false;
        }
        for (InfraFolder folder : folders) {
            if (folder != null && (folderName.equals(folder.name) || folderName.equals(folder.id))) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSpamFolder() {
        return !StringUtils.isEmpty(getSpamFolderName());
    }

    public ConversationListView getConversationListView() {
        return lastConversationListView;
    }

    /**
     * Goes through the trimmed cache and the delayed file write.
     */
    public void setInboxView(ConversationListView view) {
        cacheConversationListView(view);
    }

    /**
     * Only stores the view; unlike setInboxView it is neither trimmed nor saved.
     */
    public void setSavedFilterView(ConversationListView view) {
        setConversationListViewCache(view);
    }

    public void setFolderList(InfraFolder[] folders) {
        setInfraFolders(folders);
    }

    public void updateFromInfra(InfraAccount account) {
        setInfraAccount(account);
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setAvatarLink(String avatarLink) {
        setBlueAvatarLink(avatarLink);
    }

    public PictureMode getShowPicturesMode() {
        return getShowPictures();
    }

    public void setShowPicturesMode(PictureMode mode) {
        setShowPictures(mode);
    }

    public boolean isMarkAsReadOnView() {
        return isMarkMessageAsReadOnView();
    }

    public void setMarkAsReadOnView(boolean markAsReadOnView) {
        setMarkMessageAsReadOnView(markAsReadOnView);
    }

    public boolean isQuietTime(long time) {
        return isInQuietTime(time);
    }

    /** The calendars the account syncs, as the raw JSON list the calendar screen stores. */
    public String getSyncKey() {
        return getSupportedCalendarRaw();
    }

    public void setSyncKey(String syncKey) {
        setSupportedCalendarRaw(syncKey);
    }

    public void setSyncKeyValue(String syncKey) {
        setSupportedCalendarRaw(syncKey);
    }

    public boolean isCalendarSyncing() {
        return hasCalendars() && isSyncEnabled();
    }

    public boolean isAccountRemoved() {
        return isRemoved();
    }

    public boolean isNotificationEnabled() {
        return isEnableNewMailNotification();
    }

    /** Cloud push as the user set it, whether or not the device allows it now. */
    public boolean isCloudPushConfigured() {
        return cloudPushEnabled;
    }

    public boolean isPushActiveMode() {
        return isPushActive;
    }

    /** A push connection runs while the server knows its connector id, or pseudo push polls. */
    public boolean isPushRunning() {
        return pushConnectorId != null || isPseudoPush();
    }

    public boolean isPseudoPushActive() {
        return isPseudoPush();
    }

    public void setPseudoPushState(boolean active) {
        setPseudoPush(active);
    }

    public void saveAccountPreferences(BluePreferences prefs) {
        save(prefs);
    }

    public void saveAccountPreferencesAsync(BluePreferences prefs, boolean runAsync) {
        saveAsync(prefs, runAsync);
    }

    /** How many operations on the server succeeded; none means the password was never accepted. */
    public int getLoginCount() {
        return successfulOperations;
    }

    public boolean isOAuth() {
        return isOauthAccount();
    }

    public boolean isGoogleOAuth() {
        return isGoogleAuth();
    }

    public boolean isYahooOAuth() {
        return isYahooAccount() && isOauthAccount();
    }

    public boolean isAol() {
        return isAolAccount();
    }

    /** The OAuth token kept for the account (its refresh token). */
    public String getOAuthToken() {
        return getRefreshToken();
    }

    public String getAccessToken() {
        return getDefaultRefreshToken();
    }

    public void setStatus(StatusBarEvent event) {
        setStatusBarEvent(event);
    }

    /** Suspended while its authentication failed for good. */
    public boolean isSuspended() {
        return getAccountState() == AccountState.PERMANENT_AUTH_ERROR;
    }

    public boolean needsReauthentication() {
        // Uses the effective event, so a global failure event replaces the account's own when
        // judging.
        StatusBarEvent event = getStatusBarEvent();
        return event != null && event.isReauthenticate();
    }

    /** Changes to the account or its folders that are not yet saved. */
    public boolean hasPendingChanges() {
        return infraAccountDirty || infraFoldersDirty;
    }

    /** The infra account reports problems, none of them critical. */
    public boolean hasWarnings() {
        InfraAccount account = getInfraAccount();
        // Needs a non-empty problem list with no critical problem; no infra account or no problems
        // gives false.
        return account != null && account.problems != null && account.problems.length > 0 && !account.existsCriticalProblem();
    }

    /** The drafts or the sent folder of this account: their messages can be sent again. */
    public boolean isDraftOrSentFolder(String folderName) {
        return folderName != null && (folderName.equals(getDraftsFolderName()) || folderName.equals(getSentFolderName()));
    }

    /** A filtered view saved on the account (see ConversationListStore.saveFilteredConversation). */
    public boolean hasCustomFilter() {
        return infraFilter != null;
    }

    /**
     * The list of the folder came out empty: records 0 as the folder's count for the filter the
     * special folder stands for (none is ALL) and returns the count recorded before (-1 if none).
     */
    public int updateFolderCount(String folderName, SpecialFolder specialFolder) {
        // LATER and DONE map to their filters, and NONE or null to ALL. Only ALL records 0, so for
        // LATER and DONE the result is the fixed 8 from getFolderFilterCount and nothing changes.
        FilterType filterType = specialFolder == SpecialFolder.LATER ? FilterType.LATER
                : specialFolder == SpecialFolder.DONE ? FilterType.DONE : FilterType.ALL;
        int previous = getFolderFilterCount(folderName, filterType);
        if (filterType == FilterType.ALL) {
            recordFilterCount(folderName, filterType, 0);
        }
        return previous;
    }

    /**
     * Whether everything of the account is on the device already: it does not sync with a
     * server (sync off, removed or waiting for a wipe), so a pull to refresh has nothing to fetch.
     */
    public boolean isOfflineReady() {
        return !isSyncEnabled() || isDisabled();
    }

    /**
     * Provider, incoming and outgoing setting ids with their timestamps and incoming connection
     * mode, stored under localKey-prefixed keys. An id of -1 means unknown; the outer class reads
     * it on load, writes it on save and removes it with the account.
     */
    public class ProviderSettingsCache {
        public long providerId = -1L;
        public long incomingSettingId = -1L;
        public long outgoingSettingId = -1L;
        public long timestamp = 0L;
        public long incomingTS = 0L;
        public long outgoingTS = 0L;
        public AbstractAccount.ConnectionMode incomingConnectionMode = AbstractAccount.ConnectionMode.IMMEDIATE_DISCONNECT;

        private void removePrefs(SharedPreferences.Editor editor) {
            editor.remove(localKey + ".providerId");
            editor.remove(localKey + ".incomingSettingId");
            editor.remove(localKey + ".outgoingSettingId");
            editor.remove(localKey + ".timestamp");
            editor.remove(localKey + ".incomingTS");
            editor.remove(localKey + ".outgoingTS");
            editor.remove(localKey + ".incomingConnectionMode");
        }

        private void readPrefs(SharedPreferences prefs) {
            providerId = prefs.getLong(localKey + ".providerId", -1L);
            incomingSettingId = prefs.getLong(localKey + ".incomingSettingId", -1L);
            outgoingSettingId = prefs.getLong(localKey + ".outgoingSettingId", -1L);
            timestamp = prefs.getLong(localKey + ".timestamp", 0L);
            incomingTS = prefs.getLong(localKey + ".incomingTS", 0L);
            outgoingTS = prefs.getLong(localKey + ".outgoingTS", 0L);
            // An unknown stored mode name throws from valueOf out of readPrefs.
            incomingConnectionMode = AbstractAccount.ConnectionMode.valueOf(prefs.getString(localKey + ".incomingConnectionMode",
                    AbstractAccount.ConnectionMode.IMMEDIATE_DISCONNECT.name()));
        }

        /**
         * Sets fixed id triples for six provider domains, only while providerId is still -1 and
         * getDomain returns a value. yahooAltSettings chooses between two triples for one domain;
         * other domains keep -1.
         */
        private void setDefaultsForProvider() {
            String providerDomain = MailAccount.this.getDomain();

            if (providerId == -1L && !StringUtils.isEmpty(providerDomain)) {
                if ("gmail.com".equals(providerDomain)) {
                    providerId = 2L;
                    incomingSettingId = 1L;
                    outgoingSettingId = 4L;
                } else if ("yahoo.com".equals(providerDomain)) {
                    if (MailAccount.this.yahooAltSettings) {
                        providerId = 134022L;
                        incomingSettingId = 269237L;
                        outgoingSettingId = 269238L;
                    } else {
                        providerId = 22L;
                        incomingSettingId = 87L;
                        outgoingSettingId = 92L;
                    }
                } else if ("outlook.com".equals(providerDomain)) {
                    providerId = 11L;
                    incomingSettingId = 42L;
                    outgoingSettingId = 48L;
                } else if ("office365.com".equals(providerDomain)) {
                    providerId = 166L;
                    incomingSettingId = 504L;
                    outgoingSettingId = 506L;
                } else if ("aol.com".equals(providerDomain)) {
                    providerId = 5L;
                    incomingSettingId = 16L;
                    outgoingSettingId = 26L;
                } else if ("mail.me.com".equals(providerDomain)) {
                    providerId = 14L;
                    incomingSettingId = 54L;
                    outgoingSettingId = 62L;
                }
            }
        }

        private void writePrefs(SharedPreferences.Editor editor) {
            editor.putLong(localKey + ".providerId", providerId);
            editor.putLong(localKey + ".incomingSettingId", incomingSettingId);
            editor.putLong(localKey + ".outgoingSettingId", outgoingSettingId);
            editor.putLong(localKey + ".timestamp", timestamp);
            editor.putLong(localKey + ".incomingTS", incomingTS);
            editor.putLong(localKey + ".outgoingTS", outgoingTS);
            // A null mode is not written, so readPrefs later falls back to IMMEDIATE_DISCONNECT.
            if (incomingConnectionMode != null) {
                editor.putString(localKey + ".incomingConnectionMode", incomingConnectionMode.name());
            }
        }
    }

    public enum DeleteAction {
        TRASH,
        ARCHIVE
    }

    /** The virtual folders a message list may show besides the account's own folders. */
    public enum SpecialFolder {
        NONE, LATER, DONE
    }

    /**
     * Modes are stored by name(); fromCode and getFetchModeCode work with ordinals, so reordering
     * the constants changes those codes.
     */
    public enum FetchMode {
        PUSH, POLL, MANUAL, CLIENT_FETCH_PUSH, PUSH_WITHOUT_DOWNLOAD, NO_PUSH;

        /**
         * The code equals the ordinal; any other value gives null.
         */
        public static FetchMode fromCode(int code) {
            switch (code) {
                case 0:
                    return PUSH;
                case 1:
                    return POLL;
                case 2:
                    return MANUAL;
                case 3:
                    return CLIENT_FETCH_PUSH;
                case 4:
                    return PUSH_WITHOUT_DOWNLOAD;
                case 5:
                    return NO_PUSH;
                default:
                    return null;
            }
        }

        /** The modes where the server pushes new mail: PUSH, CLIENT_FETCH_PUSH and PUSH_WITHOUT_DOWNLOAD. */
        public boolean isPush() {
            return this == PUSH || this == CLIENT_FETCH_PUSH || this == PUSH_WITHOUT_DOWNLOAD;
        }

        /**
         * PUSH and CLIENT_FETCH_PUSH share one short label, the server push wording for exchange
         * accounts; a mode without a case returns "".
         */
        public String getShortLabel(boolean isExchange) {
            switch (this) {
                case PUSH:
                case CLIENT_FETCH_PUSH:
                    if (isExchange) {
                        return StringResolver.getInstance().getString("fetch_mode_server_push", R.string.fetch_mode_server_push_short);
                    }
                    return StringResolver.getInstance().getString("settings_fetch_mode_entries_push", R.string.settings_fetch_mode_entries_push);
                case POLL:
                    return StringResolver.getInstance().getString("settings_fetch_mode_entries_fetch", R.string.settings_fetch_mode_entries_fetch);
                case MANUAL:
                    return StringResolver.getInstance().getString("settings_fetch_mode_entries_manual", R.string.settings_fetch_mode_entries_manual);
                case NO_PUSH:
                    return StringResolver.getInstance().getString("settings_fetch_mode_entries_no_push", R.string.settings_fetch_mode_entries_no_push);
                default:
                    return "";
            }
        }

        public String getLabel() {
            return getLabelWithPush(false);
        }

        /**
         * Same mapping as getShortLabel but with the full server push string for exchange
         * accounts.
         */
        public String getLabelWithPush(boolean isExchange) {
            switch (this) {
                case PUSH:
                case CLIENT_FETCH_PUSH:
                    if (isExchange) {
                        return StringResolver.getInstance().getString("fetch_mode_server_push", R.string.fetch_mode_server_push);
                    }
                    return StringResolver.getInstance().getString("settings_fetch_mode_entries_push", R.string.settings_fetch_mode_entries_push);
                case POLL:
                    return StringResolver.getInstance().getString("settings_fetch_mode_entries_fetch", R.string.settings_fetch_mode_entries_fetch);
                case MANUAL:
                    return StringResolver.getInstance().getString("settings_fetch_mode_entries_manual", R.string.settings_fetch_mode_entries_manual);
                case NO_PUSH:
                    return StringResolver.getInstance().getString("settings_fetch_mode_entries_no_push", R.string.settings_fetch_mode_entries_no_push);
                default:
                    return "";
            }
        }

        /**
         * PUSH and CLIENT_FETCH_PUSH share "push"; a mode without a case returns "unknown".
         */
        public String getWireName() {
            switch (this) {
                case PUSH:
                case CLIENT_FETCH_PUSH:
                    return "push";
                case POLL:
                    return "fetch";
                case MANUAL:
                    return "manual";
                case NO_PUSH:
                    return "no push";
                default:
                    return "unknown";
            }
        }

        /**
         * Check for active push mode.
         *
         * @return Active push if mode is one of client push or server push.
         */
        public boolean isPushMode() {
            switch (this) {
                case PUSH:
                case CLIENT_FETCH_PUSH:
                case PUSH_WITHOUT_DOWNLOAD:
                    return true;
                default:
                    return false;
            }
        }
    }

    public enum MessageFormat2 {
        TEXT,
        HTML,
        AUTO
    }

    public enum QuoteStyle {
        PREFIX,
        HEADER
    }

    public enum SearchableFolders {
        ALL,
        DISPLAYABLE,
        NONE
    }

    public enum PictureMode {
        NEVER,
        ALWAYS
    }

    public enum FolderDisplayMode {
        NONE,
        ALL,
        FIRST_CLASS,
        FIRST_AND_SECOND_CLASS,
        NOT_SECOND_CLASS
    }

    public enum NotificationMode {
        NORMAL,
        PRESSURE_FIRST,
        PRESSURE
    }

    /**
     * Reasons for a fetch mode change.
     */
    public enum FetchChangeSource {
        AUTOMATIC,
        CHANGED_BY_USER,
        MANUAL,
        UNKNOWN
    }

    /**
     * Ordinal + 1 is the stored day number, and SUNDAY is 1 as in java.util.Calendar.
     */
    public enum Weekday {
        SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY;

        /**
         * Parses ";"-separated 1-based day numbers, e.g. "2;6;1" gives MONDAY, FRIDAY and SUNDAY;
         * non-numeric tokens and numbers above 7 are skipped, and an empty string gives an empty
         * set.
         */
        public static EnumSet<Weekday> parseDays(String days) {
            EnumSet<Weekday> parsedDays = EnumSet.noneOf(Weekday.class);
            if (StringUtils.isEmpty(days)) {
                return parsedDays;
            }
            String[] tokens = days.split(";");
            Weekday[] values = values();
            for (String token : tokens) {
                try {
                    int day = Integer.parseInt(token);
                    if (values.length > (day - 1)) {
                        parsedDays.add(values[day - 1]);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            return parsedDays;
        }

        /**
         * Writes the days Monday first with Sunday last, e.g. {SUNDAY, MONDAY, FRIDAY} gives
         * "2;6;1", which parseDays reads back to the same set.
         */
        public static String formatDays(Set<Weekday> days) {
            List<Weekday> list = new ArrayList<>(days);
            Collections.sort(list, new SundayLastComparator());
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            for (Weekday day : list) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append(";");
                }
                sb.append(day.ordinal() + 1);
            }
            return sb.toString();
        }

        public static class SundayLastComparator implements Comparator<Weekday> {
            @Override
            public int compare(Weekday lhs, Weekday rhs) {
                int l = lhs.ordinal();
                int r = rhs.ordinal();

                // SUNDAY (ordinal 0) sorts after every other day; the rest keep ordinal order.
                if (l == 0) {
                    return 1;
                }

                if (r == 0) {
                    return -1;
                }

                return Integer.compare(l, r);
            }

            @Override
            public boolean equals(Object obj) {
                return false;
            }
        }
    }

    /**
     * Saved by name(), so renaming a constant makes stored events unreadable by valueOf.
     */
    public enum StatusBarEvent {
        SUCCESS, NO_NETWORK, NO_CONNECTION, FAILURE, SPECIFIC_FAILURE, CERTIFCATE_ERR, SERVER_NO_REPONSE, REAUTHENTICATE_ERR, TOO_MANY_CONNECTIONS, PROTOCOL_MESSAGE, CHECKING_MAIL, SENDING_MAIL, IMAIL_SENT, MAIL_SENT;

        /**
         * SUCCESS with no recorded sync (0 or less) returns null, so callers must handle a missing
         * text; quickSync picks the short checking text instead of the one naming the account.
         */
        public String getStatusText(MailAccount account, long lastAccountSync, boolean quickSync) {
            switch (this) {
                case FAILURE:
                case SPECIFIC_FAILURE:
                case CERTIFCATE_ERR:
                case SERVER_NO_REPONSE:
                case REAUTHENTICATE_ERR:
                case PROTOCOL_MESSAGE:
                    return StringResolver.getInstance().getString("status_bar_view_failure", R.string.status_bar_view_failure);
                case NO_CONNECTION:
                    return StringResolver.getInstance().getString("cannot_connect_to_server", R.string.cannot_connect_to_server);
                case NO_NETWORK:
                    return StringResolver.getInstance().getString("status_bar_view_no_network", R.string.status_bar_view_no_network);
                case SUCCESS:
                    if (lastAccountSync <= 0L) {
                        return null;
                    }
                    return StringResolver.getInstance().format("status_bar_view_success", R.string.status_bar_view_success,
                            DateUtils.getRelativeTimeSpanString(AppContext.get(), lastAccountSync));
                case TOO_MANY_CONNECTIONS:
                    return StringResolver.getInstance().getString("status_bar_view_failure", R.string.status_bar_view_failure);
                case CHECKING_MAIL:
                    if (quickSync) {
                        return StringResolver.getInstance().getString("status_bar_view_checking_mail_simple", R.string.status_bar_view_checking_mail_simple);
                    }
                    return StringResolver.getInstance().format("status_bar_view_checking_mail_v2", R.string.status_bar_view_checking_mail_v2, account.getDescription());
                case SENDING_MAIL:
                    return StringResolver.getInstance().getString("status_bar_view_sending_mail", R.string.status_bar_view_sending_mail);
                case MAIL_SENT:
                    return StringResolver.getInstance().getString("status_bar_view_mail_sent", R.string.status_bar_view_mail_sent);
                case IMAIL_SENT:
                    return StringResolver.getInstance().getString("status_bar_view_imail_sent", R.string.status_bar_view_imail_sent);
                default:
                    return "";
            }
        }

        /**
         * Builds the longer text with an error code for failures; PROTOCOL_MESSAGE shows the
         * provider's message text when there is one and an internal-error text otherwise, and
         * other events reuse getStatusText without quickSync.
         */
        public String getDetailText(MailAccount account, long lastAccountSync) {
            switch (this) {
                case TOO_MANY_CONNECTIONS: {
                    String errorCode = StringResolver.getInstance().getString("error_too_many_connections_number", R.string.error_too_many_connections_number);
                    return StringResolver.getInstance().format("status_bar_view_too_many_conn_full_txt", R.string.status_bar_view_too_many_conn_full_txt, errorCode);
                }
                case FAILURE: {
                    String errorCode = StringResolver.getInstance().getString("error_password_change_number", R.string.error_password_change_number);
                    return StringResolver.getInstance().format("status_bar_view_failure_full_txt", R.string.status_bar_view_failure_full_txt, errorCode, account.getLastSyncError());
                }
                case SPECIFIC_FAILURE:
                    return account.getLastSyncError();
                case CERTIFCATE_ERR: {
                    String errorCode = StringResolver.getInstance().getString("error_code_certificate_error_imap", R.string.error_code_certificate_error_imap);
                    return StringResolver.getInstance().format("notification_certificate_error_text", R.string.notification_certificate_error_text, errorCode, account.getEmail());
                }
                case SERVER_NO_REPONSE: {
                    String errorCode = StringResolver.getInstance().getString("error_no_server_response", R.string.error_no_server_response);
                    return StringResolver.getInstance().format("status_bar_view_no_response_full_txt", R.string.status_bar_view_no_response_full_txt, errorCode);
                }
                case REAUTHENTICATE_ERR: {
                    String errorText = StringResolver.getInstance().format("error_reauthenticate", R.string.error_reauthenticate);
                    return StringResolver.getInstance().format("reauth_account", R.string.reauth_account, account.getEmail(), errorText);
                }
                case PROTOCOL_MESSAGE: {
                    Provider.ProtocolMessage message = account.getLastProtocolMessage();
                    if (message != null) {
                        String text = message.message;
                        if (text != null) {
                            return text;
                        }
                    }
                    String errorCode = StringResolver.getInstance().format("error_internal", R.string.error_internal);
                    return StringResolver.getInstance().format("status_bar_view_internal_error", R.string.status_bar_view_internal_error, errorCode);
                }
                default:
                    return getStatusText(account, lastAccountSync, false);
            }
        }

        /**
         * The only event loadFromPreferences keeps across a reload; needsReauthentication also
         * tests it.
         */
        public boolean isReauthenticate() {
            return this == REAUTHENTICATE_ERR;
        }

        public boolean isConnectionProblem() {
            boolean result = isSuccessfulState();
            if (!result) {
                switch (this) {
                    case NO_CONNECTION:
                    case NO_NETWORK:
                        result = true;
                        break;
                    default:
                        break;
                }
            }
            return result;
        }

        /**
         * SUCCESS and the checking, sending and sent states count as successful; the failure and
         * connection states do not.
         */
        public boolean isSuccessfulState() {
            switch (this) {
                case SUCCESS:
                case CHECKING_MAIL:
                case SENDING_MAIL:
                case MAIL_SENT:
                case IMAIL_SENT:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Each type is built with its ascending and descending label strings and a default direction.
     */
    public enum SortType {
        SORT_DATE(StringResolver.getInstance().getString("sort_earliest_first", R.string.sort_earliest_first),
                StringResolver.getInstance().getString("sort_latest_first", R.string.sort_latest_first), false),
        SORT_ARRIVAL(StringResolver.getInstance().getString("sort_earliest_first", R.string.sort_earliest_first),
                StringResolver.getInstance().getString("sort_latest_first", R.string.sort_latest_first), false),
        SORT_SUBJECT(StringResolver.getInstance().getString("sort_subject_alpha", R.string.sort_subject_alpha),
                StringResolver.getInstance().getString("sort_subject_re_alpha", R.string.sort_subject_re_alpha), true),
        SORT_SENDER(StringResolver.getInstance().getString("sort_sender_alpha", R.string.sort_sender_alpha),
                StringResolver.getInstance().getString("sort_sender_re_alpha", R.string.sort_sender_re_alpha), true),
        SORT_UNREAD(StringResolver.getInstance().getString("sort_unread_first", R.string.sort_unread_first),
                StringResolver.getInstance().getString("sort_unread_last", R.string.sort_unread_last), true),
        SORT_FLAGGED(StringResolver.getInstance().getString("sort_flagged_first", R.string.sort_flagged_first),
                StringResolver.getInstance().getString("sort_flagged_last", R.string.sort_flagged_last), true),
        SORT_ATTACHMENT(StringResolver.getInstance().getString("sort_attach_first", R.string.sort_attach_first),
                StringResolver.getInstance().getString("sort_unattached_first", R.string.sort_unattached_first), true);

        public boolean isDefaultAscending;

        SortType(String ascending, String descending, boolean defaultAscending) {
            isDefaultAscending = defaultAscending;
        }

        /**
         * isSortAscending falls back to this when a type has no entry; SORT_DATE and SORT_ARRIVAL
         * default to descending, all others to ascending.
         */
        public boolean isAscending() {
            return isDefaultAscending;
        }
    }

    public enum SchedulerType {
        ACCOUNT_MANAGER,
        JOB_SCHEDULER,
        GCM_TASK,
        ALARM_MNGR,
        NO_SCHEDULE,
        UNDEFIND
    }

    /**
     * Saved by name() under ".state"; getAuthState maps it to the shared AuthState values.
     */
    public enum AccountState {
        VALID,
        AUTHENTICATION_ERROR,
        PERMANENT_AUTH_ERROR,
        SERVER_REGISTRATION_ERROR
    }

    public enum FilterType {
        ALL, INCOMING, LATER, DONE, UNREAD, FLAGGED, SEARCH, SCHEDULED_OUTBOX;

        /**
         * Reverses getCode for ALL, UNREAD, FLAGGED, INCOMING, DONE and LATER; any other code
         * gives ALL.
         */
        public static FilterType fromCode(int code) {
            switch (code) {
                case 0:
                    return ALL;
                case 1:
                    return UNREAD;
                case 2:
                    return FLAGGED;
                case 3:
                    return INCOMING;
                case 4:
                    return DONE;
                case 5:
                    return LATER;
                default:
                    return ALL;
            }
        }

        /**
         * SEARCH shares 0 with ALL, so fromCode turns it back into ALL; SCHEDULED_OUTBOX gives -1,
         * which fromCode also maps to ALL.
         */
        public int getCode() {
            switch (this) {
                case ALL:
                case SEARCH:
                    return 0;
                case INCOMING:
                    return 3;
                case LATER:
                    return 5;
                case DONE:
                    return 4;
                case UNREAD:
                    return 1;
                case FLAGGED:
                    return 2;
                default:
                    return -1;
            }
        }

        /**
         * Returns resolved label text, not the constant name; keys built by string concatenation
         * or toString therefore hold the label, while recordFilterCount uses name().
         */
        @Override
        public String toString() {
            StringResolver resolver = StringResolver.getInstance();
            switch (this) {
                case ALL:
                    return resolver.getString("messages_filter_all", R.string.messages_filter_all);
                case INCOMING:
                    return resolver.getString("messages_filter_incoming", R.string.messages_filter_incoming);
                case LATER:
                    return resolver.getString("messages_filter_later", R.string.messages_filter_later);
                case DONE:
                    return resolver.getString("messages_filter_done", R.string.messages_filter_done);
                case UNREAD:
                    return resolver.getString("messages_filter_unread", R.string.messages_filter_unread);
                case FLAGGED:
                    return resolver.getString("messages_filter_flagged", R.string.messages_filter_flagged);
                case SCHEDULED_OUTBOX:
                    return resolver.getString("scheduled_outbox", R.string.scheduled_outbox);
                default:
                    return super.toString();
            }
        }
    }
}
