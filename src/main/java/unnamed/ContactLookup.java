package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks addresses up in the device contacts. Every lookup answers null (or an empty result) when
 * the contacts cannot be read, for example without the contacts permission.
 */
public class ContactLookup {

    /**
     * What the device contacts hold for one person.
     */
    public static class ContactDetails {
        public Long id;
        public String name;
        public String email;
        public final List<String> phoneNumbers = new ArrayList<>();
        public String street;
        public String city;
        public String region;
        public String postalCode;
        public String country;
    }

    public static ContactLookup instance;

    public final Context context;
    public final ContentResolver resolver;

    public ContactLookup(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.resolver = this.context.getContentResolver();
    }

    public static synchronized ContactLookup getInstance(Context context) {
        if (instance == null) {
            instance = new ContactLookup(context);
        }
        return instance;
    }

    /**
     * The id of the contact that has this address, or null.
     */
    public Long getContactId(String email) {
        ContactDetails d = findByEmail(email);
        return d == null ? null : d.id;
    }

    public String getNameForAddress(String email) {
        ContactDetails d = findByEmail(email);
        return d == null ? null : d.name;
    }

    public ContactDetails findByEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return null;
        }
        ContactDetails details = null;
        Cursor c = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(email));
            c = resolver.query(uri, new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME},
                    null, null, null);
            if (c != null && c.moveToFirst()) {
                details = new ContactDetails();
                details.id = c.getLong(0);
                details.name = c.getString(1);
                details.email = email;
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (details != null) {
            readPhones(details);
            readPostal(details);
        }
        return details;
    }

    public void readPhones(ContactDetails details) {
        Cursor c = null;
        try {
            c = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{String.valueOf(details.id)}, null);
            while (c != null && c.moveToNext()) {
                details.phoneNumbers.add(c.getString(0));
            }
        } catch (RuntimeException ignored) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public void readPostal(ContactDetails details) {
        Cursor c = null;
        try {
            c = resolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                            ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                            ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                            ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                            ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY},
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?",
                    new String[]{String.valueOf(details.id)}, null);
            if (c != null && c.moveToFirst()) {
                details.street = c.getString(0);
                details.city = c.getString(1);
                details.region = c.getString(2);
                details.postalCode = c.getString(3);
                details.country = c.getString(4);
            }
        } catch (RuntimeException ignored) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Opens the contacts app on the address: the existing contact, or a new one filled with the
     * address and name.
     */
    public void addContact(Address address) {
        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                Uri.fromParts("mailto", address.getAddress(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(address.getPersonal())) {
            intent.putExtra(ContactsContract.Intents.EXTRA_CREATE_DESCRIPTION, address.getPersonal());
            intent.putExtra(ContactsContract.Intents.Insert.NAME, address.getPersonal());
        }
        context.startActivity(intent);
    }
}
