/*
 * A process-wide singleton that caches each account's inbound and outbound contact addresses, read
 * from a content provider. It also keeps a static set of pending entries that are bulk-inserted
 * into a pending table. init stores the application context once, schedules an alarm, and reloads
 * every account's two address sets on a pool thread. The shown code changes the cache maps and the
 * pending set only while holding sLock. flushPendingToProvider records the flush time, inserts the
 * pending entries and clears them only after the insert succeeds.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.provider.utils.UtilsProvider;
import com.belroria.blue.provider.utils.inbound.InboundAlarm;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class InboundContactCache {

    public static final String TAG = "jW";
    /**
     * Exposed through getLock, so outside code can hold the same lock while it touches the pending
     * set or the caches.
     */
    public final static Object sLock = new Object();

    /**
     * Lower-cased names ("inbound", "outbound") are the values stored in the contact_type column.
     * ALL is never queried here.
     */
    public enum ContactType {

        INBOUND,

        OUTBOUND,

        ALL;
    }

    public Context mContext;

    /**
     * Static, so it is shared by all instances. Each entry has the form
     * "accountUuid/contactType/address".
     */
    public static HashSet<String> sPendingAddresses = new HashSet<String>();


    /**
     * Account uuid, then lower-cased contact type, then the set of addresses.
     */
    public Map<String, Map<String, Set<String>>> mAccountContacts = new HashMap<String, Map<String, Set<String>>>();


    public Set<String> mLoadingAccounts = new HashSet<String>();


    /**
     * Class initialization creates INSTANCE once, on the first call to getInstance.
     */
    public static class SingletonHolder {

        public static final InboundContactCache INSTANCE = new InboundContactCache();
    }

    public InboundContactCache() {
        Set<String> whitelistedDomains = new HashSet<String>();
    }


    public static InboundContactCache getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public void init(Context context) {

        // Only the first call stores the context and schedules the alarm. Later calls just reload
        // the caches.
        if (mContext == null) {
            mContext = context.getApplicationContext();

            InboundAlarm.schedule(context, InboundAlarm.Mode.REGULAR);
        }

        // The load runs off the caller's thread, so readers can see the previous maps until it
        // finishes.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override public void run() {

                synchronized (sLock) {
                    List<MailAccount> accounts = BluePreferences.getPreferences(mContext).getAccounts();

                    for (MailAccount account : accounts) {
                        Map<String, Set<String>> accountContactCache = new HashMap<String, Set<String>>();
                        mAccountContacts.put(account.getUuid(), accountContactCache);

                        // Inbound Cache
                        HashSet<String> ibList = queryPendingAddresses(mContext, account.getUuid(), ContactType.INBOUND);
                        // Stored entries may carry extra text after a colon. Only the part before
                        // it is kept.
                        Set<String> ibAddresses = extractAddresses(ibList);
                        accountContactCache.put(ContactType.INBOUND.name().toLowerCase(Locale.US), ibAddresses);

                        // Outbound Cache
                        HashSet<String> obList = queryPendingAddresses(mContext, account.getUuid(), ContactType.OUTBOUND);
                        Set<String> obAddresses = extractAddresses(obList);
                        accountContactCache.put(ContactType.OUTBOUND.name().toLowerCase(Locale.US), obAddresses);

                    }
                }
            }
        });
    }


    public static Object getLock() {
        return sLock;
    }


    public void clearLoadingAccounts() {
        synchronized (sLock) {
            mLoadingAccounts.clear();
        }
    }


    public void loadContacts(final BluePreferences model) {
        loadContactsInternal(model, false, false);
    }

    public void removeLoadingAccount(MailAccount account) {

        synchronized (sLock) {
            mLoadingAccounts.remove(account.getUuid());
        }
    }

    public void loadContactsInternal(final BluePreferences store, final boolean sync, final boolean newThread) {
    }


    public final void updateLastFlushTime() {

        BluePreferences model = BluePreferences.getPreferences(mContext);
        SharedPreferences prefs = model.getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        // The timestamp is set in Blue's settings first, and Blue.save then copies those settings
        // into the editor before the synchronous commit.
        Blue.setLastInboundCacheFlush(Calendar.getInstance().getTimeInMillis());

        Blue.save(editor);
        editor.commit();
    }


    /**
     * Reads the address column of the contact-addresses table for one account and type, sorted by
     * address. Any exception is logged and the addresses read so far are returned. Duplicates
     * collapse in the set.
     */
    public final HashSet<String> queryPendingAddresses(Context context, String accountUuid, ContactType type) {

        HashSet<String> resultList = new HashSet<String>();
        Cursor accountHistoryCursor = null;

        try {
            ContentResolver cr = context.getContentResolver();

            String colValues[] = new String[] { "address", "account_uuid" };

            String selection = "account_uuid = ? and contact_type = ?";
            String[] selectionArgs = new String[] { accountUuid, type.name().toLowerCase(Locale.US) };

            accountHistoryCursor = cr.query(UtilsProvider.ContactAddresses.CONTENT_URI, colValues, selection, selectionArgs, "address");

            // A null cursor or an empty result gives an empty set.
            if (accountHistoryCursor != null && accountHistoryCursor.moveToFirst()) {

                do {

                    resultList.add(accountHistoryCursor.getString(accountHistoryCursor.getColumnIndex("address")));

                } while (accountHistoryCursor.moveToNext());
            }

        } catch (Exception e) {

            UiUtils.logError(TAG, "Failed in loadPendingListFromProvider", e);
        } finally {

            UiUtils.closeCursor(accountHistoryCursor);
        }

        return resultList;
    }


    /**
     * Same query as queryPendingAddresses, but over all columns. It uses mContext, so init must
     * have run first.
     */
    public HashSet<String> queryContactAddresses(ContactType type, String accountUuid) {

        HashSet<String> resultList = new HashSet<String>();
        Cursor accountHistoryCursor = null;

        try {

            ContentResolver cr = mContext.getContentResolver();

            String selection = "account_uuid = ? AND contact_type = ?";
            String[] selectionArgs = new String[] { accountUuid, type.name().toLowerCase(Locale.US) };

            accountHistoryCursor = cr.query(UtilsProvider.ContactAddresses.CONTENT_URI, null, selection, selectionArgs, "address");

            if (accountHistoryCursor != null && accountHistoryCursor.moveToFirst()) {

                do {

                    resultList.add(accountHistoryCursor.getString(accountHistoryCursor.getColumnIndex("address")));

                } while (accountHistoryCursor.moveToNext());
            }

        } catch (Exception e) {

            UiUtils.logError(TAG, "Failed in getting items from history table", e);

        } finally {

            UiUtils.closeCursor(accountHistoryCursor);
        }

        return resultList;
    }


    public int flushPendingToProvider() {

        int flushCount = 0;

        synchronized (sLock) {
            // The flush time is recorded before the empty check, so even a flush with nothing
            // pending updates it.
            updateLastFlushTime();

            if (!sPendingAddresses.isEmpty()) {

                ContentValues[] values = new ContentValues[sPendingAddresses.size()];
                int i = 0;
                Iterator<String> it = sPendingAddresses.iterator();

                // Each entry is "accountUuid/contactType/address"
                while (it.hasNext()) {

                    String line = it.next();
                    String[]tmp = line.split("/");
                    values[i++] = buildContentValues(tmp[0], tmp[2], tmp[1]);
                }

                try {

                    flushCount = mContext.getContentResolver().bulkInsert(UtilsProvider.PendingInbound.CONTENT_URI, values);
                    Logger3.v(TAG, "saveCacheToProvider " + flushCount + " items to pending table");

                    // Reached only if bulkInsert did not throw. On failure the entries stay for
                    // the next flush and 0 is returned.
                    sPendingAddresses.clear();

                } catch (Exception e) {

                    UiUtils.logError(TAG, "Failed in add Inbound To Provider", e);
                    Logger3.dWithException(TAG, "Failed in add Inbound To Provider", e);
                }
            }
        }

        return flushCount;
    }


    public final ContentValues buildContentValues(String accountUuid, String email, String type) {

        ContentValues cv = new ContentValues();
        cv.put("account_uuid", accountUuid);
        cv.put("address", email);
        cv.put("contact_type", type);
        return cv;
    }


    public final Set<String> extractAddresses(Set<String> cachedResults) {

        Set<String> resultList = new HashSet<String>();

        for (final String e : cachedResults) {

            if (!StringUtils.isEmpty(e)) {
                String tmp[] = e.split(":");
                if (tmp != null && tmp.length > 0) {
                    resultList.add(tmp[0]);
                }
            }
        }

        return resultList;
    }

}
