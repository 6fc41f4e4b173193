package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter of recipient suggestions read from the phone's contacts (name, address, photo). It
 * filters on what the user typed; subclasses add other sources of suggestions.
 */
public class BaseContactAdapter extends BaseAdapter implements Filterable {
    public static final int QUERY_TYPE_EMAIL = 0;
    public static final int DEFAULT_LIMIT = 10;

    public static final String[] PROJECTION = {
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.ADDRESS,
            ContactsContract.CommonDataKinds.Email.CONTACT_ID,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
    };

    public final int queryType;
    public final Context baseContext;
    public List<ContactEntry> entries = new ArrayList<ContactEntry>();

    public BaseContactAdapter(int queryType, Context context) {
        this.queryType = queryType;
        this.baseContext = context;
    }

    /**
     * One row of the contacts query.
     */
    public static class ContactRow {
        public final String givenName;
        public final String email;
        public final long id;
        public final String photoUri;
        public final Long accountId;

        public ContactRow(Cursor cursor, Long accountId) {
            this.givenName = cursor.getString(0);
            this.email = cursor.getString(1);
            this.id = cursor.getLong(2);
            this.photoUri = cursor.getString(3);
            this.accountId = accountId;
        }

        public ContactEntry toEntry() {
            Uri photo = TextUtils.isEmpty(photoUri) ? null : Uri.parse(photoUri);
            return ContactEntry.createEntryWithPhoto(TextUtils.isEmpty(givenName) ? email : givenName, email, photo, true);
        }
    }

    /**
     * The contacts whose name or address matches the constraint, at most limit rows. Null when
     * the contacts can't be read.
     */
    public Cursor query(CharSequence constraint, int limit, Long accountId) {
        Uri.Builder builder = ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI.buildUpon()
                .appendPath(constraint == null ? "" : constraint.toString())
                .appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, String.valueOf(limit));
        try {
            return baseContext.getContentResolver().query(builder.build(), PROJECTION, null, null, null);
        } catch (SecurityException e) {
            return null;
        }
    }

    public Bitmap loadPhoto(Uri uri) {
        return null;
    }

    /**
     * The entry of each address that the contacts know, keyed by the address.
     */
    public Map<String, ContactEntry> lookupEntriesByEmail(Set<String> uniqueEmails) {
        Map<String, ContactEntry> result = new HashMap<String, ContactEntry>();
        if (uniqueEmails == null) {
            return result;
        }
        for (String email : uniqueEmails) {
            Cursor cursor = query(email, 1, null);
            if (cursor == null) {
                continue;
            }
            try {
                if (cursor.moveToFirst()) {
                    result.put(email, new ContactRow(cursor, null).toEntry());
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The entry of a contact by id; null here, where no contact is kept by id.
     */
    public ContactEntry lookupEntry(long contactId) {
        return null;
    }

    /**
     * Replaces the shown suggestions.
     */
    public void updateEntries(List<ContactEntry> newEntries) {
        entries = newEntries == null ? new ArrayList<ContactEntry>() : new ArrayList<ContactEntry>(newEntries);
        if (entries.isEmpty()) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    public List<ContactEntry> getEntries() {
        return entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public ContactEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        ContactEntry entry = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(entry.getDisplayName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(entry.getDestination());
        return view;
    }

    /**
     * Filters on the phone's contacts.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (TextUtils.isEmpty(constraint)) {
                    return results;
                }
                List<ContactEntry> found = new ArrayList<ContactEntry>();
                Cursor cursor = query(constraint, DEFAULT_LIMIT, null);
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            found.add(new ContactRow(cursor, null).toEntry());
                        }
                    } finally {
                        cursor.close();
                    }
                }
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.values != null) {
                    updateEntries((List<ContactEntry>) results.values);
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((ContactEntry) resultValue).getDestination();
            }
        };
    }
}
