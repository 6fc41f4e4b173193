/*
 * Keeps a shared in-memory index of sender accounts loaded through RecipientLoader, keyed by
 * lower-cased address, by (local part, domain) pair, and by numeric id for names, uuids and ids.
 * reload fills every map in a fixed order, and the lookups depend on it; until reload or the cache
 * methods run, the maps are empty. isEnabledFor and isHidden fall back from an exact address match
 * to the pair index, so mail sent to a sub-address still finds its account. The maps are only ever
 * added to, so entries from an earlier load stay until the process ends. The sorted getters return
 * accounts in case-insensitive name order.
 */
package unnamed;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.mutable.MutableBoolean;

public class AccountCache
{
    /**
     * Holder-class idiom: INSTANCE is created when SingletonHolder is first touched, and class
     * initialization runs once, so getInstance needs no locking.
     */
    public static class SingletonHolder
    {
        public static final AccountCache INSTANCE = new AccountCache();
    }

    public static AccountCache getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Maps lower-cased email to account. reload puts every loaded account here, and
     * cacheAllAccounts adds the hidden ones. Lookups in this map decide enabled, hidden and
     * service status.
     */
    public ConcurrentHashMap<String, SenderAccount> accountsByEmail = new ConcurrentHashMap<>();
    /**
     * Maps lower-cased email to account. cacheAllAccounts puts every loaded account here, and
     * cacheVisibleAccount adds single ones.
     */
    public ConcurrentHashMap<String, SenderAccount> visibleAccounts = new ConcurrentHashMap<>();
    /**
     * Keyed by the address split at '@'. It is the prefix/suffix fallback used when an address has
     * no exact entry.
     */
    public ConcurrentHashMap<Pair<String,String>, SenderAccount> accountsByPair = new ConcurrentHashMap<>();

    /**
     * These id maps are filled by putAll in reload. A later load overwrites matching keys and
     * leaves all other keys in place.
     */
    public ConcurrentHashMap<Long, String> nameById = new ConcurrentHashMap<>();
    public ConcurrentHashMap<Long, String> uuidById = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, Long> idByEmail = new ConcurrentHashMap<>();
    
    /**
     * Holds the values of the email-to-id map gathered during reload.
     */
    public Set<Long> accountIds = new HashSet<>();	

    public SenderAccount getAccountByEmail (String email)
    {
        if (email == null)
        {
            return null;
        }

        String lowerCase = email.toLowerCase(Locale.US);
        return accountsByEmail.get(lowerCase);
    }

    /**
     * Returns the keys of accountsByEmail whose account reports isEnabled, as a fresh set that the
     * caller may change.
     */
    public Set<String> getActiveEmails()
    {
        Set<String> set = new HashSet<>();

        for (Map.Entry<String, SenderAccount> entry : accountsByEmail.entrySet())
        {
            if (entry.getValue().isEnabled())
            {
                set.add(entry.getKey());
            }
        }

        return set;
    }

    /**
     * Resolves each active key again through getAccountByEmail. HashSet iteration leaves the list
     * order unspecified.
     */
    public List<SenderAccount> getActiveAccounts()
    {
        final Set<String> emails = getActiveEmails();
        final List<SenderAccount> accounts = new ArrayList<SenderAccount>();
        for (final String email : emails)
        {
            accounts.add(getAccountByEmail(email));
        }

        return accounts;
    }

    public List<SenderAccount> getActiveAccountsSorted()
    {
        final Set<String> emails = getActiveEmails();
        final List<SenderAccount> accounts = new ArrayList<SenderAccount>();
        for (final String email : emails)
        {
            accounts.add(getAccountByEmail(email));
        }

        // Sorts case-insensitively by name and puts null names after all named ones. For example,
        // names 'bob', null and 'Alice' sort to 'Alice', 'bob', null.
        Collections.sort(accounts, new Comparator<SenderAccount>()
        {
            @Override
            public int compare (SenderAccount arg0, SenderAccount arg1)
            {
                String from1 = arg0.getName();
                String from2 = arg1.getName();

                if (from1 == null && from2 == null)
                {
                    return 0;
                }
                else if (from1 == null)
                {
                    return 1;
                }
                else if (from2 == null)
                {
                    return -1;
                }

                return from1.toLowerCase(Locale.US).compareTo(from2.toLowerCase(Locale.US));
            }
        });

        return accounts;
    }

    public String getNameById (long id)
    {
        return nameById.get(id);
    }
    
    /**
     * Uses the same Locale.US lower-casing as getAccountByEmail. A null email or an unknown
     * address gives null, which is why the return type is the boxed Long.
     */
    public Long getIdByEmail (String email)
    {
        if (email == null)
        {
            return null;
        }
        
        String lowerCase = email.toLowerCase(Locale.US);
        return idByEmail.get(lowerCase);
    }
    
    public String getUuidById (long id)
    {
        return uuidById.get(id);
    }

    public SenderAccount getVisibleAccount (String email)
    {
        if (email == null)
        {
            return null;
        }

        String lowerCase = email.toLowerCase(Locale.US);
        return visibleAccounts.get(lowerCase);
    }

