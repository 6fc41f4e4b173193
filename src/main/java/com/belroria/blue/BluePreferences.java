package com.belroria.blue;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

import com.belroria.blue.infra.models.InfraAccount;

import unnamed.MailAccount;

/**
 * The app's stored settings and its accounts. One instance per process holds the shared
 * preferences and the accounts loaded from them; the account keys are kept, comma separated, under
 * "accountUuids" (each account writes its own fields under its key).
 */
public class BluePreferences {
    private static BluePreferences instance;

    private final Context context;
    private final SharedPreferences storage;
    private final Map<String, MailAccount> accounts = new LinkedHashMap<>();
    private final Map<Long, Provider> providers = new LinkedHashMap<>();
    private boolean accountsLoaded;
    private MailAccount unifiedAccount;

    private BluePreferences(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.storage = this.context.getSharedPreferences(this.context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** The instance, created on first use; a null context returns the existing one. */
    public static synchronized BluePreferences getPreferences(Context context) {
        if (instance == null) {
            if (context == null) {
                context = Blue.app;
            }
            instance = new BluePreferences(context);
        }
        return instance;
    }

    public static BluePreferences getInstance(Context context) {
        return getPreferences(context);
    }

    public static BluePreferences getInstance() {
        return getPreferences((Context) null);
    }

    public static BluePreferences getDefault() {
        return getPreferences((Context) null);
    }

    public static BluePreferences get() {
        return getPreferences((Context) null);
    }

    /** The shared preferences that hold the settings and the accounts. */
    public SharedPreferences getPreferences() {
        return storage;
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getSharedPreferences() {
        return storage;
    }

    public SharedPreferences getStorage() {
        return storage;
    }

    /** Reads the accounts named in "accountUuids", in their stored order. */
    public synchronized Collection<MailAccount> loadAccounts() {
        accounts.clear();
        String uuids = storage.getString("accountUuids", "");
        if (uuids.length() > 0) {
            for (String uuid : uuids.split(",")) {
                if (uuid.length() > 0 && !accounts.containsKey(uuid)) {
                    accounts.put(uuid, MailAccount.newInstance(this, uuid));
                }
            }
        }
        accountsLoaded = true;
        return new ArrayList<>(accounts.values());
    }

    private void ensureLoaded() {
        if (!accountsLoaded) {
            loadAccounts();
        }
    }

    public synchronized List<MailAccount> getAccounts() {
        ensureLoaded();
        return new ArrayList<>(accounts.values());
    }

    public synchronized MailAccount[] getAccountArray() {
        ensureLoaded();
        return accounts.values().toArray(new MailAccount[0]);
    }

    public MailAccount[] getAccountsArray() {
        return getAccountArray();
    }

    /** The accounts that can be shown: all accounts but one being removed. */
    public synchronized List<MailAccount> getAvailableAccounts() {
        ensureLoaded();
        List<MailAccount> available = new ArrayList<>();
        for (MailAccount account : accounts.values()) {
            if (account != null) {
                available.add(account);
            }
        }
        return available;
    }

    public synchronized MailAccount getAccount(String uuid) {
        if (uuid == null) {
            return null;
        }
        ensureLoaded();
        MailAccount account = accounts.get(uuid);
        return account == null && unifiedAccount != null && uuid.equals(unifiedAccount.getUuid()) ? unifiedAccount : account;
    }

    public MailAccount getAccountByUuid(String uuid) {
        return getAccount(uuid);
    }

    /** The account with the given key or, failing that, with the given infra account id. */
    public synchronized MailAccount findAccount(String id) {
        MailAccount account = getAccount(id);
        if (account == null && id != null) {
            for (MailAccount candidate : accounts.values()) {
                if (id.equals(candidate.getInfraAccountId())) {
                    return candidate;
                }
            }
        }
        return account;
    }

    /** The account that sends and receives under the given key. */
    public MailAccount getIdentity(String uuid) {
        return getAccount(uuid);
    }

    /** The account in use: the one last made active, else the first one. */
    public MailAccount getActiveAccount() {
        return getDefaultAccount();
    }

    public synchronized MailAccount getAccountByEmail(String email) {
        if (email == null) {
            return null;
        }
        ensureLoaded();
        for (MailAccount account : accounts.values()) {
            if (email.equalsIgnoreCase(account.getEmail())) {
                return account;
            }
        }
        return null;
    }

    /** The account last made active, else the first one. */
    public synchronized MailAccount getDefaultAccount() {
        ensureLoaded();
        MailAccount last = accounts.get(Blue.getLastAccountUuid());
        if (last != null) {
            return last;
        }
        return accounts.isEmpty() ? null : accounts.values().iterator().next();
    }

    /** A new account under a fresh key; it is stored when the account is saved. */
    public synchronized MailAccount createAccount() {
        ensureLoaded();
        String uuid = UUID.randomUUID().toString();
        MailAccount account = MailAccount.newInstance(this, uuid);
        accounts.put(uuid, account);
        return account;
    }

    /**
     * A new account for one the server reports, under the server's account id; it is stored when
     * the account is saved.
     */
    public synchronized MailAccount createAccount(InfraAccount infraAccount) {
        ensureLoaded();
        MailAccount account = new MailAccount(context, infraAccount);
        accounts.put(infraAccount.id, account);
        return account;
    }

    /** Drops the account from the loaded ones and from storage. */
    public synchronized void deleteAccount(MailAccount account) {
        ensureLoaded();
        accounts.remove(account.getUuid());
        account.removeFromPreferences(this);
    }

    /** Puts the account's current state back in place of the loaded copy with its key. */
    public synchronized void refreshAccount(MailAccount account) {
        if (account != null && account.getUuid() != null && accounts.containsKey(account.getUuid())) {
            accounts.put(account.getUuid(), account);
        }
    }

    /** Moves an account to a new key: the key list and the loaded accounts follow. */
    public synchronized void replaceAccountUuid(MailAccount account, String oldUuid, String newUuid) {
        ensureLoaded();
        String uuids = storage.getString("accountUuids", "");
        List<String> keys = new ArrayList<>();
        for (String uuid : uuids.split(",")) {
            if (uuid.length() > 0) {
                keys.add(uuid.equals(oldUuid) ? newUuid : uuid);
            }
        }
        StringBuilder joined = new StringBuilder();
        for (String key : keys) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(key);
        }
        storage.edit().putString("accountUuids", joined.toString()).commit();
        Map<String, MailAccount> reordered = new LinkedHashMap<>();
        for (Map.Entry<String, MailAccount> entry : accounts.entrySet()) {
            if (entry.getKey().equals(oldUuid)) {
                reordered.put(newUuid, account);
            } else {
                reordered.put(entry.getKey(), entry.getValue());
            }
        }
        accounts.clear();
        accounts.putAll(reordered);
    }

    /** Keeps the accounts in the order given (any not given stay after them), in memory and in "accountUuids". */
    public synchronized void saveAccountOrder(List<MailAccount> ordered) {
        ensureLoaded();
        Map<String, MailAccount> reordered = new LinkedHashMap<>();
        for (MailAccount account : ordered) {
            reordered.put(account.getUuid(), account);
        }
        for (Map.Entry<String, MailAccount> entry : accounts.entrySet()) {
            if (!reordered.containsKey(entry.getKey())) {
                reordered.put(entry.getKey(), entry.getValue());
            }
        }
        accounts.clear();
        accounts.putAll(reordered);
        storage.edit().putString("accountUuids", TextUtils.join(",", reordered.keySet())).commit();
    }

    /** Forgets the removed account wherever the settings still name it. */
    public synchronized void onAccountDeleted(String email) {
        ensureLoaded();
        MailAccount last = accounts.get(Blue.getLastAccountUuid());
        if (last == null || (email != null && email.toLowerCase(Locale.US).equals(last.getEmail()))) {
            Blue.setLastAccountUuid(accounts.isEmpty() ? null : accounts.keySet().iterator().next());
            SharedPreferences.Editor editor = storage.edit();
            Blue.save(editor);
            editor.apply();
        }
    }

    public synchronized void setUnifiedAccount(MailAccount account) {
        unifiedAccount = account;
    }

    /**
     * Keeps the account that joins all accounts, made from its server description (or refreshes
     * the one already kept). It is no stored account: the account lists hold the real accounts,
     * getAccount finds it by its key.
     */
    public synchronized void setUnifiedAccount(InfraAccount infraAccount) {
        if (unifiedAccount == null) {
            unifiedAccount = new MailAccount(context, infraAccount);
        } else {
            unifiedAccount.updateFromInfra(infraAccount);
        }
    }

    public synchronized MailAccount getUnifiedAccount() {
        return unifiedAccount;
    }

    /** The provider stored under "provider.&lt;id&gt;" as JSON, or null. */
    public synchronized Provider getProvider(long id) {
        Provider provider = providers.get(id);
        if (provider == null) {
            String json = storage.getString("provider." + id, null);
            if (json != null) {
                try {
                    provider = Provider.fromJson(id, json);
                    providers.put(id, provider);
                } catch (JSONException e) {
                    Blue.notifyException(e, null);
                }
            }
        }
        return provider;
    }
}
