/*
 * Runs the application's startup sequence through startup(), which returns early once initialized
 * is set, then loads preferences and crash reporting on two background threads while the calling
 * thread sets up locale, debugging and providers, and waits on one semaphore for each thread.
 * After both waits it sets the install identity, runs StartupManager, registers listeners and
 * receivers, and queues runPostInitTasks on the AsyncTask pool. runPostInitTasks ends by calling
 * syncAccounts, which reconciles mail accounts with system accounts and their auto-sync flags.
 * setupProviders must run before registerListeners, because registerListeners reads
 * HostBindings.networkCallbacks, which setupProviders assigns.
 */
package unnamed;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.service.BootReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import me.leolin.shortcutbadger.ShortcutBadger;
import org.apache.commons.lang.RandomStringUtils;

import webimagessearch.trtf.com.webimages_lib.webimagesearch.Activities.Activity_Cropper;

/**
 * Bootstraps application services.
 */
public class AppBootstrap {
    /**
     * Set to true by startup only after listeners are registered and post-init tasks are queued;
     * from then on every startup call returns immediately.
     */
    public static boolean initialized = false;
    /**
     * Set on the first entry into startup; a second entry before initialized is true is logged
     * with a stack trace but still runs the whole sequence.
     */
    public static boolean initStarted = false;

    /**
     * Runs on the preferences_loader thread started by startup, which releases its semaphore once
     * this returns.
     */
    public static void init(Context context) {
        loadPreferences(context);
    }

