/*
 * Tracks data-migration state through shared-preference flags and static caches, and renumbers
 * accounts. The static checks read a shared legacy flag and per-side flags.
 * checkAndMarkInfraMigration both tests and writes flags, so the query methods that call it also
 * change state. buildAccountsJson exports each account's local messages into one URL-encoded JSON
 * string. updateAccountPositions gives each account the UUID for its list index through
 * changeAccountUuid, which rewrites widget settings, stored account preferences, the last-account
 * pointer, the calendar filter and the account cache.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.bluewidget.WidgetProvider;
import com.bluewidget.WidgetProviderTransparent;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.infra.models.InfraAccount;
import com.belroria.blue.provider.UnreadWidgetProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONObject;

public class AccountMigrationHelper {

    /**
     * Created by the first getInstance call and reused after that.
     */
    public static AccountMigrationHelper sMigrationHelper = null;

    public static boolean sMigrationInProgress = false;

    /**
     * 0 means not yet loaded; getStampedVersion fills it from preferences, or stamps a version
     * when none is stored.
     */
    public static int sStampedVersion = 0;

    /**
     * 0 means unknown: getUpgradeDate reads preferences again while it stays 0, and
     * recordUpgradeDate sets it.
     */
    public static long sUpgradeDate = 0;

    /**
     * Held in memory only: checkAndMarkInfraMigration sets it, and it is lost when the process
     * restarts.
     */
    public static boolean sInfraMigrationPending = false;

    public static boolean clientMigrationPending = false;

    public static AccountMigrationHelper getInstance() {
        if (sMigrationHelper == null) sMigrationHelper = new AccountMigrationHelper();
        return sMigrationHelper;
    }

    /**
     * Formats the cached or stored upgrade time with the default locale, as day, month and year
     * followed by a 12-hour clock time. Any exception, such as a stored string that Long.parseLong
     * rejects, yields "0".
     */
    public static String getUpgradeDateStamp() {
        try {
            long timestamp = getUpgradeDate();
            String format = "ddMMyyyy-hh:mm";
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
            return formatter.format(timestamp);
        } catch (Exception e) {
            return "0";
        }
    }

    public static long getUpgradeDate() {
        // The date is stored as a string and a missing key reads as "0", so the cache stays 0 and
        // the preference is read again on the next call.
        if (sUpgradeDate == 0) {
            String date = BluePreferences.getPreferences(AppContext.getContext()).getSharedPreferences().getString("dm2_migration_upgrade_date", String.valueOf(0));
            sUpgradeDate = Long.parseLong(date);
        }
        return sUpgradeDate;
    }

    public static long getStampedVersion() {
        if (sStampedVersion == 0) {
            int version = BluePreferences.getPreferences(AppContext.getContext()).getSharedPreferences().getInt("dm2_migration_stamped_version", -1);
            // -1 marks a missing key; stampCurrentVersion then writes a fixed code and fills the
            // cache.
            if (version == -1) {
                stampCurrentVersion();
            } else sStampedVersion = version;
        }
        return sStampedVersion;
    }

    /**
     * Either the shared legacy flag or the client-specific flag counts as migrated.
     */
    public static boolean isClientMigrated() {
        SharedPreferences prefs = BluePreferences.getPreferences(AppContext.getContext()).getSharedPreferences();
        return prefs.getBoolean("didMigrateToDm2", false) || prefs.getBoolean("didClientMigrateToDM2", false);
    }

    /**
     * Uses the same pattern as isClientMigrated, with the infra-specific key.
     */
    public static boolean isInfraMigrated() {
        SharedPreferences preferences = BluePreferences.getPreferences(AppContext.getContext()).getSharedPreferences();
        return preferences.getBoolean("didMigrateToDm2", false) || preferences.getBoolean("didInfraMigrateToDM2", false);
    }

    /**
     * checkAndMarkInfraMigration runs first and can write flags; isInfraMigrated is consulted only
     * when it returns false.
     */
    public static boolean isAnyMigrationNeeded() {
        return checkAndMarkInfraMigration() || isInfraMigrated();
    }

    public static boolean isMigratedFromFlags() {
        return Blue.didOldFlagMigrateToDM2() || Blue.didInfraMigrateToDM2();
    }

    /**
     * Has the same side effect as isAnyMigrationNeeded, but falls back to the client flag instead.
     */
    public static boolean needsMigration() {
        return checkAndMarkInfraMigration() || isClientMigrated();
    }

    public static boolean isInfraMigrationPending() {
        return sInfraMigrationPending;
    }

    /**
     * A first install (installBuild missing, read as -1) or an unchanged build counts as ready to
     * migrate. It then commits the infra and DB flags synchronously and marks the infra migration
     * pending. For example, stored 40 with current 41 returns false and writes nothing.
     * installBuild is only read here.
     */
    public static boolean checkAndMarkInfraMigration() {
        SharedPreferences preferences = BluePreferences.getPreferences(AppContext.getContext()).getSharedPreferences();
        int prevBuild = preferences.getInt("installBuild", -1);

        int currentBuild = AccountReauthHelper.buildDeviceInfo().getAppVersionCode();

        boolean migrate = prevBuild == currentBuild || prevBuild == -1;
        if (migrate) {
            Blue.setDidInfraMigrateToDM2();
            preferences.edit().putBoolean("didInfraMigrateToDM2", true).commit();
            setInfraMigrationPending(true);
            preferences.edit().putBoolean("didDbMigrateToDm2", true).commit();
        }
        return migrate;
    }

    public static String buildAccountsJson(BluePreferences prefs) {
        List<MailAccount> accounts = prefs.getAccounts();
        JSONObject accountsMessagesJSON = new JSONObject();

        try {
            AnalyticsLogger.reportDm2MigrationRetrieveStarted();

            for(MailAccount account : accounts) {
                try {
                    // The EAS flag is keyed by the old UID plus ".isEasAccount". EAS accounts use
                    // MessageSearchQuery, which the assignment shows is a LocalMessageExporter
                    // subtype.
                    boolean isEas = prefs.getSharedPreferences().getBoolean(account.getOldDmUid() + ".isEasAccount", false);
                    LocalMessageExporter messageExporter = isEas
                            ? new MessageSearchQuery(account, AppContext.getInstance())
                            : new LocalMessageExporter(account, AppContext.getInstance());

                    accountsMessagesJSON.put(account.getUuid(), messageExporter.exportMessages());
                } catch(Exception e) {
                    AnalyticsLogger.logDm2MigrationDbDataTaskException(e);
                }
            }
            AnalyticsLogger.reportDm2MigrationRetrieveFinished();
            // URLEncoder encodes spaces as '+' and a literal '+' as %2B, so replacing '+'
            // afterwards turns only spaces into %20.
            return URLEncoder.encode(accountsMessagesJSON.toString(), "UTF-8").replace("+", "%20");

        } catch (UnsupportedEncodingException e) {
            // Both fallbacks return a plain, unencoded "{}".
            return "{}";
        } catch(OutOfMemoryError e) {
            AnalyticsLogger.logDm2MigrationOutOfMemory(e);
            return "{}";
        }
    }

    /**
     * Shares the class monitor with setMigrationInProgress, so reads and writes of the flag are
     * serialized.
     */
    public static synchronized boolean isMigrationInProgress() {
        return sMigrationInProgress;
    }

    /**
     * The preference is committed synchronously before Blue is told.
     */
    public static void markClientMigrated(SharedPreferences preferences) {
        String key;
        key = "didClientMigrateToDM2";
        preferences.edit().putBoolean(key, true).commit();
        Blue.setDidClientMigrateToDM2();
    }

    public static void markInfraMigratedDm2() {
        SharedPreferences prefs = BluePreferences.getPreferences(AppContext.getContext()).getSharedPreferences();
        prefs.edit().putBoolean("didInfraMigrateToDM2", true).commit();
        Blue.setDidInfraMigrateToDM2();
    }

    public static void setInfraMigrationPending(boolean state) {
        sInfraMigrationPending = state;
    }

    /**
     * Acts only when no date is known yet. The cache is set at once and persistence is deferred to
     * the thread pool with apply, so readers in this process see the cache before the write lands.
     */
    public static void recordUpgradeDate() {
        long now = new Date().getTime();
        if (getUpgradeDate() == 0) {
            sUpgradeDate = now;
            Blue.getThreadPool().execute(new Runnable() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public void run() {
                    BluePreferences.getPreferences(AppContext.getContext()).getSharedPreferences().edit()
                            .putString("dm2_migration_upgrade_date", String.valueOf(now))
                            .apply();
                }
            });
        }
    }

    /**
     * Writes a fixed version code with a synchronous commit and caches the same value.
     */
    public static void stampCurrentVersion() {
        int versionCode = 52;
        sStampedVersion = versionCode;
        BluePreferences.getPreferences(AppContext.getContext()).getSharedPreferences().edit()
                .putInt("dm2_migration_stamped_version", versionCode).commit();
    }

    public static synchronized void setMigrationInProgress(boolean state) {
        sMigrationInProgress = state;
    }

    public interface MigrationListener {
        void onMigration();
    }

    public void updateAccountPositions(List<MailAccount> accounts) {
        int accountCount;
        // accountCount keeps the list size; sortedAccountsCount is reset below and then counts the
        // non-null entries.
        int sortedAccountsCount = accountCount = accounts.size();
        if (sortedAccountsCount == 0) return;

        sortedAccountsCount = 0;

        // Accounts that change first move to a spare UUID, so none takes a UUID that another listed
        // account still holds (two accounts swapping places, for example).
        String[] spareUuids = new String[accountCount];
        for (int i =0; i< accountCount;i++) {
            MailAccount account = accounts.get(i);
            // Only non-null accounts whose UUID differs from the UUID for their index move; the
            // rest keep their UUID and get no spare.
            if (account != null && !account.getUuid().equals(UiUtils.getAccountUuidForIndex(i))) {
                spareUuids[i] = UUID.randomUUID().toString();
                changeAccountUuid(account, account.getUuid(), spareUuids[i]);
            }
        }

        for (int i =0; i< accountCount;i++) {
            MailAccount account = accounts.get(i);
            if (account != null) {
                String newUuid = UiUtils.getAccountUuidForIndex(i);
                // Entries without a spare already hold their index UUID and are counted without
                // any rename.
                if (spareUuids[i] != null)
                    changeAccountUuid(account, spareUuids[i], newUuid);
                sortedAccountsCount++;

            }
        }
        // Shortcuts are refreshed off the calling thread, once all renames are done.
        Blue.getThreadPool().execute(() ->
                ShortcutHelper.updateShortcuts(AppContext.getContext())
        );
        // A unified account is created only when at least two non-null accounts are present.
        if (sortedAccountsCount > 1) {
            BluePreferences.getInstance().setUnifiedAccount(InfraAccount.makeUnifiedAccount());

        }
        // For example, 3 entries with one null give counts 3 and 2, so the upgrade error is
        // reported; the unified account is still set because 2 > 1.
        if (sortedAccountsCount != accountCount) {
            AnalyticsLogger.reportDm2MigrationUpgradeError(accountCount, sortedAccountsCount, null);
        } else
            AnalyticsLogger.logMigrationDeviceMigrationFinished(accountCount);
    }

    /**
     * Steps run in order: widgets, stored preferences, last-account pointer, calendar filter, then
     * the cache entry, which is removed under the old UUID and re-added from the account object.
     */
    public void changeAccountUuid(MailAccount account, String oldUuid, String newUuid) {
        AnalyticsLogger.reportDm2MigrationAccountStarted(account);
        BluePreferences prefs = BluePreferences.getInstance();
        updateWidgetAccountIds(newUuid, oldUuid);
        prefs.replaceAccountUuid(account, oldUuid, newUuid);
        if (oldUuid.equals(prefs.getSharedPreferences().getString("lastAccountUuid", null))) {
            Blue.setLastAccountUuid(newUuid);
        }
        // The account identifier, not oldUuid, is compared with the default calendar filter.
        if (account.getIdentifier().equals(CalendarPrefs.getDefaultAccountFilter(AppContext.getContext())))
            CalendarPrefs.putPreference(AppContext.getContext(), "preference_default_account_filter", newUuid);
        AccountCacheManager.getInstance().removeAccount(oldUuid);
        AccountCacheManager.getInstance().addAccount(account);
        AnalyticsLogger.reportDm2MigrationAccountFinished(account);

    }

    /**
     * Takes the new UUID first, the reverse of changeAccountUuid's parameter order.
     */
    public final void updateWidgetAccountIds(String newUuid, String oldUuid) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppContext.getContext());

        ComponentName widgetProvider = new ComponentName(AppContext.getContext(), UnreadWidgetProvider.class);
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("unread_widget_configuration.xml", Context.MODE_PRIVATE);

        int[] ids = appWidgetManager.getAppWidgetIds(widgetProvider);
        SharedPreferences.Editor editor = preferences.edit();
        // Only widgets that point at oldUuid are rewritten, and each editor is committed before
        // the refresh calls below read the values.
        for (int widgetId : ids) {
            String existingAccountUuid = preferences.getString("unread_widget." + widgetId, null);
            if (oldUuid.equals(existingAccountUuid)) {
                editor.putString("unread_widget." + widgetId, newUuid);
            }
        }
        editor.commit();

        SharedPreferences widgetPreferences = AppContext.getContext().getSharedPreferences("blue_widget_configuration.xml",
                Context.MODE_PRIVATE);
        ComponentName blueWidgetProvider = new ComponentName(AppContext.getContext(), WidgetProvider.class);

        int[] transparentIds = appWidgetManager.getAppWidgetIds(new ComponentName(AppContext.getContext(), WidgetProviderTransparent.class));
        int[] blackIds = appWidgetManager.getAppWidgetIds(blueWidgetProvider);
        // Transparent and regular widgets share the blue_widget keys, so both id sets are scanned
        // together.
        int[] allIds = ArrayUtils.addAll(transparentIds, blackIds);

        SharedPreferences.Editor editor1 = widgetPreferences.edit();
        for (int widgetId : allIds) {
            String existStr = widgetPreferences.getString("blue_widget." + widgetId, null);
            if (oldUuid.equals(existStr)) {
                editor1.putString("blue_widget." + widgetId, newUuid);
            }
        }
        editor1.commit();
        UnreadWidgetProvider.updateAllWidgets(AppContext.getContext());
        WidgetProvider.updateAllWidgets(AppContext.getContext());

    }

}
