/*
 * Supplies recipient suggestions for an autocomplete field by querying a remote contacts service
 * through InfraBridge. SuggestionFilter.performFiltering calls getSuggestions, which parses the
 * service's JSON into ContactEntry items and wraps each as an AbstractThread recipient. It then
 * flattens those into one entry per distinct address, and publishResults hands the list to
 * updateEntries. The account field picks which infra account is queried and which own address the
 * group builders drop or move last.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that provides contact suggestions for recipient input.
 */
public class ContactSuggestionAdapter extends BaseContactAdapter {
    public Context context;
    public MailAccount account;

    /**
     * @param context The {@link Context} that will be used to construct the
     * suggestions.
     * @param account MailAccount used to query contact suggestions and to
     * recognise the account's own address.
     */
    public ContactSuggestionAdapter(Context context, MailAccount account) {
        super(0, context);
        // The context must be set here because query, lookupEntry and contactsToJson read this
        // field.
        setContext(context);
        this.account = account;
    }

    @Override
    public Cursor query(CharSequence constraint, int limit, Long accountId) {
        // Without contacts permission no cursor is returned. contactsToJson handles the null by
        // returning an empty array.
        if (UiUtils.hasContactsAccess(context))
            return super.query(constraint, limit, accountId);
        else
            return null;
    }

    @Override
    public Bitmap loadPhoto(Uri uri) {
        // Photos come only from IconCache, keyed by the URI string; a null URI gives no bitmap.
        return uri != null ? IconCache.getInstance().getBitmap(uri.toString()) : null;
    }

    @Override
    public Map<String, ContactEntry> lookupEntriesByEmail(Set<String> uniqueEmails) {
        // Each email calls getSuggestions, and so the contacts service, once. Only the first
        // suggestion is kept, and emails with no match are left out of the map. A null set yields
        // an empty map.
        Map<String, ContactEntry> result = new HashMap<>();

        if (uniqueEmails != null) {
            for (String uniqueEmail : uniqueEmails) {
                List<ContactEntry> suggestions = getSuggestions(uniqueEmail);
                if (suggestions != null && suggestions.size() > 0) {
                    result.put(uniqueEmail, suggestions.get(0));
                }
            }
        }

        return result;
    }

    @Override
    public ContactEntry lookupEntry(long contactId) {
        ContactEntry contactEntry = null;

        // An unknown id leaves contactEntry null, which is returned as is.
        AbstractThread recipientEntry = RecipientLoader.findRecipient(context, contactId);
        if (recipientEntry != null) {
            String names = buildNamesField(recipientEntry);
            String addresses = buildAddressesField(recipientEntry);
            // The photo URI is parsed only when non-empty; otherwise the group entry has no photo.
            if (!StringUtils.isEmpty(recipientEntry.getPhotoUri())) {
                contactEntry = ContactEntry.createGroupEntry(recipientEntry.getDisplayName(),
                        names, addresses, Uri.parse(recipientEntry.getPhotoUri()), true);
            } else {
                contactEntry = ContactEntry.createGroupEntry(recipientEntry.getDisplayName(),
                        names, addresses, null, true);
            }
        }

        return contactEntry;
    }

    public final String buildNamesField(AbstractThread entry) {
        // A missing entry or address array yields null rather than an empty string.
        if (entry == null || entry.getAddresses() == null)
            return null;

        String names = null;
        // Example: account a@x, addresses b@x named Bob, a@x and c@x give "b@x;Bob,c@x". The
        // account's own address is matched ignoring case and left out entirely.
        if (account != null && !StringUtils.isEmpty(account.getEmail())) {
            Address[] addresses = entry.getAddresses();
            StringBuilder stringBuilder = new StringBuilder();
            boolean isFirst = true;

            for (Address address : addresses) {
                if (address != null && !account.getEmail().equalsIgnoreCase(address.getAddress())) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        stringBuilder.append(",");
                    }

                    stringBuilder.append(address.getAddress());

                    if (!StringUtils.isEmpty(address.getDisplayName())) {
                        stringBuilder.append(";");
                        stringBuilder.append(address.getDisplayName());
                    }
                }
            }

