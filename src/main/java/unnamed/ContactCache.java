package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belroria.blue.infra.models.Contact;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device contacts that the lists and the contact card have asked for, by contact id: the
 * contact's name and first email address. load reads a contact from the device's contacts (it is
 * skipped for ids of 0 or less, and when the app may not read contacts).
 */
public class ContactCache {

    public static ContactCache instance;

    public final Map<Long, Contact> contacts = new ConcurrentHashMap<Long, Contact>();

    public static synchronized ContactCache getInstance() {
        if (instance == null) {
            instance = new ContactCache();
        }
        return instance;
    }

    public static void load(Context context, long contactId) {
        if (context == null || contactId <= 0) {
            return;
        }
        getInstance().loadContact(context, contactId);
    }

    public Contact loadContact(Context context, long contactId) {
        String[] projection = {
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.Contacts.DISPLAY_NAME_PRIMARY
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { String.valueOf(contactId) }, null);
            if (cursor != null && cursor.moveToFirst()) {
                Contact contact = new Contact();
                contact.address = cursor.getString(0);
                contact.name = cursor.getString(1);
                contacts.put(contactId, contact);
                return contact;
            }
        } catch (RuntimeException e) {
            // No permission to read contacts, or no contacts provider: nothing is cached.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The cached contact, or null when it was not loaded. */
    public Contact getContact(long contactId) {
        return contacts.get(contactId);
    }
}
