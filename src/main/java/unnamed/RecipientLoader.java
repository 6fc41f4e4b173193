package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class RecipientLoader {

    public static final Address[] EMPTY_RECIPIENTS = new Address[0];
    public static final String ACCOUNTS_PREFS = "recipient_accounts";

    /**
     * isGroupSearch reports includeAll, which is set from tallyContacts.
     */
    public static class PeopleLoader extends ContactSuggestionAdapter implements PeopleSource {
        public boolean includeAll = true;
        public PeopleLoader(Context context, MailAccount account, boolean tallyContacts, boolean lc) {
            this(context, account, tallyContacts);
        }

        public PeopleLoader(Context context, MailAccount account, boolean tallyContacts) {
            super(context, account);
            includeAll = tallyContacts;
        }

        @Override
        public ContactSuggestionAdapter.SearchMode getSearchMode() {
            return ContactSuggestionAdapter.SearchMode.PEOPLE;
        }

        @Override
        public boolean isGroupSearch() {
            return includeAll;
        }
    }

    public static void clearCache(Context context, String accountUuid) {
    }

    public static AbstractThread findRecipient(Context context, long id) {
        return null;
    }

    public static int countRecipients(Context context, AbstractThread source) {
        return 0;
    }

    public static void updateRecipient(Context context, String uid, ContentValues recipient) {
    }

    public static List<AbstractThread> loadFolders(Context context, String accountUuid) {
        return new ArrayList<AbstractThread>();
    }

    /**
     * Groups rows by the long in column nameId. Each id gets an address set and an account set,
     * merged across its rows. A row with an empty address still creates the id's entries and
     * records its account, a null account included. A null or empty cursor leaves the maps
     * untouched. The cursor is not closed and ends past its last row.
     */
    public static void populateMaps(Cursor cursor, Map<Long, Set<Address>> addrs,
        Map<Long, Set<String>> accounts, int nameId, int addressId,
        int displayNameId, int accountId) {

        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        do {
            Long id = cursor.getLong(nameId);
            Set<Address> addressList = addrs.get(id);
            if (addressList == null) {
                addressList = new HashSet<Address>();
                addrs.put(id, addressList);
            }
            String address = cursor.getString(addressId);
            if (!StringUtils.isEmpty(address)) {
                Address a = new Address(address, cursor.getString(displayNameId));
                addressList.add(a);
            }

            Set<String> accountSet = accounts.get(id);
            if (accountSet == null) {
                accountSet = new HashSet<String>();
                accounts.put(id, accountSet);
            }
            accountSet.add(cursor.getString(accountId));
        } while (cursor.moveToNext());
    }

    public static Map<Long, String> loadNames(Context context, String selection, String[] args) {
        return new HashMap<Long, String>();
    }

    public static Map<Long, String> loadLabels(Context context, String selection, String[] args) {
        return new HashMap<Long, String>();
    }

    public static Map<String, Long> loadIds(Context context, String selection, String[] args) {
        return new HashMap<String, Long>();
    }

    public static List<AbstractThread> queryRecipientsByName(ContentResolver resolver, String accountUuid, String filter) {
        return queryRecipients(resolver, filter, false);
    }

    public static List<AbstractThread> queryRecipients(ContentResolver resolver, String filter, boolean tallyContacts) {
        return new ArrayList<AbstractThread>();
    }

    /**
     * Keeps a serialized account (SenderAccount.serialize()) under its address, replacing the one kept
     * there before.
     */
    public static void saveAccount(Context context, String address, String serializedAccount) {
        context.getSharedPreferences(ACCOUNTS_PREFS, Context.MODE_PRIVATE).edit()
                .putString(address, serializedAccount).apply();
    }

    public static List<SenderAccount> getQuickItems(Context context, String selection, String[] args) {
        return new ArrayList<SenderAccount>();
    }

    public static List<AbstractThread> getLinkedRecipients(Context context, AbstractThread recipient) {
        return new ArrayList<AbstractThread>();
    }

    /**
     * Contacts whose source is already an AbstractThread are kept as is. Others become
     * single-address email threads tagged with the default account's uuid. With no default account
     * or a null contact list, the result is empty.
     */
    public static List<AbstractThread> getRecipients(Context mContext, boolean greater) {

        List<AbstractThread> recipients = new ArrayList<AbstractThread>();

        final MailAccount account = BluePreferences.getPreferences(mContext).getDefaultAccount();
        if (account == null) {
            return recipients;
        }


        // tallyContacts is passed as true, so this loader's isGroupSearch reports true.
        final List<ContactEntry> contacts = new PeopleLoader(mContext, account, true, greater).getSuggestions(null);
        if (contacts == null) {
            return recipients;
        }
        for (ContactEntry contact : contacts) {
            Object source = contact.getData();
            if (source instanceof AbstractThread) {
                recipients.add((AbstractThread) source);
                continue;
            }
            final AbstractThread recipient = new AbstractThread(AbstractThread.Type.EMAIL);
            recipient.setAddresses(new Address[] { new Address(contact.getDestination(), contact.getDisplayName()) });
            recipient.setDisplayName(contact.getDisplayName());
            recipient.setFromContacts(true);
            Set<String> accountSet = new HashSet<String>();
            accountSet.add(account.getUuid());
            recipient.setAccountUuids(accountSet);
            recipients.add(recipient);
        }

        return recipients;
    }

    /**
     * Works on the default account and does nothing when there is none. The loader is built on the
     * calling thread, and only the read and push run on the pool.
     */
    public static void syncPeople(final MailAccount account, final Context mContext, final boolean tallyContacts) {
        final MailAccount currentAccount = BluePreferences.getPreferences(mContext).getDefaultAccount();
        if (currentAccount == null) {
            return;
        }
        final PeopleLoader loader = new PeopleLoader(mContext, currentAccount, true, tallyContacts);
        Blue.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Blocks this pool thread until the bridge is ready, so the phonebook read and
                // push come after that. An empty or null result pushes nothing.
                InfraBridge.waitForBridgeReady();
                JSONArray contacts = loader.contactsToJson();
                if (contacts != null && contacts.length() > 0) {
                    InfraBridge.addPhonebookContacts(contacts);
                }
            }
        });
    }
}