            names = stringBuilder.toString();
        } else
            names = Address.packAddresses(entry.getAddresses());

        return names;
    }

    public final String buildAddressesField(AbstractThread entry) {
        if (entry == null || entry.getAddresses() == null)
            return null;

        String addresses = null;
        // Example: account a@x with addresses a@x, b@x and c@x gives "b@x,c@x,a@x". The own
        // address is added once, in the account's spelling.
        if (account != null && !StringUtils.isEmpty(account.getEmail())) {
            StringBuilder stringBuilder = new StringBuilder();
            Address[] addressFromList = entry.getAddresses();
            boolean isFirst = true;
            boolean hasAccountMainAddress = false;

            for (Address address : addressFromList) {
                if (address != null) {
                    if (!account.getEmail().equalsIgnoreCase(address.getAddress())) {
                        if (isFirst) {
                            isFirst = false;
                        } else {
                            stringBuilder.append(",");
                        }

                        stringBuilder.append(address.getAddress());
                    } else {
                        hasAccountMainAddress = true;
                    }
                }
            }

            // The account's own address, if it is part of the group, goes last.
            if (hasAccountMainAddress) {
                // isFirst is still true only if no other address was written, so no leading comma
                // is added.
                if (!isFirst) {
                    stringBuilder.append(",");
                }

                stringBuilder.append(account.getEmail());
            }

            addresses = stringBuilder.toString();
        } else {
            addresses = Address.packAddresses(entry.getAddresses());
        }

        return addresses;
    }

    public final ArrayList<ContactEntry> parseContactsJson(String addressFilter, String infraAccountId) {
        ArrayList<ContactEntry> contactsEntries = new ArrayList<>(0);
        // The service is queried with the typed filter text and the account's infra id.
        ApiResponse2 apiResponse = InfraBridge.queryContacts(addressFilter, infraAccountId);
        JSONArray results = new JSONArray();
        try {
            // Expects a body of the form {"result":{"data":[...]}}. On a JSONException the empty
            // array stays and the method returns an empty list.
            results = new JSONObject(apiResponse.body).getJSONObject("result").getJSONArray("data");
        } catch (JSONException e) {
        }

        for(int i = 0; i < results.length(); i++) {
            // optString returns an empty string for a missing key, so a result without an image
            // takes the no-photo branch.
            String contactImageUrl = results.optJSONObject(i).optString("image");
            String contactName = results.optJSONObject(i).optString("name");
            String contactAddress = results.optJSONObject(i).optString("address");

            // A blank image URL gives an entry without a photo; anything else is parsed as the
            // photo URI.
            if(contactImageUrl.trim().isEmpty()) {
                contactsEntries.add(ContactEntry.createEntry(contactName, contactAddress, true));
            } else {
                Uri uri = Uri.parse(contactImageUrl);
                contactsEntries.add(ContactEntry.createEntryWithPhoto(contactName, contactAddress, uri, true));
            }
        }

        // Results have been read, clear the stored callback.
        JsBridge2.queryContactsCallback = null;

        return contactsEntries;
    }

    public SearchMode getSearchMode(){
        return SearchMode.ALL;
    }

    public List<ContactEntry> getSuggestions(CharSequence constraint) {

        ArrayList<AbstractThread> contactResults = new ArrayList<AbstractThread>();

        SearchMode mode = getSearchMode();

        // In this class isServiceSearch and isGroupSearch both return false, so empty or null
        // input returns null. Input that is not empty goes to the service.
        if (constraint == null || StringUtils.isEmpty(constraint.toString())) {
            if (isServiceSearch() || isGroupSearch()) {
                constraint = "";
            }
            else
                return null;
        }
        List<SuggestionEntry> results = new ArrayList<SuggestionEntry>();

        Map<String, AbstractThread> resultMap = Collections.emptyMap();

        Map<String, SuggestionEntry> pendingResultsByEmail = new HashMap<String, SuggestionEntry>();
        List<SuggestionEntry> pendingResults = new ArrayList<SuggestionEntry>();

        Set<String> validDirs = Collections.emptySet();
        // account must be set here, since its infra id is read without a null check.
        List<ContactEntry> searchServiceResults = parseContactsJson(constraint.toString(), account.getInfraAccountId());

        /*
         * 1.- Turn every match of the contacts query into a recipient.
         */
        for (ContactEntry entry : searchServiceResults) {
            // Addresses are lowercased with Locale.US so later de-duplication ignores case.
            String emailAlias = entry.getDestination().toLowerCase(Locale.US);
            String clusterName = entry.getDisplayName();

            AbstractThread recipient = resultMap.get(emailAlias);

            if (recipient == null) {
                recipient = new AbstractThread(AbstractThread.Type.EMAIL);
                Set<String> emailAddresses = new HashSet<String>();
                emailAddresses.add(emailAlias);
                recipient.setEmails(emailAddresses);
                recipient.setContactType(1);
                recipient.setId(1L);
                // A recipient without a name shows its email address instead.
                if (!StringUtils.isEmpty(clusterName))
                    recipient.setDisplayName(clusterName);
                else
                    recipient.setDisplayName(emailAlias);

                if(entry.getPhotoUri() != null)
                    recipient.setPhotoUri(entry.getPhotoUri().toString());

                // Each recipient built here carries exactly one address, the lowercased email with
                // the service's name.
                recipient.setAddresses(new Address[] {new Address(emailAlias, clusterName)});
            }

            contactResults.add(recipient);
        }

        /*
         * 2.- Reformat all the matches and add all possible email addresses.
         */
        if (contactResults.size() > 0) {
            // Holds every email already turned into a suggestion during this call, so a later
            // duplicate address is skipped and the first one wins.
            Set<String> accountEmails = new HashSet<String>();

            for (AbstractThread cluster : contactResults) {
                String name = cluster.getDisplayName();

                // A service search would yield one entry per recipient, joining all its addresses
                // into a single destination.
                if (isServiceSearch()) {
                    ContactEntry mclEntry = ContactEntry.createEntry(name, Address.toEmailString(cluster.getAddresses()), true);
                    mclEntry.setData(cluster);

                    pendingResults.add(new SuggestionEntry(mclEntry));
                    continue;
                }

                // A group becomes one entry that lists all its members, built by the two group
                // field helpers.
                if (cluster.isGroup()) {
                    String names = buildNamesField(cluster);
                    String addresses = buildAddressesField(cluster);

                    // Create person entry with all the emails.
                    ContactEntry clusterEntry = null;

                    if (!StringUtils.isEmpty(cluster.getPhotoUri())) {
                        clusterEntry = ContactEntry.createGroupEntry(name, names, addresses,
                                Uri.parse(cluster.getPhotoUri()), true);
                    } else {
                        clusterEntry = ContactEntry.createGroupEntry(name, names, addresses, null, true);
                    }

                    clusterEntry.setData(cluster);
                    pendingResults.add(new SuggestionEntry(clusterEntry));
                    continue;
                }

                // For a person, each non-null address becomes a separate suggestion, using the
                // photo when one is set.
                for (Address addr : cluster.getAddresses()) {
                    if (addr == null)
                        continue;

                    String email = addr.getAddress().toLowerCase(Locale.US);
                    if (accountEmails.contains(email))
                        continue;

                    SuggestionEntry pendingResult = pendingResultsByEmail.get(email);

                    if (pendingResult == null) {
                        ContactEntry contactEntry = null;
                        if (!StringUtils.isEmpty(cluster.getPhotoUri())) {
                            contactEntry = ContactEntry.createEntryWithPhoto(name, email,
                                    Uri.parse(cluster.getPhotoUri()), true);
                        } else {
                            contactEntry = ContactEntry.createEntry(name, email, true);
                        }

                        contactEntry.setData(cluster);
                        pendingResult = new SuggestionEntry(contactEntry);
                    } else {
                        if (!StringUtils.isEmpty(cluster.getPhotoUri())) {
                            ContactEntry contactEntry = ContactEntry.createEntryWithPhoto(
                                    SuggestionEntry.getEntry(pendingResult).getDisplayName(),
                                    email, Uri.parse(cluster.getPhotoUri()), true);
                            contactEntry.setData(cluster);
                            pendingResult = new SuggestionEntry(contactEntry);
                        }
                    }

                    pendingResults.add(pendingResult);
                    accountEmails.add(email);
                }
            }
        }

        if (results.size() > 0) {
            for (SuggestionEntry result : results) {
                pendingResults.add(result);
            }
        }

        // Unwraps in insertion order, so suggestions keep the order in which the service returned
        // them.
        List<ContactEntry> permanentResults = new ArrayList<ContactEntry>();
        for (SuggestionEntry pendingResult : pendingResults) {
            permanentResults.add(SuggestionEntry.getEntry(pendingResult));
        }

        return permanentResults;
    }


    /**
     * Reads the phone contacts into a JSON array of name, id and email entries.
     * Returns null when contacts can't be accessed.
     */
    public JSONArray contactsToJson() {
        JSONArray array = new JSONArray();
        // With no contacts access, null is returned before any query. A null cursor instead gives
        // an empty array.
        if(!UiUtils.hasContactsAccess(context))
            return null;

        // Asks the base adapter for up to 10 rows with an empty filter and no account id.
        Cursor cursor = query("", 10, null);

        if (cursor == null)
            return array;

        int allResultsCount;
        try {
            allResultsCount = cursor.getCount();

            while (cursor.moveToNext()) {
                JSONObject jsonObject = new JSONObject();

                try {
                    // A row that raises a JSONException is skipped, so the array can hold fewer
                    // items than the cursor count.
                    BaseContactAdapter.ContactRow entry = new BaseContactAdapter.ContactRow(cursor, null);

                    jsonObject.put("givenName", entry.givenName)
                            .put("id", entry.id)
                            .put("email", entry.email);

                    array.put(jsonObject);

                } catch (JSONException ignore) {
                }
            }
        } finally {
            // The cursor is closed even if reading a row throws something other than
            // JSONException.
            cursor.close();
        }

        // Reports how many rows were exported against how many the cursor held.
        AnalyticsLogger.reportPhonebookContactsFetch(array.length(), allResultsCount);

        return array;
    }
    public void setContext(Context c) {
        context = c;
        context.getContentResolver();

    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter, so each holds its own last constraint.
        return new SuggestionFilter();
    }

    public class SuggestionFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {

            // resultValue is expected to be a ContactEntry; its data is cast to AbstractThread
            // when present.
            ContactEntry entry = (ContactEntry) resultValue;
            String displayName = entry.getDisplayName();
            String address = entry.getDestination();
            AbstractThread contact = (AbstractThread) entry.getData();
            if (contact != null && contact.isGroup()) {
                Address[] recipient = contact.getAddresses();

                boolean isFirst = true;
                StringBuilder stringBuilder = new StringBuilder();

                for (Address addr : recipient) {
                    if (addr ==  null)
                        continue;

                    if (isFirst) {
                        isFirst = false;
                    } else {
                        stringBuilder.append(", ");
                    }

                    // A member whose name is set and differs from its address is written in RFC
                    // 822 form, such as Bob <b@x>. Otherwise only the bare address is written.
                    // Members are separated by a comma and a space.
                    if (!TextUtils.isEmpty(addr.getDisplayName())
                            && !TextUtils.equals(addr.getDisplayName(), addr.getAddress())) {
                        Rfc822Token token = new Rfc822Token(addr.getDisplayName(), addr.getAddress(), null);
                        stringBuilder.append(token.toString());
                    } else {
                        stringBuilder.append(addr.getAddress());
                    }
                }
                return stringBuilder.toString();
            }

            // Single entries follow the same rule: name-and-address form only when the name adds
            // something.
            if (!TextUtils.isEmpty(displayName)
                    && !TextUtils.equals(displayName, address)) {
                Rfc822Token token = new Rfc822Token(displayName, address, null);
                return token.toString();
            } else {
                return address;
            }
        }
        /**
         * The text most recently passed to performFiltering by this filter.
         */
        public CharSequence constraint;

        /**
         * @param constraint
         *            The text typed by the user.
         * @return the resulting {@link FilterResults}
         */
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            this.constraint = constraint;
            FilterResults results = new FilterResults();
            // Android's Filter runs performFiltering on a worker thread, so the network query in
            // getSuggestions stays off the UI thread.
            List<ContactEntry> values = getSuggestions(constraint);

            if (values != null) {
                results.values = new SuggestionResults(values);
                // count is set to 1 to mark that results exist, not to give their number. A null
                // list leaves values null.
                results.count = 1;
            }

            return results;
        }

        @Override
        public void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Null values mean no suggestions, and the adapter keeps its current entries.
            if (results == null || results.values == null)
                return;

            SuggestionResults suggestionResults = (SuggestionResults) results.values;
            applyResults(ContactSuggestionAdapter.this,
                    suggestionResults.entries);
        }
    }

    public static class SuggestionEntry {
        public ContactEntry entry;

        public SuggestionEntry(ContactEntry entry) {
            this.entry = entry;
        }

        /**
         * A static accessor that reads the wrapped entry without changing it.
         */
        public static ContactEntry getEntry(SuggestionEntry suggestionEntry) {
            return suggestionEntry.entry;
        }
    }

    /**
     * Returning true would let an empty constraint reach the service in getSuggestions.
     */
    public boolean isGroupSearch() {
        return false;
    }

    public boolean isServiceSearch() {
        return false;
    }

    public static void applyResults(ContactSuggestionAdapter adapter, List<ContactEntry> entries) {
        adapter.updateEntries(entries);
    }

    public static class SuggestionResults {
        public final List<ContactEntry> entries;

        public SuggestionResults(List<ContactEntry> values) {
            this.entries = values;
        }
    }

    public enum SearchMode {
        ALL, SERVICE, PEOPLE, GROUPS;

        /**
         * The inverse of getValue: 1, 2 and 3 map to PEOPLE, SERVICE and GROUPS, and any other
         * number maps to ALL.
         */
        public static SearchMode fromValue(int value) {
            switch (value) {
                case 1:
                    return PEOPLE;
                case 2:
                    return SERVICE;
                case 3:
                    return GROUPS;
                default:
                    return ALL;
            }
        }

        @Override
        public String toString() {
            // These labels differ from the constant names, for example SERVICE displays as
            // "Clusters".
            switch (this) {

                case ALL:
                default:
                    return "All";
                case PEOPLE:
                    return "Contacts";
                case SERVICE:
                    return "Clusters";
                case GROUPS:
                    return "Groups";
            }
        }

        public int getValue() {
            switch (this) {
                case PEOPLE:
                    return 1;
                case SERVICE:
                    return 2;
                case GROUPS:
                    return 3;
                default:
                    return 0;
            }
        }
    }

    public interface ResultListener {
        void onResult(String result);
    }

    public void setAccount(MailAccount account) {
        // This changes the own address that the group builders exclude and the infra id used by
        // later searches.
        this.account = account;
    }
}