    /**
     * Matches each stored MailAccount to a system account of the provider type and aligns the
     * system auto-sync flag with the account's fetch mode; Blue's master-sync flag is saved at
     * most once, after the loop.
     */
    public static void syncAccounts(Context appContext) {
        BluePreferences preferences = BluePreferences.getPreferences(appContext);
        AccountManager accountManager = AccountManager.get(appContext);
        android.accounts.Account[] androidAccounts =
                accountManager.getAccountsByType(appContext.getString(R.string.provider_package_name));
        List<MailAccount> mailAccounts = preferences.getAccounts();
        String authority = appContext.getString(R.string.authority_email_provider);

        // Keyed by system account name; if two accounts share a name, the later one in the array
        // wins.
        Map<String, android.accounts.Account> androidAccountsMap = new HashMap<>();
        for (android.accounts.Account acct : androidAccounts) {
            androidAccountsMap.put(acct.name, acct);
        }

        boolean accountChanged = false;
        // Read once, so every account in the loop is judged against the same master-sync value.
        boolean masterSync = ContentResolver.getMasterSyncAutomatically();

        List<MailAccount> accountsToRefresh = new ArrayList<>();

        for (MailAccount mailAccount : mailAccounts) {
            // check if account exists in android and find it
            android.accounts.Account androidAccount = androidAccountsMap.get(mailAccount.getOldDmUid());
            if (androidAccount == null) {
                androidAccount = androidAccountsMap.get(mailAccount.getEmail());
            }

            // Marks a change when the stored flag differs from the system value, and also whenever
            // system sync is off and the account is scheduled by the account manager, even if the
            // stored flag already matches.
            if (masterSync != Blue.isMasterSyncEnabled()
                    || (masterSync == false && mailAccount.getScheduleTool() == MailAccount.SchedulerType.ACCOUNT_MANAGER)) {
                Blue.setIsMasterSyncEnabled(masterSync);
                accountChanged = true;
            }

            // Exchange accounts skip per-account reconciliation; the reminder can be shown once
            // for each such account that is not in MANUAL fetch mode.
            if (mailAccount.isExchangeAccount()) {
                // remind the user to enable master sync
                if (masterSync == false && Blue.isAskToEnableMasterSync()) {
                    if (mailAccount.getFetchMode() != MailAccount.FetchMode.MANUAL) {
                        UiUtils.showEnableMasterSyncReminder();
                    }
                }
            } else if (androidAccount != null) {
                boolean accountSync = ContentResolver.getSyncAutomatically(androidAccount, authority);

                // Fetch mode decides: for example, sync on with a MANUAL account turns sync off,
                // and sync off with a non-manual account turns it on.
                if ((accountSync && mailAccount.getFetchMode() == MailAccount.FetchMode.MANUAL)
                        || (accountSync == false
                        && mailAccount.getFetchMode() != MailAccount.FetchMode.MANUAL)) {
                    // sync mismatch
                    AnalyticsLogger.reportAccountSyncMismatch(mailAccount);
                    ContentResolver.setSyncAutomatically(androidAccount, authority, (accountSync == false));
                }
            } else if (mailAccount.getScheduleTool() == MailAccount.SchedulerType.ACCOUNT_MANAGER) {
                AnalyticsLogger.reportAccountNotFound(mailAccount);
            }
        }

        if (accountsToRefresh.size() > 0) {
            AccountReauthHelper.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    AccountReauthHelper.hasAccountsToRefresh(accountsToRefresh);
                }
            });
        }

        // Blue.save writes its values into the editor, and commit writes them synchronously before
        // this method returns.
        if (accountChanged) {
            AnalyticsLogger.reportMasterSyncChange(masterSync);
            android.content.SharedPreferences.Editor edit = preferences.getSharedPreferences().edit();
            Blue.save(edit);
            edit.commit();
        }
    }

    /**
     * Does nothing unless the purchase check is enabled; on success the purchase list goes to
     * UiUtils, and failures and errors are ignored.
     */
    public static void refreshMailboxes(Context appContext) {
        if (!UiUtils.isPurchaseCheckEnabled()) {
            return;
        }

        BillingManager bm = BillingManager.create(appContext, null);
        bm.queryPurchases(new BillingManager.PurchaseCallback() {
            @Override
            public void onSuccess(List<Message2> purchases) {
                UiUtils.onPurchasesLoaded(purchases);
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Creates and reports the install GUID only when none is stored, so reporting happens once per
     * stored identity.
     */
    public static void initInstallIdentity(Context context) {
        boolean shouldReportInstall = false;

        String installId = Blue.getInstallGuid();
        if (StringUtils.isEmpty(installId)) {
            installId = UUID.randomUUID().toString();
            Blue.setInstallGuid(installId);
            shouldReportInstall = true;
        }

        // Regenerates the 17-character alphanumeric vendor id when it is empty or was never
        // generated here, then records that it was generated so later runs keep it.
        if (StringUtils.isEmpty(Blue.getDeviceVendorId()) || !Blue.isDidGenerateDeviceVendorId()) {
            Blue.setDeviceVendorId(RandomStringUtils.random(17, true, true));
            Blue.setDidGenerateDeviceVendorId(true);
        }

        AnalyticsLogger analytics = AnalyticsLogger.getInstance(context);
        if (shouldReportInstall) {
            AnalyticsLogger.reportInstallGuidCreated(installId);
        }
        ImageCache.analyticsLogger = analytics;
    }

    public static void registerListeners(Context context) {
        FileCache.setCacheDirectory(context.getCacheDir());
        Blue.setServicesEnabled(context);
        Blue.registerReceivers();

        // Each unread-count change refreshes the widget and broadcasts a refresh with the account
        // description and folder path.
        MailController.getInstance(context).addListener(new MessagingListener() {
            @Override
            public void onUnreadCountChanged(MailAccount account, String folderPath, int unreadMessageCount) {
                Blue.updateUnreadWidget();

                Intent intent = new Intent("com.belroria.blue.intent.action.REFRESH_OBSERVER", null);
                intent.putExtra("com.belroria.blue.intent.extra.ACCOUNT", account.getDescription());
                intent.putExtra("com.belroria.blue.intent.extra.FOLDER", folderPath);
                AppContext.getApplication().sendBroadcast(intent);
            }

            @Override
            public void onMessageDeleted(MailAccount account, String folder, String uid, MessageItem message) {
                broadcastMessageEvent("com.belroria.blue.intent.action.EMAIL_DELETED", account, folder, message);

                Blue.updateUnreadWidget();
            }

            public final void broadcastMessageEvent(String action, MailAccount account, String folder, MessageItem message) {
                try {
                    Uri uri = Uri.parse("email://messages/" +
                            account.getAccountNumber() + "/" + Uri.encode(folder) + "/" +
                            Uri.encode(message.getUid()));

                    Intent broadcast = new Intent(action, uri);
                    broadcast.putExtra("com.belroria.blue.intent.extra.ACCOUNT", account.getDescription());
                    broadcast.putExtra("com.belroria.blue.intent.extra.FOLDER", folder);
                    broadcast.putExtra("com.belroria.blue.intent.extra.SENT_DATE", message.getSentDate());
                    broadcast.putExtra("com.belroria.blue.intent.extra.FROM", Address.joinToHeaderString(message.getFrom()));
                    broadcast.putExtra("com.belroria.blue.intent.extra.TO", Address.joinToHeaderString(message.getRecipients(MessageItem.RecipientType.TO)));
                    broadcast.putExtra("com.belroria.blue.intent.extra.CC", Address.joinToHeaderString(message.getRecipients(MessageItem.RecipientType.CC)));
                    broadcast.putExtra("com.belroria.blue.intent.extra.BCC", Address.joinToHeaderString(message.getRecipients(MessageItem.RecipientType.BCC)));
                    broadcast.putExtra("com.belroria.blue.intent.extra.SUBJECT", message.getSubject());
                    broadcast.putExtra("com.belroria.blue.intent.extra.FROM_SELF", account.isOwnAddress(message.getFrom()));
                    AppContext.getApplication().sendBroadcast(broadcast);
                    if (Blue.DEBUG) {
                        String logLine = "Broadcasted: action=" + action + " account=" + account.getDescription()
                                + " folder=" + folder + " message uid=" + message.getUid();
                    }
                } catch (MessagingException e) {
                    String logLine = "Error: action=" + action + " account=" + account.getDescription()
                            + " folder=" + folder + " message uid=" + message.getUid();
                }
            }

            // Hidden messages are broadcast with the same action as deleted ones, so receivers
            // cannot tell them apart by action.
            @Override
            public void onMessageHidden(MailAccount account, String folder, MessageItem message) {
                broadcastMessageEvent("com.belroria.blue.intent.action.EMAIL_DELETED", account, folder, message);

                Blue.updateUnreadWidget();
            }

        });
        Blue.notifyObservers();

        // The ANR watchdog is started only when BLUE_DEBUG is false, and each detected stall is
        // passed to analytics.
        if (!Blue.BLUE_DEBUG) {
            AnrWatchdog watchdog = new AnrWatchdog(Blue.getAnrTimeout());
            watchdog.setAnrListener(new AnrWatchdog.AnrListener() {
                @Override
                public void onAppNotResponding(AnrException e) {
                    AnalyticsLogger.logAnr(e);
                }
            });
            watchdog.start();
        }

        Blue.setInitializationState(Blue.InitializationState.AWAITING_FIRST_ACTIVITY_CONTEXT_INIT);

        // Offline sets NO_NETWORK; once online, only a previous NO_NETWORK or NO_CONNECTION is
        // cleared to SUCCESS, and any other status event is kept.
        if (!HostBindings.networkCallbacks.isNetworkConnected()) {
            Blue.setStatusBarEvent(MailAccount.StatusBarEvent.NO_NETWORK);
        } else if (Blue.getStatusBarEvent() == MailAccount.StatusBarEvent.NO_NETWORK
                || Blue.getStatusBarEvent() == MailAccount.StatusBarEvent.NO_CONNECTION) {
            Blue.setStatusBarEvent(MailAccount.StatusBarEvent.SUCCESS);
        }
        refreshMailboxes(context);
    }


    /**
     * Runs on the AsyncTask pool after startup has queued it, so its work may finish after
     * initialized is already true.
     */
    public static void runPostInitTasks(Context context) {

        LogoEditor.initialize();
        Blue.setupSystemProperties();
        List<MailAccount> mailAccounts = BluePreferences.getPreferences(context).getAccounts();
        // With no accounts the badge is reset to 0, and a false return from applyCount records
        // that the launcher does not support badges.
        if (mailAccounts == null || mailAccounts.size() == 0) {
            Blue.setBadgerNotSupported(!ShortcutBadger.applyCount(context, 0));
        }

        ShortcutHelper.updateShortcuts(context);
        SessionProvider.getInstance().init(context);
        PreloadManager.preload(context);
        AccountCache.getInstance().reload();
        CrashReporting.start();

        // Reconciliation runs last, after account caches and sessions are set up.
        syncAccounts(context);
    }


    /**
     * A null context skips both steps; the database version is checked before preferences are
     * loaded into Blue.
     */
    public static void loadPreferences(Context context) {
        if (context != null) {
            Blue.checkCachedDatabaseVersion(context);
            Blue.loadPrefs(BluePreferences.getPreferences(context));
        }
    }

    public static void setupProviders(Context appContext) {

        MailLog.install(new AndroidLogger());

        // Provide the account store (LocalStore)
        Store.setFolderOperationsFactory(mailAccount -> {
            try {
                return new LocalStore(mailAccount instanceof MailAccount ? (MailAccount) mailAccount : null, AppContext.getApplication());
            } catch (StoreException e) {
                return null;
            }
        });


        Blue.setMessagingConnectionManager(new DefaultMessagingConnectionManager());


        // One callbacks object serves all host hooks
        BlueHostCallbacks blueHostCallbacks = new BlueHostCallbacks();

        // One BlueHostCallbacks instance fills every hook slot, so all hooks share its state;
        // defaultProvider is the separate Singleton instance.
        HostBindings.appCallbacks = blueHostCallbacks;
        HostBindings.uiCallbacks = blueHostCallbacks;
        HostBindings.networkCallbacks = blueHostCallbacks;
        HostBindings.analyticsCallbacks = blueHostCallbacks;
        HostBindings.storageCallbacks = blueHostCallbacks;
        HostBindings.settingsCallbacks = blueHostCallbacks;
        HostBindings.themeCallbacks = blueHostCallbacks;
        HostBindings.defaultProvider = Singleton.INSTANCE;
        RenderingUtils.hostCallbacks = blueHostCallbacks;
        Activity_Cropper.hostCallbacks = blueHostCallbacks;
        ViewBindings.callbacks = blueHostCallbacks;
        AnalyticsEvent.callbacks = blueHostCallbacks;
        AppState.notice = blueHostCallbacks;

        PushRegistrationManager vendorPushService = new PushRegistrationManager(appContext);
        Blue.setVendorPushService(vendorPushService);

        LibraryCallbacks.setCallbacks(NoOpCallbacks.INSTANCE);
    }


    /**
     * Entry point; its order of steps is required, as the comments below explain.
     */
    public static void startup() {
        if (initialized) {
            return;
        }

        if (initStarted) {
            AnalyticsLogger.logInitializationStartedTwice(new Exception("Stack trace"));
        }
        initStarted = true;

        final Context appContext = AppContext.getContext();
        AppContext.set(appContext);
        // Checked before any thread starts, and the result is passed to WebViewHost later.
        boolean isMigrationNeeded = AccountMigrationHelper.isAnyMigrationNeeded();

        // Starts with zero permits, so acquire blocks until the loader thread releases once.
        final Semaphore initDone = new Semaphore(0);
        new Thread(new Runnable() {
            public void run() {
                init(appContext);
                initDone.release();
            }
        }, "preferences_loader").start();

        LogcatWriter.setEnabled(Blue.isWriteLogcat());
        StringResolver.getInstance().init(appContext);
        InboundContactCache.getInstance().init(appContext);
        SessionTracker.getInstance().init(appContext);

        Semaphore exceptionInitDone = new Semaphore(0);
        new Thread(() -> {
            CrashReporting.init(appContext);
            exceptionInitDone.release();
        }, "exception_init_loader").start();

        String local = Locale.getDefault().getLanguage();
        Blue.setCurrentLocalLang(local);

        Blue.setupDebugging(appContext);

        setupProviders(appContext);

        WebViewHost.getInstance().init(appContext, isMigrationNeeded);
        Blue.setShowSnackOnPeopleOnlyFirstTimeAppLunch(true);

        // If the wait is interrupted, preferences are loaded again on this thread so that
        // initInstallIdentity still runs after loadPrefs, though the loader thread may still be
        // running.
        try {
            initDone.acquire();
        } catch (InterruptedException e) {
            loadPreferences(appContext);
        }
        initInstallIdentity(appContext);

        // With IS_STAGING set, startup stops here with an exception, after preferences and
        // identity are set but before any listener is registered.
        if (Blue.IS_STAGING) {
            throw new RuntimeException("Can't move from staging to production and vice versa");
        }

        // If interrupted, crash reporting is initialized again on this thread rather than left
        // unfinished.
        try {
            exceptionInitDone.acquire();
        } catch (InterruptedException e) {
            CrashReporting.init(appContext);
        }

        new StartupManager().startup();
        registerListeners(appContext);

        // initialized is set right after this call queues the tasks, not after they finish.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> runPostInitTasks(appContext));

        initialized = true;

        // BootReceiver is registered at runtime for connectivity changes, in addition to the
        // network callback below.
        IntentFilter f = new IntentFilter();
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BootReceiver bootReceiver = new BootReceiver();

        appContext.registerReceiver(bootReceiver, f);
        ConnectivityMonitor.getInstance().registerNetworkCallback(appContext);
        // A null or empty account array registers nothing.
        if (UiUtils.isAccountPreloadEnabled()) {

            MailAccount[] accounts = BluePreferences.getPreferences(AppContext.getContext()).getAccountArray();

            if (accounts != null && accounts.length > 0) {
                for (MailAccount mailAccount : accounts) {
                    AccountCacheManager.getInstance().register(mailAccount);
                }
            }
        }
        // Runs only while the stored status is 0. It stores the current night bits, for example
        // 0x20 for night on or 0x10 for night off, so it does not run again; an undefined mode
        // stores 0, so it repeats on the next start.
        if (Blue.IS_BETA && Build.VERSION.SDK_INT >= 28 && android.os.Build.MANUFACTURER.toLowerCase().contains("samsung") && Blue.getPieNightModeStatus() == 0) {
            int dmNightMode = AppContext.getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

            Blue.setPieNightModeStatus(dmNightMode);

            UiUtils.updateNightMode();

            UiUtils.refreshThemeColors();

            UiUtils.applyTheme();

        }

        // A null country code leaves the flag unchanged; otherwise the flag is true only for "cn"
        // in any letter case.
        String countryCode = AccountReauthHelper.buildDeviceInfo().getCountryCode();
        if (countryCode != null) FeatureFlags.isChinaRegion = countryCode.toLowerCase().equals("cn");
        FilterRuleRegistry.reloadAll();
    }

}