    /**
     * Keeps visibleAccounts entries that are neither enabled nor hidden. The returned keys are
     * already lower-cased, ready for getVisibleAccount.
     */
    public Set<String> getVisibleEmails()
    {
        Set<String> set = new HashSet<>();

        for (Map.Entry<String, SenderAccount> entry : visibleAccounts.entrySet())
        {
            if (!entry.getValue().isEnabled() && !entry.getValue().isHidden())
            {
                set.add(entry.getKey());
            }
        }

        return set;
    }

    public List<SenderAccount> getVisibleAccountsSorted()
    {
        final Set<String> emails = getVisibleEmails();
        final List<SenderAccount> accounts = new ArrayList<SenderAccount>();
        for (final String email : emails)
        {
            accounts.add(getVisibleAccount(email));
        }

        // Uses the same ordering as getActiveAccountsSorted: case-insensitive names, with null
        // names last.
        Collections.sort(accounts, new Comparator<SenderAccount>()
        {
            @Override
            public int compare (SenderAccount arg0, SenderAccount arg1)
            {
                String from1 = arg0.getName();
                String from2 = arg1.getName();

                if (from1 == null && from2 == null)
                {
                    return 0;
                }
                else if (from1 == null)
                {
                    return 1;
                }
                else if (from2 == null)
                {
                    return -1;
                }

                return from1.toLowerCase(Locale.US).compareTo(from2.toLowerCase(Locale.US));
            }
        });

        return accounts;
    }

    /**
     * Joins the suffix, an underscore, the size from StringResolver (96x96 when it gives none) and
     * '.png' under the fixed logo host. For example, suffix abc with no configured size ends in
     * abc_96x96.png. A null or empty suffix returns null.
     */
    public String getAvatarUrl (String logoUrlSuffix)
    {
        String avatarUrl = null;

        if (!StringUtils.isNullOrEmpty(logoUrlSuffix))
        {
            String avatarUrlSuffix = logoUrlSuffix + "_";
            String size = StringResolver.getInstance().getLogoSize();

            if (StringUtils.isNullOrEmpty(size))
            {
                size = "96x96";
            }

            avatarUrlSuffix += size + ".png";
            avatarUrl =  "https://logos.app.example/logos/" + avatarUrlSuffix;
        }

        return avatarUrl;
    }

    public void reload()
    {
        // First pass: index every account that has an email by its lower-cased address, and gather
        // avatar URLs to hand to IconCache later.
        List<SenderAccount> accounts = RecipientLoader.getQuickItems(AppContext.get(), null, null);

        HashMap<String, String> avatarUrls = new HashMap<>();
        for (SenderAccount account : accounts)
        {
            Address address = account.getAddress();
            if (address != null && address.getEmail() != null)
            {
                String email = address.getEmail().toLowerCase(Locale.US);
                accountsByEmail.put(email, account);

                // A logo id takes precedence over the account's own avatar URL. An account with
                // neither gets no avatar entry.
                if (!StringUtils.isNullOrEmpty(account.getLogoId()))
                {
                    String avatarUrl = getAvatarUrl(account.getLogoId());
                    if (avatarUrl != null)
                    {
                        avatarUrls.put(email, avatarUrl);
                    }
                }
                else if (!StringUtils.isNullOrEmpty(account.getAvatarUrl()))
                {
                    avatarUrls.put(email, account.getAvatarUrl());
                }
            }
        }

        // cacheAllAccounts reads the account list itself. The list is then fetched once more for
        // the emptiness check and the pair index below.
        cacheAllAccounts();
        accounts = RecipientLoader.getQuickItems(AppContext.get(), null, null);

        // add a Facebook pseudo account
        if (accounts.size() == 0)
        {
            // With no accounts at all, a built-in account is saved and the list is read again, so
            // the pair index includes it. accountsByEmail and visibleAccounts were filled earlier
            // and do not get it on this pass.
            createFacebookAccount();
            accounts = RecipientLoader.getQuickItems(AppContext.get(), null, null);
        }

        for (SenderAccount account : accounts)
        {
            Address address = account.getAddress();
            if (address != null && address.getEmail() != null)
            {
                String email = address.getEmail().toLowerCase(Locale.US);
                String[] parts = email.split("@");

                if (parts.length > 1)
                {
                    Pair<String,String> pair = Pair.create(parts[0], parts[1]);
                    accountsByPair.put(pair, account);
                }
            }
        }

        // The labels become IconCache names. Each IconCache call is made only when its map is
        // non-empty.
        Map<Long,String> names = RecipientLoader.loadLabels(AppContext.get(), null, null);

        IconCache cache = IconCache.getInstance();

        if (avatarUrls.size() > 0)
        {
            cache.addAvatarUrls(avatarUrls);
        }

        if (names.size() > 0)
        {
            cache.addIconNames(names);
        }
        
        // uuidById and nameById both take their values from separate loadNames calls.
        Map<Long,String> uuids = RecipientLoader.loadNames(AppContext.get(), null, null);
        uuidById.putAll(uuids);
        
        Map<Long,String> names2 = RecipientLoader.loadNames(AppContext.get(), null, null);
        nameById.putAll(names2);
        
        Map<String,Long> ids = RecipientLoader.loadIds(AppContext.get(), null, null);
        idByEmail.putAll(ids);

        // Only the id values of this email-to-id map are kept. They are added to whatever ids
        // earlier reloads left.
        Map<String,Long> accountsMap = RecipientLoader.loadIds(AppContext.get(), null, null);
        accountIds.addAll(accountsMap.values());
    }

