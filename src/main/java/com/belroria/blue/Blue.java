package com.belroria.blue;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;

import com.belroria.blue.activity.MessageList;

import org.apache.commons.lang.mutable.MutableInt;

import unnamed.ActivityHolder;
import unnamed.AnalyticsLogger;
import unnamed.AppBootstrap;
import unnamed.AppContext;
import unnamed.AppTracker;
import unnamed.ColorScheme;
import unnamed.DefaultMessagingConnectionManager;
import unnamed.FontSizes;
import unnamed.LogLevel;
import unnamed.MailAccount;
import unnamed.NotificationModeSettings;
import unnamed.PushRegistrationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application. Holds the global settings in static fields: {@link #load(SharedPreferences)}
 * reads them from the app's shared preferences when the app starts and {@link #save} stages them
 * into an editor that the caller commits.
 */
public class Blue extends Application {
    public static final String LOG_TAG = "Blue";

    public static Blue app;

    public static final boolean BLUE_DEBUG = false;
    public static final boolean DEBUG = false;
    public static final boolean IS_BETA = false;
    public static final boolean IS_STAGING = false;

    /** Number of messages shown in a folder before "load more". */
    public static final int DEFAULT_VISIBLE_LIMIT = 25;

    public static final String ERROR_FOLDER_NAME = "Blue-errors";

    /** Time a manual refresh may hold its wake lock, in milliseconds. */
    public static final long MANUAL_WAKE_LOCK_TIMEOUT = 120000L;

    /** The database version that the current build expects. */
    public static final int DATABASE_VERSION = 1;

    public static boolean sForceAccountsRefresh;
    public static boolean showUILogger;
    public static boolean isFirstTimeInit;

    /** Shared pool for background work. */
    public static final ExecutorService threadPool = Executors.newCachedThreadPool();

    /** Runs event work one task at a time, in submission order. */
    public static final ExecutorService eventSerialExecutor = Executors.newSingleThreadExecutor();

    public static final RelativeDatesCache mDatesCache = new RelativeDatesCache();

    public enum Theme {
        LIGHT,
        DARK,
        BLACK
    }

    public enum DateFormatE {
        RELATIVE,
        ABSOLUTE
    }

    public enum DozeState {
        DOZE_ENABLED,
        DOZE_DISABLED,
        NOT_SUPPORTED
    }

    public enum DozeFooterStage {
        STAGE_1,
        STAGE_2,
        HIDDEN
    }

    public enum InitializationState {
        NOT_STARTED,
        AWAITING_FIRST_ACTIVITY_CONTEXT_INIT,
        COMPLETE
    }

    public enum ShowOnDeleteOption {
        NEXT_MAIL,
        PREV_MAIL,
        MESSAGE_LIST
    }

    public enum ContactPictureSize {
        SMALL,
        LARGE
    }

    /** Days in the order of the calendar view: ordinal 0 is Sunday. */
    public enum CalDayOfWeek {
        SUNDAY,
        MONDAY,
        TUESDAY,
        WEDNESDAY,
        THURSDAY,
        FRIDAY,
        SATURDAY
    }

    public enum CalTimeFormat {
        AM_PM,
        H24
    }

    public enum CalendarDefaultView {
        DAY,
        WEEK,
        MONTH,
        AGENDA,
        LAST_OPENED
    }

    /**
     * Actions of the swipe menus, the message view and the notifications. Lists of them are stored
     * by ordinal, so new constants go at the end.
     */
    public enum SwipeMenuAction {
        READ,
        DELETE,
        ARCHIVE,
        STAR,
        MOVE,
        SPAM,
        REPLY,
        REPLY_ALL,
        FORWARD,
        QUICK_REPLY,
        LATER_OPTIONS,
        LATER_DEFAULT,
        DONE,
        CONFIGURE,
        MORE,
        NEXT_PREV,
        MARK_ALL,
        SHOW_ORIGINAL,
        PRINT
    }

    /**
     * Formats message dates for the lists and keeps the text per day, so a list of many messages
     * formats each day once. The weight tells how far back the date is: 0 today, 1 yesterday, 2
     * within the last week, 3 older.
     */
    public static class RelativeDatesCache {
        public static class DateCache {
            public CharSequence display;
            public CharSequence contentDesc;
            public int weight;
        }

        private final Map<String, DateCache> cache = new ConcurrentHashMap<>();

        public DateCache get(Context context, long time, MutableInt weight) {
            Calendar now = Calendar.getInstance();
            Calendar then = Calendar.getInstance();
            then.setTimeInMillis(time);
            int days = daysBetween(then, now);
            int w = days <= 0 ? 0 : days == 1 ? 1 : days < 7 ? 2 : 3;
            // Times of today differ per message; older dates share one entry per day.
            String key = w == 0 ? "t" + time / DateUtils.MINUTE_IN_MILLIS
                    : "d" + then.get(Calendar.YEAR) + "." + then.get(Calendar.DAY_OF_YEAR);
            DateCache entry = cache.get(key);
            if (entry == null) {
                entry = new DateCache();
                entry.weight = w;
                if (w == 0) {
                    entry.display = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME);
                } else if (w == 1) {
                    entry.display = DateUtils.getRelativeTimeSpanString(time, now.getTimeInMillis(), DateUtils.DAY_IN_MILLIS);
                } else if (w == 2) {
                    entry.display = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY);
                } else if (dateFormat == DateFormatE.ABSOLUTE || then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
                    entry.display = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
                } else {
                    entry.display = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                }
                entry.contentDesc = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
                cache.put(key, entry);
            }
            if (weight != null) {
                weight.setValue(entry.weight);
            }
            return entry;
        }

        public void clear() {
            cache.clear();
        }

        private static int daysBetween(Calendar then, Calendar now) {
            Calendar a = (Calendar) then.clone();
            Calendar b = (Calendar) now.clone();
            for (Calendar c : new Calendar[] {a, b}) {
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
            }
            return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS);
        }
    }

    /**
     * Times named stretches of the app's work, such as the startup steps: start marks the
     * beginning, stop ends the stretch and gives its length in milliseconds (-1 when it was
     * never started).
     */
    public static class Profiler {
        private final Map<String, Long> started = new ConcurrentHashMap<>();
        private final Map<String, Long> durations = new ConcurrentHashMap<>();

        public void start(String label) {
            started.put(label, SystemClock.elapsedRealtime());
        }

        /** Starts a measure that a later stop with the same label ends. */
        public void startMeasure(String label) {
            start(label);
        }

        public long stop(String label) {
            Long begin = started.remove(label);
            if (begin == null) {
                return -1L;
            }
            long duration = SystemClock.elapsedRealtime() - begin;
            durations.put(label, duration);
            log("%s took %d ms", label, duration);
            return duration;
        }
    }

    private static boolean executeOnCluster = false;
    private static boolean executeOnConversation = true;
    private static boolean darkThemeInvertIcons = false;
    private static boolean hideReadChip = false;
    private static boolean showDeleteConfirm = true;
    private static boolean limitedAnalyticsData = false;
    private static boolean dockTabsToBottom = false;
    private static boolean groupConversations = true;
    private static boolean showExecuteClusterConfirm = true;
    private static boolean useElegantReadChip = true;
    private static boolean useOldElegantReadChip = false;
    private static boolean clusterConversations = true;
    private static boolean clusterPeople = false;
    private static boolean groupsFeatureEnabled = false;
    private static boolean pseudoPushRunning = false;
    private static boolean openUnifiedInbox = false;
    private static boolean openUnifiedFromNotifications = true;
    private static boolean defaultReplyToAll = false;
    private static boolean twitterShareSeen = false;
    private static boolean stickyCompose = true;
    private static boolean showGroups = true;
    private static boolean showAccountDescInPicker = false;
    private static boolean imailEnabled = false;
    private static boolean enableServerServices = true;
    private static boolean retryDeviceUpdateSettings = false;
    private static boolean showConversations = true;
    private static boolean notShowUnsubscribeButton = false;
    private static boolean showGemDialogExplainForFirstTime = true;
    private static boolean showShareDialogExplainForFirstTime = true;
    private static boolean supportEWSNewSync = false;
    private static boolean didUpgradeTo181 = false;
    private static boolean showTOSUpdate = false;
    private static boolean noaDevice = false;
    private static boolean dlyDevice = false;
    private static boolean installAnalyticSent = false;
    private static boolean alreadyOpened = false;
    private static boolean wearFullNotifications = false;
    private static boolean unreadSubjectBold = true;
    private static boolean sendPlainTextOnly = false;
    private static boolean shareTwitterEnable = true;
    private static boolean logFilesEnabled = false;
    private static boolean largeListSeparator = false;
    private static boolean gemClickedForTheFirstTime = false;
    private static boolean gemCountryCodeAllowedBasic = false;
    private static boolean gemCountryCodeAllowedFetched = false;
    private static boolean enableZeroInboxImage = true;
    private static boolean enableRTM = true;
    private static boolean enablePushServices = true;
    private static boolean enablePullBack = true;
    private static boolean clickOpenCluster = true;
    private static boolean badgeSinceVisit = false;
    private static boolean writeLogcat = false;
    private static boolean vibrateInMultiEdit = true;
    private static boolean userDisabledNotificationsWarning = false;
    private static boolean upgradeActivityShown = false;
    private static boolean stickyReplyOptions = false;
    private static boolean showMailListPreview = true;
    private static boolean setUserConfig = false;
    private static boolean samsungBadgeCleared = false;
    private static boolean masterSyncEnabled = true;
    private static boolean wasSuccessfulMagicSync = false;
    private static boolean installedAppsSent = false;
    private static boolean hideDaysToSyncFooter = false;
    private static boolean gemSupported = true;
    private static boolean fabActionBgFull = false;
    private static boolean enableSpamServices = true;
    private static boolean enableSmallNotification = false;
    private static boolean enableSnoozeNotifications = true;
    private static boolean enableSignatureFooter = true;
    private static boolean enableSendMessageSound = true;
    private static boolean enableNewMailSound = true;
    private static boolean enableActionBarColorFromAccount = false;
    private static boolean dontShowSearchBar = false;
    private static boolean didGenerateDeviceVendorId = false;
    private static boolean devForceEnableGem = false;
    private static boolean cancelAllNotifications = true;
    private static boolean badgerNotSupported = false;
    private static boolean autoDownloadOnWiFi = true;
    private static boolean autoDarkTheme = false;
    private static boolean askToEnableMasterSync = true;
    private static boolean allowRightLongSwipe = true;
    private static boolean allowLeftLongSwipe = true;
    private static boolean gemButtonVisible = true;
    private static boolean includeIMailFooter = true;
    private static boolean markConversationRead = true;
    private static boolean showContactName = true;
    private static boolean sentFolderWithUnreadCalculation = false;
    private static boolean messageListStars = true;
    private static boolean messageListSenderAboveSubject = true;
    private static boolean requiresWhatsNewDialog = false;
    private static boolean didInfraMigrateToDM2 = false;
    private static boolean didClientMigrateToDM2 = false;
    private static boolean shouldForceUpgrade = false;
    private static boolean shouldResetRtmConfig = false;
    private static boolean retryGcmRegistration = false;
    private static boolean ignorePlayServiceErr = false;
    private static boolean firstForegroundAfterUpgrade = false;
    private static boolean expandedPremiumThemeList = false;
    private static boolean enablePhoneVerify = false;
    private static boolean didSendInitialTOSUmg = false;
    private static boolean manufacturerBatteryAlreadyHandled = false;
    private static boolean showSnackOnPeopleOnlyFirstTimeAppLunch = false;
    private static boolean shouldForceLockApp = false;
    private static int userId = 0;
    private static int build = 0;
    private static int prevBuild = 0;
    private static int installBuild = 0;
    private static int gcmComebackId = 0;
    private static int gcmComebackIdAccountAdd = 0;
    private static int gcmComebackIdSignupSuccess = 0;
    private static int scheduledGcmRetries = 0;
    private static int numOfDailySentMails = 0;
    private static int gemCountLimitPerDay = 0;
    private static int gemGeneratedPerDay = 0;
    private static int lastCheckedOsApiVersion = 0;
    private static int lightThemeIndex = 0;
    private static int pieNightModeStatus = 0;
    private static int sysMsgErrSnoozeTimePlayService = 0;
    private static int defaultMessagesFilter = 0;
    private static int defaultPeopleFilter = 0;
    private static int daysToSyncInternal = 30;
    private static int easDaysToSyncInternal = 14;
    private static int otherDaysToSyncInternal = 30;
    private static int autoDownloadMessagesSize = 100000;
    private static int fetchFrequncyMins = 15;
    private static int numOfDuplicateAnalytics = 1;
    private static int successfulDailyRTMConnections = 0;
    private static int failedDailyRTMConnections = 0;
    private static int simulator = -1;
    private static int messageListPreviewLines = 2;
    private static int specialFeatures = -1;
    private static long debugStartTime = 0L;
    private static long upgradeTime = 0L;
    private static long installBuildTime = 0L;
    private static long lastPseudoPushStarted = 0L;
    private static long inboundStartSyncDate = 0L;
    private static long lastGcmPongReceivedTS = 0L;
    private static long lastGcmPingRequestId = 0L;
    private static long lastInboundCacheFlush = 0L;
    private static long gemDailyGenerateStartTimeStamp = 0L;
    private static long gemFreezeExpirationDate = 0L;
    private static long gemTrialStartDate = 0L;
    private static long leftForgroundTime = 0L;
    private static long userInactivePeriod = 259200000L;
    private static long unifiedInboxLoadMoreDate = 0L;
    private static String installReferral = null;
    private static String apkStoreSource = null;
    private static String currentLocalLang = null;
    private static String deviceVendorId = null;
    private static String installGuid = null;
    private static String installCountryCode = null;
    private static String realCountryCode = null;
    private static String lastAccountUuid = null;
    private static String lastCalendarViewMode = null;
    private static String onRTMReadyResult = null;
    private static String onWebReadyResult = null;
    private static String lastWebLibStatus = null;
    private static String serverURI = null;
    private static String imServerDetails = null;
    private static String registrationId = null;
    private static String userSignature = null;
    private static String badgeAccount = null;
    private static String defaultLaterTime = "3:00";
    private static String selectedTab = null;
    private static String calWorkingDays = "[MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY]";
    private static String analyticsLogLevel = null;
    private static String appInfo = null;

    private static Theme blueTheme = Theme.LIGHT;
    private static Theme blueMessageViewTheme = Theme.LIGHT;
    private static Theme darkThemeToChangeTo = Theme.DARK;
    private static DateFormatE dateFormat = DateFormatE.RELATIVE;
    private static DozeFooterStage dozeStickyFooterStage = DozeFooterStage.STAGE_1;
    private static ShowOnDeleteOption showOnDeleteOption = ShowOnDeleteOption.NEXT_MAIL;
    private static CalendarDefaultView calDefaultView = CalendarDefaultView.MONTH;
    private static CalDayOfWeek calFirstDayOfWeek = CalDayOfWeek.SUNDAY;
    private static CalTimeFormat calTimeFormat = CalTimeFormat.AM_PM;
    private static MessageList.ConversationSort conversationSort = MessageList.ConversationSort.NEWEST_ON_TOP;

    private static List<SwipeMenuAction> rightSwipeActions = actions(SwipeMenuAction.ARCHIVE, SwipeMenuAction.DELETE);
    private static List<SwipeMenuAction> leftSwipeActions = actions(SwipeMenuAction.READ, SwipeMenuAction.LATER_DEFAULT);
    private static List<SwipeMenuAction> emailActions = actions(SwipeMenuAction.REPLY, SwipeMenuAction.REPLY_ALL,
            SwipeMenuAction.FORWARD, SwipeMenuAction.ARCHIVE, SwipeMenuAction.DELETE, SwipeMenuAction.MOVE,
            SwipeMenuAction.SPAM, SwipeMenuAction.PRINT, SwipeMenuAction.SHOW_ORIGINAL);
    private static List<SwipeMenuAction> emailViewShortcutActions = actions(SwipeMenuAction.ARCHIVE,
            SwipeMenuAction.DELETE, SwipeMenuAction.LATER_OPTIONS, SwipeMenuAction.NEXT_PREV);
    private static List<SwipeMenuAction> multiEditViewActions = actions(SwipeMenuAction.READ, SwipeMenuAction.ARCHIVE,
            SwipeMenuAction.DELETE, SwipeMenuAction.MOVE, SwipeMenuAction.MORE);
    private static List<SwipeMenuAction> notificationViewActions = actions(SwipeMenuAction.ARCHIVE,
            SwipeMenuAction.DELETE, SwipeMenuAction.REPLY);
    private static List<SwipeMenuAction> wearNotificationActions = actions(SwipeMenuAction.ARCHIVE,
            SwipeMenuAction.DELETE, SwipeMenuAction.REPLY, SwipeMenuAction.READ);

    // Runtime state, not saved.
    private static volatile boolean inBackground = true;
    private static boolean gemClickedThisSession;
    private static InitializationState initializationState = InitializationState.NOT_STARTED;
    private static Map<String, String> errorHandlingExtra = new HashMap<>();
    private static int cachedDatabaseVersion;
    private static volatile int batteryPercentage = -1;
    private static boolean receiversRegistered;
    private static boolean servicesEnabled;
    private static AnalyticsLogger analyticsHelper;
    private static MailAccount.StatusBarEvent statusBarEvent = MailAccount.StatusBarEvent.SUCCESS;
    private static PushRegistrationManager vendorPushService;
    private static DefaultMessagingConnectionManager messagingConnectionManager;
    private static FontSizes fontSizes;

    // Saved settings whose enums are read late: MailAccount.SortType resolves its labels when it
    // loads, so it is kept by name until it is asked for.
    private static String sortTypeName = "SORT_DATE";
    private static final Map<String, Boolean> sortAscending = new ConcurrentHashMap<>();
    private static MailAccount.FilterType unifiedViewableMessages = MailAccount.FilterType.ALL;
    private static int notificationMode = 0;

    private final Profiler profiler = new Profiler();
    private AppTracker appTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        AppContext.set(this);
        ActivityHolder.register(this);
        load(getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE));
        AppBootstrap.startup();
    }

    /** Reads the global settings from the preferences that hold the accounts too. */
    public static void loadPrefs(BluePreferences prefs) {
        load(prefs.getSharedPreferences());
    }

    public Profiler getProfiler() {
        return profiler;
    }

    public synchronized AppTracker getAppTracker() {
        if (appTracker == null) {
            appTracker = new AppTracker();
        }
        return appTracker;
    }

    private static List<SwipeMenuAction> actions(SwipeMenuAction... values) {
        List<SwipeMenuAction> list = new ArrayList<>();
        for (SwipeMenuAction value : values) {
            list.add(value);
        }
        return list;
    }

    /** Reads a list stored as comma-separated ordinals; keeps the given list when none is stored. */
    private static List<SwipeMenuAction> loadActions(SharedPreferences prefs, String key, List<SwipeMenuAction> current) {
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return current;
        }
        List<SwipeMenuAction> list = new ArrayList<>();
        SwipeMenuAction[] values = SwipeMenuAction.values();
        for (String part : stored.split(",")) {
            try {
                int ordinal = Integer.parseInt(part.trim());
                if (ordinal >= 0 && ordinal < values.length) {
                    list.add(values[ordinal]);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return list;
    }

    private static String joinActions(List<SwipeMenuAction> list) {
        StringBuilder builder = new StringBuilder();
        for (SwipeMenuAction action : list) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(action.ordinal());
        }
        return builder.toString();
    }

    private static <E extends Enum<E>> E loadEnum(SharedPreferences prefs, String key, Class<E> type, E current) {
        String name = prefs.getString(key, null);
        if (name == null) {
            return current;
        }
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return current;
        }
    }

    /** Reads the global settings from the app's shared preferences. */
    public static void load(SharedPreferences prefs) {
        executeOnCluster = prefs.getBoolean("executeOnCluster", executeOnCluster);
        executeOnConversation = prefs.getBoolean("executeOnConversation", executeOnConversation);
        darkThemeInvertIcons = prefs.getBoolean("darkThemeInvertIcons", darkThemeInvertIcons);
        hideReadChip = prefs.getBoolean("hideReadChip", hideReadChip);
        showDeleteConfirm = prefs.getBoolean("showDeleteConfirm", showDeleteConfirm);
        limitedAnalyticsData = prefs.getBoolean("limitedAnalyticsData", limitedAnalyticsData);
        dockTabsToBottom = prefs.getBoolean("dockTabsToBottom", dockTabsToBottom);
        groupConversations = prefs.getBoolean("groupConversations", groupConversations);
        showExecuteClusterConfirm = prefs.getBoolean("showExecuteClusterConfirm", showExecuteClusterConfirm);
        useElegantReadChip = prefs.getBoolean("useElegantReadChip", useElegantReadChip);
        useOldElegantReadChip = prefs.getBoolean("useOldElegantReadChip", useOldElegantReadChip);
        clusterConversations = prefs.getBoolean("clusterConversations", clusterConversations);
        clusterPeople = prefs.getBoolean("clusterPeople", clusterPeople);
        groupsFeatureEnabled = prefs.getBoolean("groupsFeatureEnabled", groupsFeatureEnabled);
        pseudoPushRunning = prefs.getBoolean("pseudoPushRunning", pseudoPushRunning);
        openUnifiedInbox = prefs.getBoolean("openUnifiedInbox", openUnifiedInbox);
        openUnifiedFromNotifications = prefs.getBoolean("openUnifiedFromNotifications", openUnifiedFromNotifications);
        defaultReplyToAll = prefs.getBoolean("defaultReplyToAll", defaultReplyToAll);
        twitterShareSeen = prefs.getBoolean("twitterShareSeen", twitterShareSeen);
        stickyCompose = prefs.getBoolean("stickyCompose", stickyCompose);
        showGroups = prefs.getBoolean("showGroups", showGroups);
        showAccountDescInPicker = prefs.getBoolean("showAccountDescInPicker", showAccountDescInPicker);
        imailEnabled = prefs.getBoolean("imailEnabled", imailEnabled);
        enableServerServices = prefs.getBoolean("enableServerServices", enableServerServices);
        retryDeviceUpdateSettings = prefs.getBoolean("retryDeviceUpdateSettings", retryDeviceUpdateSettings);
        showConversations = prefs.getBoolean("showConversations", showConversations);
        notShowUnsubscribeButton = prefs.getBoolean("notShowUnsubscribeButton", notShowUnsubscribeButton);
        showGemDialogExplainForFirstTime = prefs.getBoolean("showGemDialogExplainForFirstTime", showGemDialogExplainForFirstTime);
        showShareDialogExplainForFirstTime = prefs.getBoolean("showShareDialogExplainForFirstTime", showShareDialogExplainForFirstTime);
        supportEWSNewSync = prefs.getBoolean("supportEWSNewSync", supportEWSNewSync);
        didUpgradeTo181 = prefs.getBoolean("didUpgradeTo181", didUpgradeTo181);
        showTOSUpdate = prefs.getBoolean("showTOSUpdate", showTOSUpdate);
        noaDevice = prefs.getBoolean("noaDevice", noaDevice);
        dlyDevice = prefs.getBoolean("dlyDevice", dlyDevice);
        installAnalyticSent = prefs.getBoolean("installAnalyticSent", installAnalyticSent);
        alreadyOpened = prefs.getBoolean("alreadyOpened", alreadyOpened);
        wearFullNotifications = prefs.getBoolean("wearFullNotifications", wearFullNotifications);
        unreadSubjectBold = prefs.getBoolean("unreadSubjectBold", unreadSubjectBold);
        sendPlainTextOnly = prefs.getBoolean("sendPlainTextOnly", sendPlainTextOnly);
        shareTwitterEnable = prefs.getBoolean("shareTwitterEnable", shareTwitterEnable);
        logFilesEnabled = prefs.getBoolean("logFilesEnabled", logFilesEnabled);
        largeListSeparator = prefs.getBoolean("largeListSeparator", largeListSeparator);
        gemClickedForTheFirstTime = prefs.getBoolean("gemClickedForTheFirstTime", gemClickedForTheFirstTime);
        gemCountryCodeAllowedBasic = prefs.getBoolean("gemCountryCodeAllowedBasic", gemCountryCodeAllowedBasic);
        gemCountryCodeAllowedFetched = prefs.getBoolean("gemCountryCodeAllowedFetched", gemCountryCodeAllowedFetched);
        enableZeroInboxImage = prefs.getBoolean("enableZeroInboxImage", enableZeroInboxImage);
        enableRTM = prefs.getBoolean("enableRTM", enableRTM);
        enablePushServices = prefs.getBoolean("enablePushServices", enablePushServices);
        enablePullBack = prefs.getBoolean("enablePullBack", enablePullBack);
        clickOpenCluster = prefs.getBoolean("clickOpenCluster", clickOpenCluster);
        badgeSinceVisit = prefs.getBoolean("badgeSinceVisit", badgeSinceVisit);
        writeLogcat = prefs.getBoolean("writeLogcat", writeLogcat);
        vibrateInMultiEdit = prefs.getBoolean("vibrateInMultiEdit", vibrateInMultiEdit);
        userDisabledNotificationsWarning = prefs.getBoolean("userDisabledNotificationsWarning", userDisabledNotificationsWarning);
        upgradeActivityShown = prefs.getBoolean("upgradeActivityShown", upgradeActivityShown);
        stickyReplyOptions = prefs.getBoolean("stickyReplyOptions", stickyReplyOptions);
        showMailListPreview = prefs.getBoolean("showMailListPreview", showMailListPreview);
        setUserConfig = prefs.getBoolean("setUserConfig", setUserConfig);
        samsungBadgeCleared = prefs.getBoolean("samsungBadgeCleared", samsungBadgeCleared);
        masterSyncEnabled = prefs.getBoolean("masterSyncEnabled", masterSyncEnabled);
        wasSuccessfulMagicSync = prefs.getBoolean("wasSuccessfulMagicSync", wasSuccessfulMagicSync);
        installedAppsSent = prefs.getBoolean("installedAppsSent", installedAppsSent);
        hideDaysToSyncFooter = prefs.getBoolean("hideDaysToSyncFooter", hideDaysToSyncFooter);
        gemSupported = prefs.getBoolean("gemSupported", gemSupported);
        fabActionBgFull = prefs.getBoolean("fabActionBgFull", fabActionBgFull);
        enableSpamServices = prefs.getBoolean("enableSpamServices", enableSpamServices);
        enableSmallNotification = prefs.getBoolean("enableSmallNotification", enableSmallNotification);
        enableSnoozeNotifications = prefs.getBoolean("enableSnoozeNotifications", enableSnoozeNotifications);
        enableSignatureFooter = prefs.getBoolean("enableSignatureFooter", enableSignatureFooter);
        enableSendMessageSound = prefs.getBoolean("enableSendMessageSound", enableSendMessageSound);
        enableNewMailSound = prefs.getBoolean("enableNewMailSound", enableNewMailSound);
        enableActionBarColorFromAccount = prefs.getBoolean("enableActionBarColorFromAccount", enableActionBarColorFromAccount);
        dontShowSearchBar = prefs.getBoolean("dontShowSearchBar", dontShowSearchBar);
        didGenerateDeviceVendorId = prefs.getBoolean("didGenerateDeviceVendorId", didGenerateDeviceVendorId);
        devForceEnableGem = prefs.getBoolean("devForceEnableGem", devForceEnableGem);
        cancelAllNotifications = prefs.getBoolean("cancelAllNotifications", cancelAllNotifications);
        badgerNotSupported = prefs.getBoolean("badgerNotSupported", badgerNotSupported);
        autoDownloadOnWiFi = prefs.getBoolean("autoDownloadOnWiFi", autoDownloadOnWiFi);
        autoDarkTheme = prefs.getBoolean("autoDarkTheme", autoDarkTheme);
        askToEnableMasterSync = prefs.getBoolean("askToEnableMasterSync", askToEnableMasterSync);
        allowRightLongSwipe = prefs.getBoolean("allowRightLongSwipe", allowRightLongSwipe);
        allowLeftLongSwipe = prefs.getBoolean("allowLeftLongSwipe", allowLeftLongSwipe);
        gemButtonVisible = prefs.getBoolean("gemButtonVisible", gemButtonVisible);
        includeIMailFooter = prefs.getBoolean("includeIMailFooter", includeIMailFooter);
        markConversationRead = prefs.getBoolean("markConversationRead", markConversationRead);
        showContactName = prefs.getBoolean("showContactName", showContactName);
        sentFolderWithUnreadCalculation = prefs.getBoolean("sentFolderWithUnreadCalculation", sentFolderWithUnreadCalculation);
        messageListStars = prefs.getBoolean("messageListStars", messageListStars);
        messageListSenderAboveSubject = prefs.getBoolean("messageListSenderAboveSubject", messageListSenderAboveSubject);
        requiresWhatsNewDialog = prefs.getBoolean("requiresWhatsNewDialog", requiresWhatsNewDialog);
        didInfraMigrateToDM2 = prefs.getBoolean("didInfraMigrateToDM2", didInfraMigrateToDM2);
        didClientMigrateToDM2 = prefs.getBoolean("didClientMigrateToDM2", didClientMigrateToDM2);
        shouldForceUpgrade = prefs.getBoolean("shouldForceUpgrade", shouldForceUpgrade);
        shouldResetRtmConfig = prefs.getBoolean("shouldResetRtmConfig", shouldResetRtmConfig);
        retryGcmRegistration = prefs.getBoolean("retryGcmRegistration", retryGcmRegistration);
        ignorePlayServiceErr = prefs.getBoolean("ignorePlayServiceErr", ignorePlayServiceErr);
        firstForegroundAfterUpgrade = prefs.getBoolean("firstForegroundAfterUpgrade", firstForegroundAfterUpgrade);
        expandedPremiumThemeList = prefs.getBoolean("expandedPremiumThemeList", expandedPremiumThemeList);
        enablePhoneVerify = prefs.getBoolean("enablePhoneVerify", enablePhoneVerify);
        didSendInitialTOSUmg = prefs.getBoolean("didSendInitialTOSUmg", didSendInitialTOSUmg);
        manufacturerBatteryAlreadyHandled = prefs.getBoolean("manufacturerBatteryAlreadyHandled", manufacturerBatteryAlreadyHandled);
        showSnackOnPeopleOnlyFirstTimeAppLunch = prefs.getBoolean("showSnackOnPeopleOnlyFirstTimeAppLunch", showSnackOnPeopleOnlyFirstTimeAppLunch);
        shouldForceLockApp = prefs.getBoolean("shouldForceLockApp", shouldForceLockApp);
        userId = prefs.getInt("userId", userId);
        build = prefs.getInt("build", build);
        prevBuild = prefs.getInt("prevBuild", prevBuild);
        installBuild = prefs.getInt("installBuild", installBuild);
        gcmComebackId = prefs.getInt("gcmComebackId", gcmComebackId);
        gcmComebackIdAccountAdd = prefs.getInt("gcmComebackIdAccountAdd", gcmComebackIdAccountAdd);
        gcmComebackIdSignupSuccess = prefs.getInt("gcmComebackIdSignupSuccess", gcmComebackIdSignupSuccess);
        scheduledGcmRetries = prefs.getInt("scheduledGcmRetries", scheduledGcmRetries);
        numOfDailySentMails = prefs.getInt("numOfDailySentMails", numOfDailySentMails);
        gemCountLimitPerDay = prefs.getInt("gemCountLimitPerDay", gemCountLimitPerDay);
        gemGeneratedPerDay = prefs.getInt("gemGeneratedPerDay", gemGeneratedPerDay);
        lastCheckedOsApiVersion = prefs.getInt("lastCheckedOsApiVersion", lastCheckedOsApiVersion);
        lightThemeIndex = prefs.getInt("lightThemeIndex", lightThemeIndex);
        pieNightModeStatus = prefs.getInt("pieNightModeStatus", pieNightModeStatus);
        sysMsgErrSnoozeTimePlayService = prefs.getInt("sysMsgErrSnoozeTimePlayService", sysMsgErrSnoozeTimePlayService);
        defaultMessagesFilter = prefs.getInt("defaultMessagesFilter", defaultMessagesFilter);
        defaultPeopleFilter = prefs.getInt("defaultPeopleFilter", defaultPeopleFilter);
        daysToSyncInternal = prefs.getInt("daysToSyncInternal", daysToSyncInternal);
        easDaysToSyncInternal = prefs.getInt("easDaysToSyncInternal", easDaysToSyncInternal);
        otherDaysToSyncInternal = prefs.getInt("otherDaysToSyncInternal", otherDaysToSyncInternal);
        autoDownloadMessagesSize = prefs.getInt("autoDownloadMessagesSize", autoDownloadMessagesSize);
        fetchFrequncyMins = prefs.getInt("fetchFrequncyMins", fetchFrequncyMins);
        numOfDuplicateAnalytics = prefs.getInt("numOfDuplicateAnalytics", numOfDuplicateAnalytics);
        successfulDailyRTMConnections = prefs.getInt("successfulDailyRTMConnections", successfulDailyRTMConnections);
        failedDailyRTMConnections = prefs.getInt("failedDailyRTMConnections", failedDailyRTMConnections);
        simulator = prefs.getInt("simulator", simulator);
        messageListPreviewLines = prefs.getInt("messageListPreviewLines", messageListPreviewLines);
        specialFeatures = prefs.getInt("specialFeatures", specialFeatures);
        debugStartTime = prefs.getLong("debugStartTime", debugStartTime);
        upgradeTime = prefs.getLong("upgradeTime", upgradeTime);
        installBuildTime = prefs.getLong("installBuildTime", installBuildTime);
        lastPseudoPushStarted = prefs.getLong("lastPseudoPushStarted", lastPseudoPushStarted);
        inboundStartSyncDate = prefs.getLong("inboundStartSyncDate", inboundStartSyncDate);
        lastGcmPongReceivedTS = prefs.getLong("lastGcmPongReceivedTS", lastGcmPongReceivedTS);
        lastGcmPingRequestId = prefs.getLong("lastGcmPingRequestId", lastGcmPingRequestId);
        lastInboundCacheFlush = prefs.getLong("lastInboundCacheFlush", lastInboundCacheFlush);
        gemDailyGenerateStartTimeStamp = prefs.getLong("gemDailyGenerateStartTimeStamp", gemDailyGenerateStartTimeStamp);
        gemFreezeExpirationDate = prefs.getLong("gemFreezeExpirationDate", gemFreezeExpirationDate);
        gemTrialStartDate = prefs.getLong("gemTrialStartDate", gemTrialStartDate);
        leftForgroundTime = prefs.getLong("leftForgroundTime", leftForgroundTime);
        userInactivePeriod = prefs.getLong("userInactivePeriod", userInactivePeriod);
        unifiedInboxLoadMoreDate = prefs.getLong("unifiedInboxLoadMoreDate", unifiedInboxLoadMoreDate);
        installReferral = prefs.getString("installReferral", installReferral);
        apkStoreSource = prefs.getString("apkStoreSource", apkStoreSource);
        currentLocalLang = prefs.getString("currentLocalLang", currentLocalLang);
        deviceVendorId = prefs.getString("deviceVendorId", deviceVendorId);
        installGuid = prefs.getString("installGuid", installGuid);
        installCountryCode = prefs.getString("installCountryCode", installCountryCode);
        realCountryCode = prefs.getString("realCountryCode", realCountryCode);
        lastAccountUuid = prefs.getString("lastAccountUuid", lastAccountUuid);
        lastCalendarViewMode = prefs.getString("lastCalendarViewMode", lastCalendarViewMode);
        onRTMReadyResult = prefs.getString("onRTMReadyResult", onRTMReadyResult);
        onWebReadyResult = prefs.getString("onWebReadyResult", onWebReadyResult);
        lastWebLibStatus = prefs.getString("lastWebLibStatus", lastWebLibStatus);
        serverURI = prefs.getString("serverURI", serverURI);
        imServerDetails = prefs.getString("imServerDetails", imServerDetails);
        registrationId = prefs.getString("registrationId", registrationId);
        userSignature = prefs.getString("userSignature", userSignature);
        badgeAccount = prefs.getString("badgeAccount", badgeAccount);
        defaultLaterTime = prefs.getString("defaultLaterTime", defaultLaterTime);
        selectedTab = prefs.getString("selectedTab", selectedTab);
        calWorkingDays = prefs.getString("calWorkingDays", calWorkingDays);
        analyticsLogLevel = prefs.getString("analyticsLogLevel", analyticsLogLevel);
        appInfo = prefs.getString("appInfo", appInfo);
        blueTheme = loadEnum(prefs, "blueTheme", Theme.class, blueTheme);
        blueMessageViewTheme = loadEnum(prefs, "blueMessageViewTheme", Theme.class, blueMessageViewTheme);
        darkThemeToChangeTo = loadEnum(prefs, "darkThemeToChangeTo", Theme.class, darkThemeToChangeTo);
        dateFormat = loadEnum(prefs, "dateFormat", DateFormatE.class, dateFormat);
        dozeStickyFooterStage = loadEnum(prefs, "dozeStickyFooterStage", DozeFooterStage.class, dozeStickyFooterStage);
        showOnDeleteOption = loadEnum(prefs, "showOnDeleteOption", ShowOnDeleteOption.class, showOnDeleteOption);
        calDefaultView = loadEnum(prefs, "calDefaultView", CalendarDefaultView.class, calDefaultView);
        calFirstDayOfWeek = loadEnum(prefs, "calFirstDayOfWeek", CalDayOfWeek.class, calFirstDayOfWeek);
        calTimeFormat = loadEnum(prefs, "calTimeFormat", CalTimeFormat.class, calTimeFormat);
        conversationSort = loadEnum(prefs, "conversationSort", MessageList.ConversationSort.class, conversationSort);
        sortTypeName = prefs.getString("sortType", sortTypeName);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith("sortAscending.") && entry.getValue() instanceof Boolean) {
                sortAscending.put(entry.getKey().substring("sortAscending.".length()), (Boolean) entry.getValue());
            }
        }
        unifiedViewableMessages = loadEnum(prefs, "unifiedViewableMessages", MailAccount.FilterType.class, unifiedViewableMessages);
        notificationMode = prefs.getInt("notificationMode", notificationMode);
        rightSwipeActions = loadActions(prefs, "rightSwipeActions", rightSwipeActions);
        leftSwipeActions = loadActions(prefs, "leftSwipeActions", leftSwipeActions);
        emailActions = loadActions(prefs, "emailActions", emailActions);
        emailViewShortcutActions = loadActions(prefs, "emailViewShortcutActions", emailViewShortcutActions);
        multiEditViewActions = loadActions(prefs, "multiEditViewActions", multiEditViewActions);
        notificationViewActions = loadActions(prefs, "notificationViewActions", notificationViewActions);
        wearNotificationActions = loadActions(prefs, "wearNotificationActions", wearNotificationActions);
        getFontSizes().load(prefs);
    }

    /** Stages every global setting into the editor; the caller commits it. */
    public static void save(SharedPreferences.Editor editor) {
        editor.putBoolean("executeOnCluster", executeOnCluster);
        editor.putBoolean("executeOnConversation", executeOnConversation);
        editor.putBoolean("darkThemeInvertIcons", darkThemeInvertIcons);
        editor.putBoolean("hideReadChip", hideReadChip);
        editor.putBoolean("showDeleteConfirm", showDeleteConfirm);
        editor.putBoolean("limitedAnalyticsData", limitedAnalyticsData);
        editor.putBoolean("dockTabsToBottom", dockTabsToBottom);
        editor.putBoolean("groupConversations", groupConversations);
        editor.putBoolean("showExecuteClusterConfirm", showExecuteClusterConfirm);
        editor.putBoolean("useElegantReadChip", useElegantReadChip);
        editor.putBoolean("useOldElegantReadChip", useOldElegantReadChip);
        editor.putBoolean("clusterConversations", clusterConversations);
        editor.putBoolean("clusterPeople", clusterPeople);
        editor.putBoolean("groupsFeatureEnabled", groupsFeatureEnabled);
        editor.putBoolean("pseudoPushRunning", pseudoPushRunning);
        editor.putBoolean("openUnifiedInbox", openUnifiedInbox);
        editor.putBoolean("openUnifiedFromNotifications", openUnifiedFromNotifications);
        editor.putBoolean("defaultReplyToAll", defaultReplyToAll);
        editor.putBoolean("twitterShareSeen", twitterShareSeen);
        editor.putBoolean("stickyCompose", stickyCompose);
        editor.putBoolean("showGroups", showGroups);
        editor.putBoolean("showAccountDescInPicker", showAccountDescInPicker);
        editor.putBoolean("imailEnabled", imailEnabled);
        editor.putBoolean("enableServerServices", enableServerServices);
        editor.putBoolean("retryDeviceUpdateSettings", retryDeviceUpdateSettings);
        editor.putBoolean("showConversations", showConversations);
        editor.putBoolean("notShowUnsubscribeButton", notShowUnsubscribeButton);
        editor.putBoolean("showGemDialogExplainForFirstTime", showGemDialogExplainForFirstTime);
        editor.putBoolean("showShareDialogExplainForFirstTime", showShareDialogExplainForFirstTime);
        editor.putBoolean("supportEWSNewSync", supportEWSNewSync);
        editor.putBoolean("didUpgradeTo181", didUpgradeTo181);
        editor.putBoolean("showTOSUpdate", showTOSUpdate);
        editor.putBoolean("noaDevice", noaDevice);
        editor.putBoolean("dlyDevice", dlyDevice);
        editor.putBoolean("installAnalyticSent", installAnalyticSent);
        editor.putBoolean("alreadyOpened", alreadyOpened);
        editor.putBoolean("wearFullNotifications", wearFullNotifications);
        editor.putBoolean("unreadSubjectBold", unreadSubjectBold);
        editor.putBoolean("sendPlainTextOnly", sendPlainTextOnly);
        editor.putBoolean("shareTwitterEnable", shareTwitterEnable);
        editor.putBoolean("logFilesEnabled", logFilesEnabled);
        editor.putBoolean("largeListSeparator", largeListSeparator);
        editor.putBoolean("gemClickedForTheFirstTime", gemClickedForTheFirstTime);
        editor.putBoolean("gemCountryCodeAllowedBasic", gemCountryCodeAllowedBasic);
        editor.putBoolean("gemCountryCodeAllowedFetched", gemCountryCodeAllowedFetched);
        editor.putBoolean("enableZeroInboxImage", enableZeroInboxImage);
        editor.putBoolean("enableRTM", enableRTM);
        editor.putBoolean("enablePushServices", enablePushServices);
        editor.putBoolean("enablePullBack", enablePullBack);
        editor.putBoolean("clickOpenCluster", clickOpenCluster);
        editor.putBoolean("badgeSinceVisit", badgeSinceVisit);
        editor.putBoolean("writeLogcat", writeLogcat);
        editor.putBoolean("vibrateInMultiEdit", vibrateInMultiEdit);
        editor.putBoolean("userDisabledNotificationsWarning", userDisabledNotificationsWarning);
        editor.putBoolean("upgradeActivityShown", upgradeActivityShown);
        editor.putBoolean("stickyReplyOptions", stickyReplyOptions);
        editor.putBoolean("showMailListPreview", showMailListPreview);
        editor.putBoolean("setUserConfig", setUserConfig);
        editor.putBoolean("samsungBadgeCleared", samsungBadgeCleared);
        editor.putBoolean("masterSyncEnabled", masterSyncEnabled);
        editor.putBoolean("wasSuccessfulMagicSync", wasSuccessfulMagicSync);
        editor.putBoolean("installedAppsSent", installedAppsSent);
        editor.putBoolean("hideDaysToSyncFooter", hideDaysToSyncFooter);
        editor.putBoolean("gemSupported", gemSupported);
        editor.putBoolean("fabActionBgFull", fabActionBgFull);
        editor.putBoolean("enableSpamServices", enableSpamServices);
        editor.putBoolean("enableSmallNotification", enableSmallNotification);
        editor.putBoolean("enableSnoozeNotifications", enableSnoozeNotifications);
        editor.putBoolean("enableSignatureFooter", enableSignatureFooter);
        editor.putBoolean("enableSendMessageSound", enableSendMessageSound);
        editor.putBoolean("enableNewMailSound", enableNewMailSound);
        editor.putBoolean("enableActionBarColorFromAccount", enableActionBarColorFromAccount);
        editor.putBoolean("dontShowSearchBar", dontShowSearchBar);
        editor.putBoolean("didGenerateDeviceVendorId", didGenerateDeviceVendorId);
        editor.putBoolean("devForceEnableGem", devForceEnableGem);
        editor.putBoolean("cancelAllNotifications", cancelAllNotifications);
        editor.putBoolean("badgerNotSupported", badgerNotSupported);
        editor.putBoolean("autoDownloadOnWiFi", autoDownloadOnWiFi);
        editor.putBoolean("autoDarkTheme", autoDarkTheme);
        editor.putBoolean("askToEnableMasterSync", askToEnableMasterSync);
        editor.putBoolean("allowRightLongSwipe", allowRightLongSwipe);
        editor.putBoolean("allowLeftLongSwipe", allowLeftLongSwipe);
        editor.putBoolean("gemButtonVisible", gemButtonVisible);
        editor.putBoolean("includeIMailFooter", includeIMailFooter);
        editor.putBoolean("markConversationRead", markConversationRead);
        editor.putBoolean("showContactName", showContactName);
        editor.putBoolean("sentFolderWithUnreadCalculation", sentFolderWithUnreadCalculation);
        editor.putBoolean("messageListStars", messageListStars);
        editor.putBoolean("messageListSenderAboveSubject", messageListSenderAboveSubject);
        editor.putBoolean("requiresWhatsNewDialog", requiresWhatsNewDialog);
        editor.putBoolean("didInfraMigrateToDM2", didInfraMigrateToDM2);
        editor.putBoolean("didClientMigrateToDM2", didClientMigrateToDM2);
        editor.putBoolean("shouldForceUpgrade", shouldForceUpgrade);
        editor.putBoolean("shouldResetRtmConfig", shouldResetRtmConfig);
        editor.putBoolean("retryGcmRegistration", retryGcmRegistration);
        editor.putBoolean("ignorePlayServiceErr", ignorePlayServiceErr);
        editor.putBoolean("firstForegroundAfterUpgrade", firstForegroundAfterUpgrade);
        editor.putBoolean("expandedPremiumThemeList", expandedPremiumThemeList);
        editor.putBoolean("enablePhoneVerify", enablePhoneVerify);
        editor.putBoolean("didSendInitialTOSUmg", didSendInitialTOSUmg);
        editor.putBoolean("manufacturerBatteryAlreadyHandled", manufacturerBatteryAlreadyHandled);
        editor.putBoolean("showSnackOnPeopleOnlyFirstTimeAppLunch", showSnackOnPeopleOnlyFirstTimeAppLunch);
        editor.putBoolean("shouldForceLockApp", shouldForceLockApp);
        editor.putInt("userId", userId);
        editor.putInt("build", build);
        editor.putInt("prevBuild", prevBuild);
        editor.putInt("installBuild", installBuild);
        editor.putInt("gcmComebackId", gcmComebackId);
        editor.putInt("gcmComebackIdAccountAdd", gcmComebackIdAccountAdd);
        editor.putInt("gcmComebackIdSignupSuccess", gcmComebackIdSignupSuccess);
        editor.putInt("scheduledGcmRetries", scheduledGcmRetries);
        editor.putInt("numOfDailySentMails", numOfDailySentMails);
        editor.putInt("gemCountLimitPerDay", gemCountLimitPerDay);
        editor.putInt("gemGeneratedPerDay", gemGeneratedPerDay);
        editor.putInt("lastCheckedOsApiVersion", lastCheckedOsApiVersion);
        editor.putInt("lightThemeIndex", lightThemeIndex);
        editor.putInt("pieNightModeStatus", pieNightModeStatus);
        editor.putInt("sysMsgErrSnoozeTimePlayService", sysMsgErrSnoozeTimePlayService);
        editor.putInt("defaultMessagesFilter", defaultMessagesFilter);
        editor.putInt("defaultPeopleFilter", defaultPeopleFilter);
        editor.putInt("daysToSyncInternal", daysToSyncInternal);
        editor.putInt("easDaysToSyncInternal", easDaysToSyncInternal);
        editor.putInt("otherDaysToSyncInternal", otherDaysToSyncInternal);
        editor.putInt("autoDownloadMessagesSize", autoDownloadMessagesSize);
        editor.putInt("fetchFrequncyMins", fetchFrequncyMins);
        editor.putInt("numOfDuplicateAnalytics", numOfDuplicateAnalytics);
        editor.putInt("successfulDailyRTMConnections", successfulDailyRTMConnections);
        editor.putInt("failedDailyRTMConnections", failedDailyRTMConnections);
        editor.putInt("simulator", simulator);
        editor.putInt("messageListPreviewLines", messageListPreviewLines);
        editor.putInt("specialFeatures", specialFeatures);
        editor.putLong("debugStartTime", debugStartTime);
        editor.putLong("upgradeTime", upgradeTime);
        editor.putLong("installBuildTime", installBuildTime);
        editor.putLong("lastPseudoPushStarted", lastPseudoPushStarted);
        editor.putLong("inboundStartSyncDate", inboundStartSyncDate);
        editor.putLong("lastGcmPongReceivedTS", lastGcmPongReceivedTS);
        editor.putLong("lastGcmPingRequestId", lastGcmPingRequestId);
        editor.putLong("lastInboundCacheFlush", lastInboundCacheFlush);
        editor.putLong("gemDailyGenerateStartTimeStamp", gemDailyGenerateStartTimeStamp);
        editor.putLong("gemFreezeExpirationDate", gemFreezeExpirationDate);
        editor.putLong("gemTrialStartDate", gemTrialStartDate);
        editor.putLong("leftForgroundTime", leftForgroundTime);
        editor.putLong("userInactivePeriod", userInactivePeriod);
        editor.putLong("unifiedInboxLoadMoreDate", unifiedInboxLoadMoreDate);
        editor.putString("installReferral", installReferral);
        editor.putString("apkStoreSource", apkStoreSource);
        editor.putString("currentLocalLang", currentLocalLang);
        editor.putString("deviceVendorId", deviceVendorId);
        editor.putString("installGuid", installGuid);
        editor.putString("installCountryCode", installCountryCode);
        editor.putString("realCountryCode", realCountryCode);
        editor.putString("lastAccountUuid", lastAccountUuid);
        editor.putString("lastCalendarViewMode", lastCalendarViewMode);
        editor.putString("onRTMReadyResult", onRTMReadyResult);
        editor.putString("onWebReadyResult", onWebReadyResult);
        editor.putString("lastWebLibStatus", lastWebLibStatus);
        editor.putString("serverURI", serverURI);
        editor.putString("imServerDetails", imServerDetails);
        editor.putString("registrationId", registrationId);
        editor.putString("userSignature", userSignature);
        editor.putString("badgeAccount", badgeAccount);
        editor.putString("defaultLaterTime", defaultLaterTime);
        editor.putString("selectedTab", selectedTab);
        editor.putString("calWorkingDays", calWorkingDays);
        editor.putString("analyticsLogLevel", analyticsLogLevel);
        editor.putString("appInfo", appInfo);
        editor.putString("blueTheme", blueTheme.name());
        editor.putString("blueMessageViewTheme", blueMessageViewTheme.name());
        editor.putString("darkThemeToChangeTo", darkThemeToChangeTo.name());
        editor.putString("dateFormat", dateFormat.name());
        editor.putString("dozeStickyFooterStage", dozeStickyFooterStage.name());
        editor.putString("showOnDeleteOption", showOnDeleteOption.name());
        editor.putString("calDefaultView", calDefaultView.name());
        editor.putString("calFirstDayOfWeek", calFirstDayOfWeek.name());
        editor.putString("calTimeFormat", calTimeFormat.name());
        editor.putString("conversationSort", conversationSort.name());
        editor.putString("sortType", sortTypeName);
        for (Map.Entry<String, Boolean> entry : sortAscending.entrySet()) {
            editor.putBoolean("sortAscending." + entry.getKey(), entry.getValue());
        }
        editor.putString("unifiedViewableMessages", unifiedViewableMessages.name());
        editor.putInt("notificationMode", notificationMode);
        editor.putString("rightSwipeActions", joinActions(rightSwipeActions));
        editor.putString("leftSwipeActions", joinActions(leftSwipeActions));
        editor.putString("emailActions", joinActions(emailActions));
        editor.putString("emailViewShortcutActions", joinActions(emailViewShortcutActions));
        editor.putString("multiEditViewActions", joinActions(multiEditViewActions));
        editor.putString("notificationViewActions", joinActions(notificationViewActions));
        editor.putString("wearNotificationActions", joinActions(wearNotificationActions));
        getFontSizes().save(editor);
    }

    public static boolean isExecuteOnCluster() {
        return executeOnCluster;
    }

    public static void setExecuteOnCluster(boolean value) {
        executeOnCluster = value;
    }

    public static boolean isExecuteOnConversation() {
        return executeOnConversation;
    }

    public static boolean isDarkThemeInvertIcons() {
        return darkThemeInvertIcons;
    }

    public static boolean isHideReadChip() {
        return hideReadChip;
    }

    public static boolean showDeleteConfirm() {
        return showDeleteConfirm;
    }

    public static void setShowDeleteConfirm(boolean value) {
        showDeleteConfirm = value;
    }

    public static boolean isLimitedAnalyticsData() {
        return limitedAnalyticsData;
    }

    public static boolean isDockTabsToBottom() {
        return dockTabsToBottom;
    }

    public static boolean isGroupConversations() {
        return groupConversations;
    }

    public static boolean isShowExecuteClusterConfirm() {
        return showExecuteClusterConfirm;
    }

    public static void setShowExecuteClusterConfirm(boolean value) {
        showExecuteClusterConfirm = value;
    }

    public static boolean isUseElegantReadChip() {
        return useElegantReadChip;
    }

    public static boolean isUseOldElegantReadChip() {
        return useOldElegantReadChip;
    }

    public static boolean isClusterConversations() {
        return clusterConversations;
    }

    public static boolean isClusterPeople() {
        return clusterPeople;
    }

    public static boolean isGroupsFeatureEnabled() {
        return groupsFeatureEnabled;
    }

    public static boolean isPseudoPushRunning() {
        return pseudoPushRunning;
    }

    public static void setIsPseudoPushRunning(boolean value) {
        pseudoPushRunning = value;
    }

    public static boolean isOpenUnifiedInbox() {
        return openUnifiedInbox;
    }

    public static boolean isOpenUnifiedFromNotifications() {
        return openUnifiedFromNotifications;
    }

    public static boolean isDefaultReplyToAll() {
        return defaultReplyToAll;
    }

    public static boolean isTwitterShareSeen() {
        return twitterShareSeen;
    }

    public static void setIsTwitterShareSeen(boolean value) {
        twitterShareSeen = value;
    }

    public static boolean isStickyCompose() {
        return stickyCompose;
    }

    public static boolean isShowGroups() {
        return showGroups;
    }

    public static boolean isShowAccountDescInPicker() {
        return showAccountDescInPicker;
    }

    public static void setIsShowAccountDescInPicker(boolean value) {
        showAccountDescInPicker = value;
    }

    public static boolean isImailEnabled() {
        return imailEnabled;
    }

    public static void setImailEnabled(boolean value) {
        imailEnabled = value;
    }

    public static boolean isEnableServerServices() {
        return enableServerServices;
    }

    public static void setEnableServerServices(boolean value) {
        enableServerServices = value;
    }

    public static boolean isRetryDeviceUpdateSettings() {
        return retryDeviceUpdateSettings;
    }

    public static void setRetryDeviceUpdateSettings(boolean value) {
        retryDeviceUpdateSettings = value;
    }

    public static boolean showConversations() {
        return showConversations;
    }

    public static void setShowConversations(boolean value) {
        showConversations = value;
    }

    public static boolean shouldNotShowUnsubscribeButton() {
        return notShowUnsubscribeButton;
    }

    public static boolean shouldShowGemDialogExplainForFirstTime() {
        return showGemDialogExplainForFirstTime;
    }

    public static void setsShouldShowGemDialogExplainForFirstTime(boolean value) {
        showGemDialogExplainForFirstTime = value;
    }

    public static boolean shouldShowShareDialogExplainForFirstTime() {
        return showShareDialogExplainForFirstTime;
    }

    public static void setsShouldShowShareDialogExplainForFirstTime(boolean value) {
        showShareDialogExplainForFirstTime = value;
    }

    public static void setSupportEWSNewSync(boolean value) {
        supportEWSNewSync = value;
    }

    public static void setisDidUpgradeTo181(boolean value) {
        didUpgradeTo181 = value;
    }

    public static void setIsShowTOSUpdate(boolean value) {
        showTOSUpdate = value;
    }

    public static void setIsNOADevice(boolean value) {
        noaDevice = value;
    }

    public static void setIsDlyDevice(boolean value) {
        dlyDevice = value;
    }

    public static boolean isInstallAnalyticSent() {
        return installAnalyticSent;
    }

    public static void setInstallAnalyticSent(boolean value) {
        installAnalyticSent = value;
    }

    public static boolean isAlreadyOpened() {
        return alreadyOpened;
    }

    public static void setAlreadyOpened(boolean value) {
        alreadyOpened = value;
    }

    public static boolean isWearFullNotifications() {
        return wearFullNotifications;
    }

    public static void setWearFullNotifications(boolean value) {
        wearFullNotifications = value;
    }

    public static boolean isUnreadSubjectBold() {
        return unreadSubjectBold;
    }

    public static boolean isSendPlainTextOnly() {
        return sendPlainTextOnly;
    }

    public static boolean isShareTwitterEnable() {
        return shareTwitterEnable;
    }

    public static boolean isLogFilesEnabled() {
        return logFilesEnabled;
    }

    public static void setEnableLogFiles(boolean value) {
        logFilesEnabled = value;
    }

    public static boolean isLargeListSeparator() {
        return largeListSeparator;
    }

    public static boolean isGemClickedForTheFirstTime() {
        return gemClickedForTheFirstTime;
    }

    public static void setGemClickedForTheFirstTime(boolean value) {
        gemClickedForTheFirstTime = value;
    }

    public static boolean isGemCountryCodeAllowedBasic() {
        return gemCountryCodeAllowedBasic;
    }

    public static void setGemCountryCodeAllowedBasic(boolean value) {
        gemCountryCodeAllowedBasic = value;
    }

    public static boolean isGemCountryCodeAllowedFetched() {
        return gemCountryCodeAllowedFetched;
    }

    public static void setGemCountryCodeAllowedFetched(boolean value) {
        gemCountryCodeAllowedFetched = value;
    }

    public static boolean isEnableZeroInboxImage() {
        return enableZeroInboxImage;
    }

    public static boolean isEnableRTM() {
        return enableRTM;
    }

    public static boolean isEnablePushServices() {
        return enablePushServices;
    }

    public static void setIsEnablePushServices(boolean value) {
        enablePushServices = value;
    }

    public static boolean isEnablePullBack() {
        return enablePullBack;
    }

    public static boolean isClickOpenCluster() {
        return clickOpenCluster;
    }

    public static boolean isBadgeSinceVisit() {
        return badgeSinceVisit;
    }

    public static void setIsBadgeSinceVisit(boolean value) {
        badgeSinceVisit = value;
    }

    public static boolean isWriteLogcat() {
        return writeLogcat;
    }

    public static boolean isVibrateInMultiEdit() {
        return vibrateInMultiEdit;
    }

    public static boolean isUserDisabledNotificationsWarning() {
        return userDisabledNotificationsWarning;
    }

    public static void setUserDisabledNotificationsWarning(boolean value) {
        userDisabledNotificationsWarning = value;
    }

    public static boolean isUpgradeActivityShown() {
        return upgradeActivityShown;
    }

    public static void setUpgradeActivityShown(boolean value) {
        upgradeActivityShown = value;
    }

    public static boolean isStickyReplyOptions() {
        return stickyReplyOptions;
    }

    public static boolean isShowMailListPreview() {
        return showMailListPreview;
    }

    public static boolean isSetUserConfig() {
        return setUserConfig;
    }

    public static void setIsSetUserConfig(boolean value) {
        setUserConfig = value;
    }

    public static boolean isSamsungBadgeCleared() {
        return samsungBadgeCleared;
    }

    public static void setIsSamsungBadgeCleared(boolean value) {
        samsungBadgeCleared = value;
    }

    public static boolean isMasterSyncEnabled() {
        return masterSyncEnabled;
    }

    public static void setIsMasterSyncEnabled(boolean value) {
        masterSyncEnabled = value;
    }

    public static boolean isMagicSyncFinished() {
        return wasSuccessfulMagicSync;
    }

    public static void setWasSuccessfulMagicSync(boolean value) {
        wasSuccessfulMagicSync = value;
    }

    public static boolean isInstalledAppsSent() {
        return installedAppsSent;
    }

    public static void setInstalledAppsSent(boolean value) {
        installedAppsSent = value;
    }

    public static boolean isHideDaysToSyncFooter() {
        return hideDaysToSyncFooter;
    }

    public static boolean isGemSupported() {
        return gemSupported;
    }

    public static boolean isFabActionBgFull() {
        return fabActionBgFull;
    }

    public static boolean isEnableSpamServicesInternal() {
        return enableSpamServices;
    }

    public static boolean isEnableSmallNotification() {
        return enableSmallNotification;
    }

    public static boolean isEnableSnoozeNotifications() {
        return enableSnoozeNotifications;
    }

    public static boolean isEnableSignatureFooter() {
        return enableSignatureFooter;
    }

    public static boolean isEnableSendMessageSound() {
        return enableSendMessageSound;
    }

    public static boolean isEnableNewMailSound() {
        return enableNewMailSound;
    }

    public static boolean isEnableActionBarColorFromAccount() {
        return enableActionBarColorFromAccount;
    }

    public static boolean isDontShowSearchBar() {
        return dontShowSearchBar;
    }

    public static boolean isDidGenerateDeviceVendorId() {
        return didGenerateDeviceVendorId;
    }

    public static void setDidGenerateDeviceVendorId(boolean value) {
        didGenerateDeviceVendorId = value;
    }

    public static boolean isDevForceEnableGem() {
        return devForceEnableGem;
    }

    public static boolean isCancelAllNotifications() {
        return cancelAllNotifications;
    }

    public static boolean isBadgerNotSupported() {
        return badgerNotSupported;
    }

    public static void setBadgerNotSupported(boolean value) {
        badgerNotSupported = value;
    }

    public static boolean isAutoDownloadOnWiFi() {
        return autoDownloadOnWiFi;
    }

    public static boolean isAutoDarkTheme() {
        return autoDarkTheme;
    }

    public static boolean isAskToEnableMasterSync() {
        return askToEnableMasterSync;
    }

    public static boolean isAllowRightLongSwipe() {
        return allowRightLongSwipe;
    }

    public static void setAllowRightLongSwipe(boolean value) {
        allowRightLongSwipe = value;
    }

    public static boolean isAllowLeftLongSwipe() {
        return allowLeftLongSwipe;
    }

    public static void setAllowLeftLongSwipe(boolean value) {
        allowLeftLongSwipe = value;
    }

    public static boolean shouldGemButtonBeVisible() {
        return gemButtonVisible;
    }

    public static boolean shouldIncludeIMailFooter() {
        return includeIMailFooter;
    }

    public static boolean shouldMarkConversationRead() {
        return markConversationRead;
    }

    public static boolean showContactName() {
        return showContactName;
    }

    public static boolean useSentFolderWithUnreadCalculation() {
        return sentFolderWithUnreadCalculation;
    }

    public static boolean messageListStars() {
        return messageListStars;
    }

    public static boolean messageListSenderAboveSubject() {
        return messageListSenderAboveSubject;
    }

    public static boolean getRequiresWhatsNewDialog() {
        return requiresWhatsNewDialog;
    }

    public static void setRequiresWhatsNewDialog(boolean value) {
        requiresWhatsNewDialog = value;
    }

    public static boolean didInfraMigrateToDM2() {
        return didInfraMigrateToDM2;
    }

    public static boolean didOldFlagMigrateToDM2() {
        return didClientMigrateToDM2;
    }

    public static void setShouldForceUpgrade(boolean value) {
        shouldForceUpgrade = value;
    }

    public static void setShouldResetRtmConfig(boolean value) {
        shouldResetRtmConfig = value;
    }

    public static void setRetryGcmRegistration(boolean value) {
        retryGcmRegistration = value;
    }

    public static void setIgnorePlayServiceErr(boolean value) {
        ignorePlayServiceErr = value;
    }

    public static void setFirstForegroundAfterUpgrade(boolean value) {
        firstForegroundAfterUpgrade = value;
    }

    public static void setExpandedPremiumThemeList(boolean value) {
        expandedPremiumThemeList = value;
    }

    public static void setEnablePhoneVerify(boolean value) {
        enablePhoneVerify = value;
    }

    public static void setDidSendInitialTOSUmg(boolean value) {
        didSendInitialTOSUmg = value;
    }

    public static void setManufacturerBatteryAlreadyHandled(boolean value) {
        manufacturerBatteryAlreadyHandled = value;
    }

    public static void setShowSnackOnPeopleOnlyFirstTimeAppLunch(boolean value) {
        showSnackOnPeopleOnlyFirstTimeAppLunch = value;
    }

    public static void setsShouldForceLockApp(boolean value) {
        shouldForceLockApp = value;
    }

    public static int getBlueUserId() {
        return userId;
    }

    public static void setUserId(int value) {
        userId = value;
    }

    public static int getBuild() {
        return build;
    }

    public static void setBuild(int value) {
        build = value;
    }

    public static int getPrevBuild() {
        return prevBuild;
    }

    public static void setPrevBuild(int value) {
        prevBuild = value;
    }

    public static int getInstallBuild() {
        return installBuild;
    }

    public static void setInstallBuild(int value) {
        installBuild = value;
    }

    public static void setGcmComebackId(int value) {
        gcmComebackId = value;
    }

    public static void setGcmComebackIdAccountAdd(int value) {
        gcmComebackIdAccountAdd = value;
    }

    public static void setGcmComebackIdSignupSuccess(int value) {
        gcmComebackIdSignupSuccess = value;
    }

    public static int getScheduledGcmRetries() {
        return scheduledGcmRetries;
    }

    public static void setScheduledGcmRetries(int value) {
        scheduledGcmRetries = value;
    }

    public static int getNumOfDailySentMails() {
        return numOfDailySentMails;
    }

    public static void setNumOfDailySentMails(int value) {
        numOfDailySentMails = value;
    }

    public static int getGemCountLimitPerDay() {
        return gemCountLimitPerDay;
    }

    public static void setGemCountLimitPerDay(int value) {
        gemCountLimitPerDay = value;
    }

    public static int getGemGeneratedPerDayCount() {
        return gemGeneratedPerDay;
    }

    public static void setGemGeneratedPerDay(int value) {
        gemGeneratedPerDay = value;
    }

    public static int getLastCheckedOsApiVersion() {
        return lastCheckedOsApiVersion;
    }

    public static void setLastCheckedOsApiVersion(int value) {
        lastCheckedOsApiVersion = value;
    }

    public static void setLightThemeIndex(int value) {
        lightThemeIndex = value;
    }

    public static int getPieNightModeStatus() {
        return pieNightModeStatus;
    }

    public static void setPieNightModeStatus(int value) {
        pieNightModeStatus = value;
    }

    public static void setSysMsgErrSnoozeTimePlayService(int value) {
        sysMsgErrSnoozeTimePlayService = value;
    }

    public static int getDefaultMessagesFilter() {
        return defaultMessagesFilter;
    }

    public static int getDefaultPeopleFilter() {
        return defaultPeopleFilter;
    }

    public static int getDaysToSyncInternal() {
        return daysToSyncInternal;
    }

    public static int getEasDaysToSyncInternal() {
        return easDaysToSyncInternal;
    }

    public static int getOtherDaysToSyncInternal() {
        return otherDaysToSyncInternal;
    }

    public static int getAutoDownloadMessagesSize() {
        return autoDownloadMessagesSize;
    }

    public static int getFetchFrequncyMins() {
        return fetchFrequncyMins;
    }

    public static int getNumOfDuplicateAnalytics() {
        return numOfDuplicateAnalytics;
    }

    public static int getSuccessfulDailyRTMConnections() {
        return successfulDailyRTMConnections;
    }

    public static int getFailedDailyRTMConnections() {
        return failedDailyRTMConnections;
    }

    public static int isSimulator() {
        return simulator;
    }

    public static void setIsSimulator(int value) {
        simulator = value;
    }

    public static int messageListPreviewLines() {
        return messageListPreviewLines;
    }

    public static long getDebugStartTime() {
        return debugStartTime;
    }

    public static void setDebugStartTime(long value) {
        debugStartTime = value;
    }

    public static long getUpgradeTime() {
        return upgradeTime;
    }

    public static void setUpgradeTime(long value) {
        upgradeTime = value;
    }

    public static void setInstallBuildTime(long value) {
        installBuildTime = value;
    }

    public static long getLastPseudoPushStarted() {
        return lastPseudoPushStarted;
    }

    public static void setLastPseudoPushStarted(long value) {
        lastPseudoPushStarted = value;
    }

    public static long getInboundStartSyncDate() {
        return inboundStartSyncDate;
    }

    public static void setInboundStartSyncDate(long value) {
        inboundStartSyncDate = value;
    }

    public static void setLastGcmPongReceivedTS(long value) {
        lastGcmPongReceivedTS = value;
    }

    public static long getLastGcmPingRequestId() {
        return lastGcmPingRequestId;
    }

    public static void setLastInboundCacheFlush(long value) {
        lastInboundCacheFlush = value;
    }

    public static long getGemDailyGenerateStartTimeStamp() {
        return gemDailyGenerateStartTimeStamp;
    }

    public static void setGemDailyGenerateStartTimeStamp(long value) {
        gemDailyGenerateStartTimeStamp = value;
    }

    public static long getGemFreezeExpirationDate() {
        return gemFreezeExpirationDate;
    }

    public static void setGemFreezeExpirationDate(long value) {
        gemFreezeExpirationDate = value;
    }

    public static long getGemTrialStartDate() {
        return gemTrialStartDate;
    }

    public static void setGemTrialStartDate(long value) {
        gemTrialStartDate = value;
    }

    public static long getLeftForgroundTime() {
        return leftForgroundTime;
    }

    public static long getUserInactivePeriod() {
        return userInactivePeriod;
    }

    public static String getInstallReferral() {
        return installReferral;
    }

    public static void setInstallReferral(String value) {
        installReferral = value;
    }

    public static void setApkStoreSource(String value) {
        apkStoreSource = value;
    }

    public static String getCurrentLocalLang() {
        return currentLocalLang;
    }

    public static void setCurrentLocalLang(String value) {
        currentLocalLang = value;
    }

    public static String getDeviceVendorId() {
        return deviceVendorId;
    }

    public static void setDeviceVendorId(String value) {
        deviceVendorId = value;
    }

    public static String getInstallGuid() {
        return installGuid;
    }

    public static void setInstallGuid(String value) {
        installGuid = value;
    }

    public static String getInstallCountryCode() {
        return installCountryCode;
    }

    public static String getRealCountryCode() {
        return realCountryCode;
    }

    public static String getLastAccountUuid() {
        return lastAccountUuid;
    }

    public static void setLastAccountUuid(String value) {
        lastAccountUuid = value;
    }

    public static String getLastCalendarViewMode() {
        return lastCalendarViewMode;
    }

    public static void setLastCalendarViewMode(String value) {
        lastCalendarViewMode = value;
    }

    public static String getOnRTMReadyResult() {
        return onRTMReadyResult;
    }

    public static void setOnRTMReadyResult(String value) {
        onRTMReadyResult = value;
    }

    public static String getOnWebReadyResult() {
        return onWebReadyResult;
    }

    public static void setOnWebReadyResult(String value) {
        onWebReadyResult = value;
    }

    public static String getLastWebLibStatus() {
        return lastWebLibStatus;
    }

    public static String getServerURI() {
        return serverURI;
    }

    public static String getRegistrationId() {
        return registrationId;
    }

    public static String getUserSignature() {
        return userSignature;
    }

    public static String getBadgeAccount() {
        return badgeAccount;
    }

    public static String getDefaultLaterTime() {
        return defaultLaterTime;
    }

    public static String getSelectedTab() {
        return selectedTab;
    }

    public static String getCalWorkingDays() {
        return calWorkingDays;
    }

    public static String getAnalyticsLogLevel() {
        return analyticsLogLevel;
    }

    public static String getAppInfo() {
        return appInfo;
    }

    public static Theme getBlueTheme() {
        return blueTheme;
    }

    public static void setBlueTheme(Theme theme) {
        blueTheme = theme;
    }

    /** The theme of the message view as set by the user. */
    public static Theme getBlueMessageViewThemeSetting() {
        return blueMessageViewTheme;
    }

    /** The theme the message view is shown in: a dark app theme makes the message view dark too. */
    public static Theme getBlueMessageViewTheme() {
        return blueTheme == Theme.LIGHT ? blueMessageViewTheme : blueTheme;
    }

    public static Theme getDarkThemeToChangeTo() {
        return darkThemeToChangeTo;
    }

    public static int getBlueThemeResourceId() {
        return getBlueThemeResourceId(blueTheme);
    }

    public static int getBlueThemeResourceId(Theme theme) {
        return theme == Theme.LIGHT ? R.style.Theme_Blue : R.style.Theme_AppCompat;
    }

    public static DateFormatE getDateFormat() {
        return dateFormat;
    }

    public static void setDateFormat(DateFormatE format) {
        dateFormat = format;
    }

    public static DozeFooterStage getDozeStickyFooterStage() {
        return dozeStickyFooterStage;
    }

    public static void setDozeStickyFooterStage(DozeFooterStage stage) {
        dozeStickyFooterStage = stage;
    }

    /** Doze is in force for the app unless the user let it ignore battery optimizations. */
    public static DozeState getDozeState() {
        if (app == null) {
            return DozeState.NOT_SUPPORTED;
        }
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return DozeState.NOT_SUPPORTED;
        }
        return pm.isIgnoringBatteryOptimizations(app.getPackageName()) ? DozeState.DOZE_DISABLED : DozeState.DOZE_ENABLED;
    }

    public static ShowOnDeleteOption getShowOnDeleteOption() {
        return showOnDeleteOption;
    }

    public static CalendarDefaultView getCalDefaultView() {
        return calDefaultView;
    }

    public static CalDayOfWeek getCalFirstDayOfWeek() {
        return calFirstDayOfWeek;
    }

    public static CalTimeFormat getCalTimeFormat() {
        return calTimeFormat;
    }

    public static MessageList.ConversationSort getConversationSort() {
        return conversationSort;
    }

    public static void setConversationSort(MessageList.ConversationSort sort) {
        conversationSort = sort;
    }

    public static List<SwipeMenuAction> getRightSwipeActions() {
        return rightSwipeActions;
    }

    public static List<SwipeMenuAction> getLeftSwipeActions() {
        return leftSwipeActions;
    }

    public static List<SwipeMenuAction> getEmailActions() {
        return emailActions;
    }

    public static List<SwipeMenuAction> getEmailViewShortcutActions() {
        return emailViewShortcutActions;
    }

    public static List<SwipeMenuAction> getMultiEditViewActions() {
        return multiEditViewActions;
    }

    public static List<SwipeMenuAction> getNotificationViewActions() {
        return notificationViewActions;
    }

    public static void setRightSwipeActions(List<SwipeMenuAction> actions) {
        rightSwipeActions = new ArrayList<>(actions);
    }

    public static void setLeftSwipeActions(List<SwipeMenuAction> actions) {
        leftSwipeActions = new ArrayList<>(actions);
    }

    public static void setEmailActions(List<SwipeMenuAction> actions) {
        emailActions = new ArrayList<>(actions);
    }

    public static void setEmailViewShortcutActions(List<SwipeMenuAction> actions) {
        emailViewShortcutActions = new ArrayList<>(actions);
    }

    public static void setMultiEditViewActions(List<SwipeMenuAction> actions) {
        multiEditViewActions = new ArrayList<>(actions);
    }

    public static void setNotificationViewActions(List<SwipeMenuAction> actions) {
        notificationViewActions = new ArrayList<>(actions);
    }

    public static void setWearNotificationActions(List<SwipeMenuAction> actions) {
        wearNotificationActions = new ArrayList<>(actions);
    }

    public static List<SwipeMenuAction> getWearNotificationActions() {
        return wearNotificationActions;
    }

    public static ExecutorService getThreadPool() {
        return threadPool;
    }

    public static Executor getEventSerialExecutor() {
        return eventSerialExecutor;
    }

    /** Spam services run only where the server services run. */
    public static boolean isEnableSpamServices() {
        return enableServerServices && enableSpamServices;
    }

    public static boolean showConversationsOrClustering() {
        return showConversations || clusterConversations;
    }

    public static boolean isGemClickedThisSession() {
        return gemClickedThisSession;
    }

    public static void setGemClickedThisSession(boolean clicked) {
        gemClickedThisSession = clicked;
    }

    public static void setDidInfraMigrateToDM2() {
        didInfraMigrateToDM2 = true;
    }

    public static void setDidClientMigrateToDM2() {
        didClientMigrateToDM2 = true;
    }

    /** The first code given is kept as the install country; a real one also counts as the real country. */
    public static void setInstallCountryCode(String countryCode, boolean real) {
        if (installCountryCode == null) {
            installCountryCode = countryCode;
        }
        if (real) {
            realCountryCode = countryCode;
        }
    }

    public static void clearServerURI() {
        serverURI = null;
    }

    public static void clearIMServerDetails() {
        imServerDetails = null;
    }

    /** Feature bits given by the server; bit n is feature n. */
    public static boolean getSpecialFeature(int feature) {
        return (specialFeatures & (1 << feature)) != 0;
    }

    public static void setInitializationState(InitializationState state) {
        initializationState = state;
    }

    public static InitializationState getInitializationState() {
        return initializationState;
    }

    public static void setErrorHandlingExtra(Map<String, String> extra) {
        errorHandlingExtra = extra != null ? extra : new HashMap<String, String>();
    }

    /** The hours and minutes of the default snooze, counted from now. */
    public static long getClosestSnoozeTime() {
        String[] parts = defaultLaterTime.split(":");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        c.add(Calendar.MINUTE, Integer.parseInt(parts[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The unified inbox loads back to its stored date, or to the given one when none is stored. */
    public static Date getUnifiedInboxLoadMoreDate(long defaultDate) {
        return new Date(unifiedInboxLoadMoreDate > 0L ? unifiedInboxLoadMoreDate : defaultDate);
    }

    public static int getAnrTimeout() {
        return 5000;
    }

    /** The analytics logger; the first call while the app runs creates it. */
    public static AnalyticsLogger getAnalyticsHelper() {
        if (analyticsHelper == null && app != null) {
            AnalyticsLogger.getInstance(app);
        }
        return analyticsHelper;
    }

    public static void setAnalyticsHelper(AnalyticsLogger helper) {
        analyticsHelper = helper;
    }

    /** The level set by the server when it names one; else all events of limited data, or all. */
    public static LogLevel calculateLogLevel() {
        if (analyticsLogLevel != null && !analyticsLogLevel.isEmpty()) {
            if ("NONE".equals(analyticsLogLevel)) {
                return LogLevel.ERROR;
            }
            try {
                return LogLevel.valueOf(analyticsLogLevel);
            } catch (IllegalArgumentException e) {
                // An unknown name falls back to the default level.
            }
        }
        return limitedAnalyticsData ? LogLevel.WARNING : LogLevel.VERBOSE;
    }

    public static MailAccount.StatusBarEvent getStatusBarEvent() {
        return statusBarEvent;
    }

    public static void setStatusBarEvent(MailAccount.StatusBarEvent event) {
        statusBarEvent = event != null ? event : MailAccount.StatusBarEvent.SUCCESS;
    }

    /** The filter that the unified list opens with. */
    public static MailAccount.FilterType getDefaultFilter() {
        return unifiedViewableMessages;
    }

    public static void setUnifiedViewableMessages(MailAccount.FilterType filter) {
        if (filter != null) {
            unifiedViewableMessages = filter;
        }
    }

    public static MailAccount.SortType getSortType() {
        try {
            return MailAccount.SortType.valueOf(sortTypeName);
        } catch (IllegalArgumentException e) {
            return MailAccount.SortType.SORT_DATE;
        }
    }

    /** The direction the user chose for the sort, or the sort's own default direction. */
    public static boolean isSortAscending(MailAccount.SortType type) {
        Boolean ascending = sortAscending.get(type.name());
        return ascending != null ? ascending : type.isDefaultAscending;
    }

    /** Exchange accounts keep their own window; other accounts one for the inbox and one for the rest. */
    public static int getDaysToSync(MailAccount account, String folderName) {
        if (account != null && account.isExchangeAccount()) {
            return easDaysToSyncInternal;
        }
        if (account != null && folderName != null && folderName.equals(account.getInboxFolderName())) {
            return daysToSyncInternal;
        }
        return otherDaysToSyncInternal;
    }

    /** A window of zero days or less means the folder is kept offline without a limit. */
    public static boolean isNoOfflineSyncLimit(MailAccount account, String folderName) {
        return getDaysToSync(account, folderName) <= 0;
    }

    /** The date to load back to from the given time: the folder's days to sync earlier. */
    public static Date getLoadMoreDate(long time, MailAccount account, String folderName) {
        int days = getDaysToSync(account, folderName);
        if (days <= 0) {
            return new Date(0L);
        }
        return new Date(time - days * DateUtils.DAY_IN_MILLIS);
    }

    /** Which senders may notify, stored by the filter's code. */
    public static NotificationModeSettings.Filter getNotificationMode() {
        NotificationModeSettings.Filter filter = NotificationModeSettings.Filter.fromCode(notificationMode);
        return filter != null ? filter : NotificationModeSettings.Filter.ALL;
    }

    public static void setNotificationMode(NotificationModeSettings.Filter filter) {
        if (filter != null) {
            notificationMode = filter.getCode();
        }
    }

    public static synchronized FontSizes getFontSizes() {
        if (fontSizes == null) {
            fontSizes = new FontSizes();
        }
        return fontSizes;
    }

    public static ColorScheme getUMColors() {
        return getUMColors(app);
    }

    /**
     * The colours of the current theme for the shared contact and selector screens: the header in
     * the action bar's colours, the rest in the theme's window and text colours.
     */
    public static ColorScheme getUMColors(Context context) {
        ColorScheme colors = new ColorScheme(
                themeColor(context, android.R.attr.colorBackground, blueTheme != Theme.LIGHT ? 0xff202020 : 0xffffffff),
                blueTheme != Theme.LIGHT ? 0xffffffff : 0xff212121,
                getBottomBarItemsColor(context), getActionbarColor(context));
        return colors.setHeaderColor(getActionbarColor(context)).setHeaderTextColor(getActionBarTextColor(context));
    }

    public static PushRegistrationManager getVendorPushService() {
        return vendorPushService;
    }

    public static void setVendorPushService(PushRegistrationManager service) {
        vendorPushService = service;
    }

    public static void setMessagingConnectionManager(DefaultMessagingConnectionManager manager) {
        messagingConnectionManager = manager;
    }

    public static int getCachedDatabaseVersion() {
        return cachedDatabaseVersion;
    }

    /** Reads the database version that the last start left in the preferences. */
    public static void checkCachedDatabaseVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        cachedDatabaseVersion = prefs.getInt("cachedDatabaseVersion", 0);
    }

    public static boolean areDatabasesUpToDate() {
        return cachedDatabaseVersion >= DATABASE_VERSION;
    }

    /** Store purchases are offered only in builds from the Play store (or builds of unknown source). */
    public static boolean areOneTimePurchasesSupported() {
        return apkStoreSource == null || "google".equalsIgnoreCase(apkStoreSource);
    }

    public static boolean areSubscriptionsPurchasesSupported() {
        return apkStoreSource == null || "google".equalsIgnoreCase(apkStoreSource);
    }

    public static boolean checkIsDLYDevice() {
        return "dly".equalsIgnoreCase(Build.MANUFACTURER) || "dly".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean checkIsNOADevice() {
        return "noa".equalsIgnoreCase(Build.MANUFACTURER) || "noa".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isAlive() {
        return app != null;
    }

    public static boolean isInBackground() {
        return inBackground;
    }

    public static boolean isInForground() {
        return !inBackground;
    }

    public static boolean getIsAppInForeground() {
        return !inBackground;
    }

    /**
     * Records the app going to the background or coming back. The time it left the foreground is
     * kept until it comes back.
     */
    public static void handleVisit(Context context, boolean toBackground, long time) {
        inBackground = toBackground;
        leftForgroundTime = toBackground ? time : 0L;
    }

    /** Quiet time of the global notification settings, read from "HH:mm" start and end. */
    public static boolean isQuietTime() {
        if (!quietTimeEnabled) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int start = toMinutes(quietTimeStarts);
        int end = toMinutes(quietTimeEnds);
        if (start == end) {
            return false;
        }
        return start < end ? minutes >= start && minutes < end : minutes >= start || minutes < end;
    }

    private static boolean quietTimeEnabled = false;
    private static String quietTimeStarts = "21:00";
    private static String quietTimeEnds = "7:00";

    private static int toMinutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    public static boolean isTwitterInstalledOnDevice() {
        if (app == null) {
            return false;
        }
        try {
            app.getPackageManager().getPackageInfo("com.twitter.android", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getBatteryPercentage() {
        if (batteryPercentage < 0 && app != null) {
            readBattery(app.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
        }
        return batteryPercentage;
    }

    private static void readBattery(Intent intent) {
        if (intent == null) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) {
            batteryPercentage = level * 100 / scale;
        }
    }

    /** Keeps the battery level current for the analytics. */
    public static void registerReceivers() {
        if (app == null || receiversRegistered) {
            return;
        }
        receiversRegistered = true;
        readBattery(app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                readBattery(intent);
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    /** Turns the background services of the app on; they stay on until the app is removed. */
    public static void setServicesEnabled(Context context) {
        servicesEnabled = context != null;
    }

    public static boolean isServicesEnabled() {
        return servicesEnabled;
    }

    /** Asks the home-screen widgets of the app to redraw their unread counts. */
    public static void updateUnreadWidget() {
        if (app == null) {
            return;
        }
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setPackage(app.getPackageName());
        app.sendBroadcast(intent);
    }

    /** Tells the registered observers (other apps and widgets) to refresh. */
    public static void notifyObservers() {
        if (app == null) {
            return;
        }
        Intent intent = new Intent("com.belroria.blue.intent.action.REFRESH_OBSERVER", null);
        app.sendBroadcast(intent);
    }

    public static void setupSystemProperties() {
        // Mail headers and file names in the wild are often not strictly encoded.
        System.setProperty("mail.mime.decodetext.strict", "false");
        System.setProperty("mail.mime.decodefilename", "true");
        System.setProperty("mail.mime.address.strict", "false");
    }

    public static void setupDebugging(Context context) {
        if (DEBUG) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        }
    }

    /** The device as the server sees it. */
    public static unnamed.DeviceInfo getDeviceInfo() {
        String carrier = "";
        String country = "";
        if (app != null) {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                carrier = tm.getNetworkOperatorName() != null ? tm.getNetworkOperatorName() : "";
                country = tm.getSimCountryIso() != null ? tm.getSimCountryIso() : "";
            }
        }
        if (country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        long deviceId = deviceVendorId != null ? deviceVendorId.hashCode() : -1L;
        long gmtOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        return new unnamed.DeviceInfo(deviceId, gmtOffset, Locale.getDefault().toString(), build,
                Build.VERSION.SDK_INT, carrier, country);
    }

    private static int themeColor(Context context, int attr, int fallback) {
        if (context == null) {
            return fallback;
        }
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.data;
        }
        return fallback;
    }

    public static int getActionbarColor() {
        return getActionbarColor(app);
    }

    public static int getActionbarColor(Context context) {
        return themeColor(context, R.attr.colorPrimary, 0xff1976d2);
    }

    public static int getStatusBarColor(Context context) {
        return themeColor(context, R.attr.colorPrimaryDark, 0xff0d47a1);
    }

    public static int getActionBarTextColor() {
        return getActionBarTextColor(app);
    }

    public static int getActionBarTextColor(Context context) {
        return blueTheme == Theme.LIGHT ? 0xffffffff : 0xffe0e0e0;
    }

    public static int getBottomBarItemsColor(Context context) {
        return themeColor(context, R.attr.colorAccent, 0xff1976d2);
    }

    /** Reports a caught exception to the log, with its extras and the app-wide extras. */
    public static void notifyException(Throwable e, Map<String, String> extras) {
        StringBuilder builder = new StringBuilder("Caught exception");
        if (extras != null) {
            builder.append(' ').append(extras);
        }
        if (!errorHandlingExtra.isEmpty()) {
            builder.append(' ').append(errorHandlingExtra);
        }
        Log.e(LOG_TAG, builder.toString(), e);
    }

    public static void log(String format, Object... args) {
        if (DEBUG) {
            Log.d(LOG_TAG, String.format(Locale.US, format, args));
        }
    }
}
