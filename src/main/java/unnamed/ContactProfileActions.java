package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageCompose;
import com.belroria.blue.activity.MessageList;

/**
 * The contact profile's actions (ContactInfoFragment) for a contact of one account: add it to the
 * phone's contacts, write to it, open the mail with it, and find its phone number in the phone's
 * contacts.
 */
public class ContactProfileActions implements ContactActionListener {
    public static final long serialVersionUID = 1L;

    public final String accountUuid;

    public ContactProfileActions(String accountUuid) {
        this.accountUuid = accountUuid;
    }

    @Override
    public void addToPhoneBook(Activity activity, DisplayItem contact) {
        activity.startActivity(new Intent(ContactsContract.Intents.Insert.ACTION)
                .setType(ContactsContract.RawContacts.CONTENT_TYPE)
                .putExtra(ContactsContract.Intents.Insert.EMAIL, contact.getSummary())
                .putExtra(ContactsContract.Intents.Insert.NAME, contact.getDisplayName()));
    }

    @Override
    public void compose(Activity activity, DisplayItem contact) {
        MessageCompose.startCompose(activity, BluePreferences.getPreferences(activity).getAccount(accountUuid), contact.getSummary());
    }

    @Override
    public void openConversation(Activity activity, DisplayItem contact) {
        activity.startActivity(MessageList.createSearchIntent(activity, contact.getSummary()));
    }

    @Override
    public String getPhoneNumber(Activity activity, DisplayItem contact) {
        String phone = null;
        try (Cursor emails = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Email.CONTACT_ID},
                ContactsContract.CommonDataKinds.Email.ADDRESS + " = ?", new String[] {contact.getSummary()}, null)) {
            if (emails != null && emails.moveToFirst()) {
                try (Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] {emails.getString(0)}, null)) {
                    if (phones != null && phones.moveToFirst()) {
                        phone = phones.getString(0);
                    }
                }
            }
        } catch (RuntimeException e) {
            // No contacts provider or no permission: no number is known.
        }
        return phone;
    }
}
