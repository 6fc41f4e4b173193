package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Suggests recipients for a recipient field as the user types: each filter run asks queryCursor
 * for the contacts matching the typed text and lists their names and addresses. Picking one puts
 * "Name <address>" into the field. Subclasses may change the query and how photos load.
 */
public class RecipientAdapter extends BaseAdapter implements Filterable {
    /** Query mode: match e-mail addresses. */
    public static final int QUERY_TYPE_EMAIL = 0;
    /** Query mode: match phone numbers. */
    public static final int QUERY_TYPE_PHONE = 1;
    public static final int DEFAULT_LIMIT = 10;

    public final int queryMode;
    public final Context context;
    public List<Recipient> entries = new ArrayList<>();

    /** One suggested recipient. */
    public static class Recipient {
        public final String displayName;
        public final String destination;
        public final long contactId;
        public final Uri photoUri;

        public Recipient(String displayName, String destination, long contactId, Uri photoUri) {
            this.displayName = displayName;
            this.destination = destination;
            this.contactId = contactId;
            this.photoUri = photoUri;
        }

        @Override
        public String toString() {
            if (displayName == null || displayName.length() == 0 || displayName.equals(destination)) {
                return destination;
            }
            return displayName + " <" + destination + ">";
        }
    }

    public RecipientAdapter(int queryMode, Context context) {
        this.queryMode = queryMode;
        this.context = context;
    }

    /**
     * The contacts matching the constraint, at most limit rows, with the display name, address,
     * contact id and photo uri in columns 0 to 3. Null when nothing can be queried.
     */
    public Cursor queryCursor(CharSequence constraint, int limit, Long directoryId) {
        if (context == null || constraint == null || constraint.length() == 0) {
            return null;
        }
        Uri base = queryMode == QUERY_TYPE_PHONE
                ? ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI
                : ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI;
        Uri.Builder builder = base.buildUpon().appendPath(constraint.toString())
                .appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, String.valueOf(limit));
        if (directoryId != null) {
            builder.appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(directoryId));
        }
        String[] projection = {
                ContactsContract.Contacts.DISPLAY_NAME,
                queryMode == QUERY_TYPE_PHONE ? ContactsContract.CommonDataKinds.Phone.NUMBER
                        : ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
        };
        try {
            return context.getContentResolver().query(builder.build(), projection, null, null, null);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The photo behind the uri, or null when there is none or it cannot be read.
     */
    public Bitmap loadPhoto(Uri photo) {
        if (photo == null || context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        try (InputStream in = resolver.openInputStream(photo)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public List<Recipient> readEntries(Cursor cursor) {
        List<Recipient> result = new ArrayList<>();
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                String photo = cursor.getColumnCount() > 3 ? cursor.getString(3) : null;
                result.add(new Recipient(cursor.getString(0), cursor.getString(1),
                        cursor.getColumnCount() > 2 ? cursor.getLong(2) : 0L,
                        photo == null ? null : Uri.parse(photo)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Recipient getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return entries.get(position).contactId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Recipient recipient = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(recipient.displayName);
        ((TextView) view.findViewById(android.R.id.text2)).setText(recipient.destination);
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Recipient> found = readEntries(queryCursor(constraint, DEFAULT_LIMIT, null));
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                entries = results.values == null ? new ArrayList<Recipient>() : (List<Recipient>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return resultValue == null ? "" : resultValue.toString();
            }
        };
    }
}