    /**
     * Builds a built-in, non-user-defined, grouped account with notifications on, whose address
     * uses the account name as display name. Its serialized form is saved under that address. No
     * map is touched here; reload reads the list again after calling this.
     */
    public final void createFacebookAccount()
    {
        final SenderAccount facebookAcct = new SenderAccount();
        facebookAcct.setUuid("3794d164-7a69-da90-ff03-0a1b9e846a8b");
        facebookAcct.setUserDefined(false);
        facebookAcct.setName("Facebook");
        facebookAcct.setColor("#3c5c9b");
        facebookAcct.setBuiltIn(true);
        facebookAcct.setNotificationsEnabled(true);
        facebookAcct.setAddress(new Address("notification+@facebookmail.com", facebookAcct.getName()));
        facebookAcct.setGrouped(true);
        RecipientLoader.saveAccount(AppContext.get(), "notification+@facebookmail.com", facebookAcct.serialize());
    }

    /**
     * True when the address belongs to a known service sender (its mail gets the services look).
     */
    public boolean isServiceAddress (String address)
    {
        // This is an exact lookup only, so a sub-addressed variant of a service address is not
        // recognized here, unlike in isEnabledFor.
        SenderAccount account = getAccountByEmail(address);
        return account != null && account.isService();
    }

    public boolean isEnabled (String address)
    {
        return isEnabledFor(address, null);
    }
    
    /**
     * isPrimary is an optional out flag, and a null one is replaced by a throwaway. It is set only
     * when the pair fallback finds the account, so an exact match leaves the caller's value
     * unchanged.
     */
    public boolean isEnabledFor (String address, MutableBoolean isPrimary)
    {
        if (isPrimary == null)
        {
            isPrimary = new MutableBoolean(false);
        }

        if (address == null)
        {
            return false;
        }

        String lookup = address.toLowerCase(Locale.US);

        SenderAccount account = accountsByEmail.get(lookup);

        if (account == null)
        {
            // for delivered to addresses that account for a sub-addressed mailbox

            Set<Map.Entry<Pair<String, String>, SenderAccount>> entries = accountsByPair.entrySet();
            for (Map.Entry<Pair<String, String>, SenderAccount> entry : entries)
            {
                Pair<String, String> pair = entry.getKey();
                boolean matches = lookup.startsWith(pair.first);
                matches &= lookup.endsWith(pair.second);
                if (matches)
                {
                    account = entry.getValue();
                    isPrimary.setValue(account.isPrimary());
                    break;
                }
            }
        }

        // An unknown address counts as disabled.
        return account == null ? false : account.isEnabled();
    }

    /**
     * Uses the same lookup as isEnabledFor: the exact lower-cased key first, then the
     * prefix/suffix pair scan. A null or unmatched address is reported as not hidden.
     */
    public boolean isHidden(String address)
    {
        if (address != null)
        {
            String key = address.toLowerCase(Locale.US);

            SenderAccount account = accountsByEmail.get(key);
            if (account != null)
            {
                return account.isHidden();
            }

            // for case where a user received mail at a sub-address
            Set<Map.Entry<Pair<String, String>, SenderAccount>> entries = accountsByPair.entrySet();
            for (Map.Entry<Pair<String, String>, SenderAccount> entry : entries)
            {
                Pair<String, String> pair = entry.getKey();
                boolean matches = key.startsWith(pair.first);
                matches &= key.endsWith(pair.second);
                if (matches)
                {
                    account = entry.getValue();
                    break;
                }
            }

            return account != null ? account.isHidden() : false;
        }

        return false;
    }

    /**
     * Adds one account to visibleAccounts under its lower-cased email, replacing any entry for
     * that email. A null account, or one with no email, is ignored.
     */
    public void cacheVisibleAccount (SenderAccount account)
    {
        if (account == null)
        {
            return;
        }

        Address address = account.getAddress();
        if (address != null && address.getEmail() != null)
        {
            String email = address.getEmail().toLowerCase(Locale.US);
            visibleAccounts.put(email, account);
        }
    }

    /**
     * Every loaded account with an email goes into visibleAccounts. Hidden ones are also written
     * into accountsByEmail, replacing any entry reload put there for that email.
     */
    public void cacheAllAccounts()
    {
        List<SenderAccount> accounts = RecipientLoader.getQuickItems(AppContext.get(), null, null);

        for (SenderAccount account : accounts)
        {
            Address address = account.getAddress();
            if (address != null && address.getEmail() != null)
            {
                String email = address.getEmail().toLowerCase(Locale.US);
                visibleAccounts.put(email, account);

                if (account.isHidden())
                {
                    accountsByEmail.put(email, account);
                }
            }
        }
    }
}
