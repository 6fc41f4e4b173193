/*
 * Runs the app's startup sequence. startup initializes the icon cache and crash reporting, starts
 * PRNG setup on a background pool, loads preferences, handles a first run or upgrade, registers
 * for push, sets up accounts and app lock, and then runs post-startup tasks. upgradeIfNeeded
 * compares the running version code with the stored build to tell first run, upgrade and OS update
 * apart. It applies migrations gated by the previous build number and persists Blue state mostly
 * through one shared editor, committed on AsyncTask's serial executor. Most phases are wrapped in
 * profiler calls by label: endTrace starts the timer and beginTrace stops it.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang.RandomStringUtils;

public class StartupManager {
    public final Context context;
    public final PackageManager packageManager;
    public final String packageName;

    /**
     * Stops the profiler timer for label after a step started with endTrace; does nothing before
     * Blue.app is set.
     */
    public final void beginTrace(String label) {
        if (Blue.app != null) {
            Blue.app.getProfiler().stop(label);
        }
    }


    /**
     * Starts the profiler timer for label, again only when Blue.app exists.
     */
    public final void endTrace(String label) {
        if (Blue.app != null) {
            Blue.app.getProfiler().start(label);
        }
    }

    /**
     * Captures the application context, package manager and package name once, for use by the
     * inner setup classes and the upgrade code.
     */
    public StartupManager() {
        context = AppContext.getContext();
        packageManager = context.getPackageManager();
        packageName = context.getPackageName();
    }

    public class AccountSetup {

        /**
         * Starts calendar sync for accounts first, then loads the default icons.
         */
        public final void setupAccounts(BluePreferences preferences) {
            configureAccounts(preferences);
            initVendor();
        }

        public final void initVendor() {
            DefaultIcons.load(context);
        }

        public final void configureAccounts(BluePreferences preferences) {
            Collection<MailAccount> accounts = preferences.loadAccounts();
            for (MailAccount account : accounts) {
                // Calendar sync starts only for accounts that sync calendars and have not been
                // removed.
                if (account.isCalendarSyncing() && !account.isAccountRemoved()) {
                    CalendarSync.start(account.getUuid(), account.getUserRegAccountId(), null);
                }
            }
        }

        /**
         * Static entry point used by startup; it runs setupAccounts on the given instance.
         */
        public static void setup(AccountSetup accountSetup, BluePreferences preferences) {
            accountSetup.setupAccounts(preferences);
        }
    }

    public class CrashReportSetup {

        public static void configure(CrashReportSetup crashReport) {
            crashReport.configure();
        }

        public final void configure() {
            String environment = "N/A";

            try {
                if (!StringUtils.isEmpty("P")) {
                    environment = "production";
                }
            } catch (Exception e) {
                Logger3.e("BMLog", e.getMessage());
            }

            CrashReporter.init(context, environment, false);
            try {
                // The user id is recorded twice: always under userId, and under user_id only when
                // it is not negative. For example, -1 appears only under userId.
                String userIdFormatted = Integer.toString(Blue.getBlueUserId());
                Map<String, String> errorHandlingExtra = new HashMap<>();
                errorHandlingExtra.put("userId", userIdFormatted);
                int userId = Blue.getBlueUserId();
                if (userId > -1) {
                    errorHandlingExtra.put("user_id", Integer.toString(userId));
                }

                String deviceId = AccountReauthHelper.getDeviceId();

                errorHandlingExtra.put("deviceId", deviceId);

                // Only getPackageInfo declares NameNotFoundException; if it throws, the extras map
                // is never handed to Blue.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                String versionStr = Integer.toString(packageInfo.versionCode);
                errorHandlingExtra.put("build", versionStr);

                Blue.setErrorHandlingExtra(errorHandlingExtra);

            } catch (PackageManager.NameNotFoundException nnfe) {
                // The extras are left unset; only the failure is reported.
                Blue.notifyException(nnfe, null);
            }
        }
    }

    public final void upgradeIfNeeded(BluePreferences preferences) {
        // version is the running build, and lastVersion is the build stored by setBuild on an
        // earlier run.
        int version = AccountReauthHelper.buildDeviceInfo().getAppVersionCode();
        int lastVersion = Blue.getBuild();
        // An upgrade needs a known earlier build: a stored 7000 with a running 8000 counts, but a
        // stored 0 or -1 never does.
        boolean upgraded = version > lastVersion && lastVersion > 0;

        boolean wasOpened = Blue.isAlreadyOpened();
        boolean hasDatabase = Blue.getCachedDatabaseVersion() != 0;
        boolean firstRun = !wasOpened;

        // A first run over an existing database is handled like an upgrade
        boolean hasUpgrade = upgraded || firstRun && hasDatabase;
        // An upgrade from a build up to 7044, such as 7000, turns on account descriptions in the
        // picker; an upgrade from 7045 does not.
        if (hasUpgrade && lastVersion > 0 && lastVersion <= 7044) {
            Blue.setIsShowAccountDescInPicker(true);
        }

        // The pending analytics value is set to the new version on first run, on upgrade, or when
        // no build was ever recorded.
        boolean needAnalyticsUpgrade = firstRun || hasUpgrade || Blue.getBuild() == -1;
        if (needAnalyticsUpgrade) {
            AnalyticsLogger ab = Blue.getAnalyticsHelper();
            if (ab != null) {
                ab.setPendingValue(version);
            }
        }

        final BluePreferences p = preferences;
        // A single editor is shared by the writes below, including the final Blue.save on the
        // serial executor.
        final SharedPreferences.Editor editor = p.getStorage().edit();

        boolean isUnhandledFCMUpgrade = false;
        // First run is tested before hasUpgrade, so a first run over an existing database skips
        // the migration branch and gets only the later hasUpgrade block.
        if (firstRun) {
            Blue.setisDidUpgradeTo181(true);
            Blue.setIsShowTOSUpdate(false);
            AnalyticsLogger.reportFirstOpen();

            // A DLY device is flagged and gets light theme index 3; otherwise an NOA device is
            // only flagged.
            if (Blue.checkIsDLYDevice()) {
                Blue.setIsDlyDevice(true);
                Blue.setLightThemeIndex(3);
            } else if (Blue.checkIsNOADevice()) {
                Blue.setIsNOADevice(true);
            }

        } else if (hasUpgrade) {
            // In this branch hasUpgrade means a real version increase with lastVersion above 0.
            // Each lastVersion < N block below therefore runs for upgrades from older builds: from
            // 10000, for example, the 4906 and 9644 blocks are skipped and the rest run.
            StringResolver.getInstance().reload();
            AnalyticsLogger.logUpgrade(lastVersion);

            Blue.setFirstForegroundAfterUpgrade(true);
            // The flag is also committed right away rather than waiting for the final save.
            editor.putBoolean("firstForegroundAfterUpgrade", true).commit();
            ShortcutHelper.rebuildShortcuts(context, true);

            if (lastVersion < 4906) {
                try {
                    IconCache.getInstance().clear();
                    Blue.setisDidUpgradeTo181(true);
                    AnalyticsLogger.logImageCacheCleared();
                } catch (Exception ex) {
                    // ignored
                }
            }

            // The upgrade sync is scheduled off the calling thread to run 15 seconds later.
            // Cancelling in finally ends the one-shot Timer's thread even if the task throws.
            AccountReauthHelper.getExecutor().execute(() -> {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            new UpgradeSyncTask(StartupManager.this).run();
                        } finally {
                            timer.cancel();
                        }
                    }
                }, 15000L);
            });

            // Resets the Play Services error snooze, the ignore flag and the forced-upgrade flag,
            // then clears the stored server details.
            Blue.setSysMsgErrSnoozeTimePlayService(0);
            Blue.setIgnorePlayServiceErr(false);
            Blue.setShouldForceUpgrade(false);

            Blue.clearServerURI();
            Blue.clearIMServerDetails();

            List<MailAccount> accounts = preferences.getAccounts();

            // No accounts: no TOS update to show
            if (accounts.size() == 0) {
                Blue.setIsShowTOSUpdate(false);
            }
            if (lastVersion < 9644 && Blue.checkIsNOADevice()) {
                Blue.setIsNOADevice(true);
            }

            if (lastVersion < 10994 && Blue.getBlueUserId() > 0 && Blue.getInboundStartSyncDate() <= 0) {
                Calendar cal = Calendar.getInstance();
                // Staggers the inbound sync start by the user id modulo 7: user 23 starts 2 days
                // from now, and user 14 starts today.
                cal.add(Calendar.DAY_OF_YEAR, Blue.getBlueUserId() % 7);
                Blue.setInboundStartSyncDate(cal.getTimeInMillis());
            }

            // Clear the Samsung launcher badge once
            if (UiUtils.supportsNotificationChannels()) {
                // The stored flag keeps later upgrades from zeroing the badge again.
                if (!Blue.isSamsungBadgeCleared()) {
                    ShortcutBadger.applyCount(context, 0);
                    Blue.setIsSamsungBadgeCleared(true);
                }
            }

            if (lastVersion < 13017) {
                boolean hasPendingRefresh = false;

                // The first account with pending changes is enough to enable push services and
                // reset the initial TOS flag.
                for (MailAccount account : accounts) {
                    if (AccountReauthHelper.hasPendingChanges(account)) {
                        hasPendingRefresh = true;
                        break;
                    }
                }

                if (hasPendingRefresh) {
                    Blue.setIsEnablePushServices(true);
                    Blue.setDidSendInitialTOSUmg(false);
                }
            }

            if (lastVersion < 14405 && UiUtils.supportsNotificationChannels()) {
                // For each account, the vibration and light settings of every existing
                // notification channel are passed to applyNotificationSettings in turn, and then
                // the account's channels are refreshed.
                NotificationManager nm = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if(nm != null) {

                    List<NotificationChannel> channels = nm.getNotificationChannels();

                    if (channels != null && channels.size() > 0 && accounts.size() > 0) {

                        for (MailAccount account : accounts) {

                            for (NotificationChannel channel : channels) {

                                boolean isVibrate = channel.shouldVibrate();
                                long[] vibrationPattern = channel.getVibrationPattern();
                                boolean isLight = channel.shouldShowLights();
                                int lightColor = channel.getLightColor();

                                AccountCacheManager.applyNotificationSettings(isVibrate, vibrationPattern, isLight, lightColor, account, false, true);
                            }

                            UiUtils.refreshNotificationChannels(account);
                        }
                    }
                }
            }

            if (Blue.isInstalledAppsSent() == false) {
                /* Only attempt to resend on update */
                AccountReauthHelper.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the helper's executor. When hasMissingSetting returns false for
                        // the registration id, a GCM registration retry is flagged and saved
                        // through its own editor.
                        StringBuilder retryReason = new StringBuilder();
                        boolean hasMissingSetting = AccountReauthHelper.hasMissingSetting(Blue.getRegistrationId(), retryReason);

                        if (!hasMissingSetting) {
                            BluePreferences p = BluePreferences.getPreferences(context);
                            Blue.setRetryGcmRegistration(true);
                            SharedPreferences.Editor editor = p.getStorage().edit();
                            Blue.save(editor);
                            editor.commit();
                        }
                    }
                });

            }

            if (lastVersion < 16946) {
                // An upgrade from below 16946 that had a user config set drops it and requests an
                // RTM config reset.
                if (Blue.isSetUserConfig()) {
                    Blue.setIsSetUserConfig(false);
                    Blue.setShouldResetRtmConfig(true);
                }
            }

            // The key removals are committed before onSyncComplete and the per-account pushes run.
            if (lastVersion < 17366) {
                // Drop the saved global and per-account settings
                editor.putString("saved_global_settings", null);
                if (accounts != null) {
                    for (MailAccount account : accounts) {
                        editor.putString(account.getUuid()
                                                 + "_saved_account_settings", null);
                    }
                }

                editor.commit();
                AccountSettingsSync.onSyncComplete();
                if (accounts != null) {
                    for (MailAccount account : accounts) {
                        AccountSettingsSync.pushAccount(account);
                    }
                }
            }

            // Runs the same removal and push sequence for builds below 17498, so an upgrade from
            // below 17366 passes through both blocks.
            if (lastVersion < 17498) {
                editor.putString("saved_global_settings", null);
                if (accounts != null) {
                    for (MailAccount account : accounts) {
                        editor.putString(account.getUuid()
                                                 + "_saved_account_settings", null);
                    }
                }

                editor.commit();
                AccountSettingsSync.onSyncComplete();
                if (accounts != null) {
                    for (MailAccount account : accounts) {
                        AccountSettingsSync.pushAccount(account);
                    }
                }
            }

            // Log files are turned off both in the committed preference and through
            // Blue.setEnableLogFiles.
            if (lastVersion < 22259) {
                editor.putBoolean("enableLogFiles",false);
                editor.commit();
                Blue.setEnableLogFiles(false);
            }
        } else if (Blue.getLastCheckedOsApiVersion() > 0 && Blue.getLastCheckedOsApiVersion() != Build.VERSION.SDK_INT) {
            // Without a first run or upgrade, a change in OS API level since the last recorded one
            // schedules the isEnabled check 15 seconds later and records the new level. A recorded
            // level of 0 skips this.
            AccountReauthHelper.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                AccountReauthHelper.isEnabled(true, false);
                            } finally {
                                timer.cancel();
                            }

                        }
                    }, 15000);

                }
            });
            // The OS has updated since last check
            Blue.setLastCheckedOsApiVersion(Build.VERSION.SDK_INT);
            // Marks that state must still be saved, because the early return below otherwise skips
            // saving.
            isUnhandledFCMUpgrade = true;
        }

        // Here getBuild still equals lastVersion, since nothing above changes the build.
        if (!hasUpgrade && Blue.getBuild() == -1) {
            // No build has been recorded yet
            AnalyticsLogger.logUpgrade(-1);
        }

        // Returns early on an ordinary launch; a build of -1 falls through so the fields below get
        // recorded.
        if (!hasUpgrade && !firstRun && Blue.getBuild() != -1) {
            // Nothing to process; only persist when the OS version changed
            if (isUnhandledFCMUpgrade) {
                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        Blue.save(editor);
                        editor.commit();
                    }
                });
            }
            return;
        }

        // Only set the values below if we are processing the upgrade or
        // this is first run
        if (StringUtils.isEmpty(Blue.getInstallGuid())) {
            // The install GUID and vendor id are created only when empty, so they persist across
            // upgrades; the vendor id is 17 random letters and digits.
            final String installGuid = UUID.randomUUID().toString();
            Blue.setInstallGuid(installGuid);
            AnalyticsLogger.reportInstallGuidCreated(installGuid);
        }

        if (StringUtils.isEmpty(Blue.getDeviceVendorId())) {
            Blue.setDeviceVendorId(RandomStringUtils.random(17, true, true));
        }

        // Storing the current build makes the next launch compare against it, so each upgrade is
        // handled once.
        Blue.setPrevBuild(lastVersion);
        Blue.setBuild(version);

        // The what's-new request is raised only the first time this flag is found unset.
        if (!Blue.isUpgradeActivityShown()) {
            Blue.setUpgradeActivityShown(true);
            Blue.setRequiresWhatsNewDialog(true);
        }

        if (hasUpgrade) {

            Blue.setUpgradeTime(System.currentTimeMillis());
            String installCountryCode = Blue.getInstallCountryCode();

            InfraBridge.updateDevice();

            // A stored install country code is kept; only an empty one is filled from device info.
            if (StringUtils.isEmpty(installCountryCode)) {
                DeviceInfo info = AccountReauthHelper.buildDeviceInfo();
                installCountryCode = info.getCountryCode();
            }

            Blue.setInstallCountryCode(installCountryCode, false);
        }

        if (firstRun) {
            Blue.setInstallBuild(version);
            Blue.setInstallBuildTime(System.currentTimeMillis());

            if (StringUtils.isEmpty(Blue.getInstallCountryCode())) {
                DeviceInfo info = AccountReauthHelper.buildDeviceInfo();
                String installCountryCode = info.getCountryCode();
                Blue.setInstallCountryCode(installCountryCode, true);
            }

            // Badge-since-visit is enabled only for fresh installs of build 10294 or later.
            if (version >= 10294) {
                Blue.setIsBadgeSinceVisit(true);
            }

            Blue.setImailEnabled(true);
            Blue.setExpandedPremiumThemeList(true);
        }

        // Blue.save writes state into the shared editor, and commit runs on the serial executor
        // after any save queued earlier.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Blue.save(editor);
                editor.commit();
            }
        });

    }

    public void startup() {
        String deviceGuid = Blue.getInstallGuid();

        IconCache iconCache = IconCache.getInstance();
        Context appContext = AppContext.getContext();
        iconCache.init(appContext, deviceGuid);

        CrashReportSetup.configure(new CrashReportSetup());

        // PRNG setup runs on the thread pool in parallel with the rest of startup and is timed
        // under its own label.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                endTrace("prng_and_smack");
                PrngSetup.init();
                beginTrace("prng_and_smack");
            }
        });

        endTrace("pref_and_upgrade_ck");
        // Preferences are loaded once and shared by the upgrade check and account setup.
        BluePreferences preferences = BluePreferences.getPreferences(context);
        upgradeIfNeeded(preferences);
        beginTrace("pref_and_upgrade_ck");

        endTrace("push_registration");
        PushRegistrationManager pushService = Blue.getVendorPushService();
        // Push registration is skipped when there is no vendor push service or when it reports the
        // context as unsupported.
        if (pushService != null) {
            if (pushService.isSupported(context)) {
                pushService.register(context);
            }
        }
        beginTrace("push_registration");

        endTrace("acct_startup_seq");
        AccountSetup.setup(new AccountSetup(), preferences);
        beginTrace("acct_startup_seq");

        endTrace("load_accts");
        preferences.loadAccounts();
        beginTrace("load_accts");

        endTrace("ab_and_lock");

        // App lock is initialized with the application and left unlocked at launch.
        AppLockManager.getInstance().init(AppContext.getApplication());
        AppLockManager.getInstance().setLocked(false);

        beginTrace("ab_and_lock");

        // Post-startup tasks run last, after every timed phase.
        PostStartupTasks.run();
    }
}
