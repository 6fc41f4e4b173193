/*
 * Keeps one contact table per mailbox address and answers whether a message's recipients include a
 * contact that this mailbox knows. getInstance hands out one shared object per lower-cased
 * address. getContact lower-cases the address it looks up, so keys in contacts must be stored in
 * lower case to match.
 */
package unnamed;

import com.belroria.blue.base.model.BaseContact;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AddressContacts {

    public Map<String, BaseContact> contacts = new HashMap<>();
    public String email;

    public static Map<String, AddressContacts> instances = new HashMap<>();

    public static AddressContacts getInstance(String email) {
        final String lowerCaseEmail = email.toLowerCase();
        if (!instances.containsKey(lowerCaseEmail)) {
            instances.put(lowerCaseEmail, new AddressContacts(lowerCaseEmail));
        }
        return  instances.get(lowerCaseEmail);
    }

    public AddressContacts(String forEmail) {
        this.email = forEmail;
    }

    public BaseContact getContact(String fromEmail) {
        return contacts.get(fromEmail.toLowerCase());
    }

    public boolean hasKnownContact(Address[] to, Address[] cc, Address[] bcc) {

        final Address[] safeTo = to == null ? new Address[]{} : to;
        final Address[] safeCc = cc == null ? new Address[]{} : cc;
        final Address[] safeBcc = bcc == null ? new Address[]{} : bcc;

        // Joins to, cc and bcc into one array, treating null arrays as empty. With 2 to, null cc
        // and 1 bcc, all has length 3 and the bcc entry lands at index 2.
        Address all[] = Arrays.copyOf(safeTo, safeTo.length + safeCc.length + safeBcc.length);
        System.arraycopy(safeCc, 0, all, safeTo.length, safeCc.length);
        System.arraycopy(safeBcc, 0, all, safeTo.length + safeCc.length, safeBcc.length);
        boolean contactFound = false;

        for (final Address address : all) {
            if (address == null) {
                continue;
            }
            // This comparison matches only when email is lower case, which holds for objects
            // created through getInstance.
            if (address.getAddress().toLowerCase().equals(email)) {
                // This is me - skip
                continue;
            }
            BaseContact contact = getContact(address.getAddress());
            if (contact == null) {
                continue;
            }
            // One such contact is enough to return true; addresses without a contact entry are
            // ignored.
            if (contact.isInMyDD() || contact.isPresenceKnown()) {
                contactFound = true;
                break;
            }
        }

        return contactFound;
    }

}
