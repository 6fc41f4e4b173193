package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.james.mime4j.dom.address.Mailbox;
import org.apache.james.mime4j.dom.address.MailboxList;
import org.apache.james.mime4j.field.address.DefaultAddressParser;

/**
 * An e-mail address with an optional personal name, and the helpers that parse, pack and format
 * lists of them.
 */
public class Address implements Serializable {

    public static final Address[] EMPTY = new Address[0];

    /** Separates the address from the name inside one packed entry. */
    public static final char PACK_FIELD = '\u0001';
    /** Separates packed entries. */
    public static final char PACK_ENTRY = '\u0002';

    public String address;
    public String personal;

    public Address(String address) {
        this(address, null);
    }

    public Address(String address, String personal) {
        this.address = address;
        this.personal = TextUtils.isEmpty(personal) ? null : personal;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPersonal() {
        return personal;
    }

    public void setPersonal(String personal) {
        this.personal = TextUtils.isEmpty(personal) ? null : personal;
    }

    /**
     * The personal name, or the address when there is none.
     */
    public String getDisplayName() {
        return personal != null ? personal : address;
    }

    /**
     * The form used in a header: a quoted name (when there is one) before the address in angle
     * brackets.
     */
    public String toHeaderString() {
        if (personal == null) {
            return address;
        }
        return "\"" + personal.replace("\\", "\\\\").replace("\"", "\\\"") + "\" <" + address + ">";
    }

    @Override
    public String toString() {
        return personal == null ? address : personal + " <" + address + ">";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Address)) {
            return false;
        }
        Address other = (Address) o;
        return address == null ? other.address == null : address.equalsIgnoreCase(other.address);
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * Parses a header-style list such as "Ann <ann@example.com>, bob@example.com". Entries that do
     * not parse are skipped; empty input gives an empty array.
     */
    public static Address[] parse(String addressList) {
        if (TextUtils.isEmpty(addressList)) {
            return EMPTY;
        }
        List<Address> result = new ArrayList<>();
        try {
            MailboxList mailboxes = DefaultAddressParser.DEFAULT.parseAddressList(addressList).flatten();
            for (Mailbox mailbox : mailboxes) {
                result.add(new Address(mailbox.getAddress(), mailbox.getName()));
            }
        } catch (Exception e) {
            for (String part : addressList.split("[,;]")) {
                String p = part.trim();
                int lt = p.indexOf('<');
                int gt = p.indexOf('>', lt + 1);
                if (lt >= 0 && gt > lt) {
                    String name = p.substring(0, lt).trim().replaceAll("^\"|\"$", "");
                    result.add(new Address(p.substring(lt + 1, gt).trim(), name));
                } else if (p.contains("@")) {
                    result.add(new Address(p));
                }
            }
        }
        return result.toArray(EMPTY);
    }

    public static Address[] parseAddresses(String addressList) {
        return parse(addressList);
    }

    public static Address[] parseAddressList(String addressList) {
        return parse(addressList);
    }

    public static String joinToHeaderString(Address[] addresses) {
        if (addresses == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Address a : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(a.toHeaderString());
        }
        return sb.toString();
    }

    /**
     * The addresses alone, comma separated.
     */
    public static String toEmailString(Address[] addresses) {
        if (addresses == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Address a : addresses) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(a.getAddress());
        }
        return sb.toString();
    }

    public static String toAddressString(Address[] addresses) {
        return toEmailString(addresses);
    }

    /**
     * Packs addresses and names into one string that unpack reads back exactly.
     */
    public static String packAddresses(Address[] addresses) {
        if (addresses == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addresses.length; i++) {
            if (i > 0) {
                sb.append(PACK_ENTRY);
            }
            sb.append(addresses[i].getAddress());
            if (addresses[i].getPersonal() != null) {
                sb.append(PACK_FIELD).append(addresses[i].getPersonal());
            }
        }
        return sb.toString();
    }

    public static String serialize(Address[] addresses) {
        return packAddresses(addresses);
    }

    public static Address[] unpack(String packed) {
        if (TextUtils.isEmpty(packed)) {
            return EMPTY;
        }
        List<Address> result = new ArrayList<>();
        for (String entry : packed.split(String.valueOf(PACK_ENTRY))) {
            int sep = entry.indexOf(PACK_FIELD);
            result.add(sep < 0 ? new Address(entry) : new Address(entry.substring(0, sep), entry.substring(sep + 1)));
        }
        return result.toArray(EMPTY);
    }

    /**
     * Display names, comma separated.
     */
    public static String formatAddresses(Address[] addresses) {
        if (addresses == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Address a : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(a.getDisplayName());
        }
        return sb.toString();
    }

    public static CharSequence join(Address[] addresses) {
        return toEmailString(addresses);
    }

    /**
     * The name the user knows for the address: the contact's name when the contacts have one, else
     * the personal name, else the address.
     */
    public static CharSequence toFriendly(Address address, ContactLookup contacts) {
        if (address == null) {
            return null;
        }
        if (contacts != null) {
            String name = contacts.getNameForAddress(address.getAddress());
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return address.getDisplayName();
    }

    public static CharSequence resolveDisplayName(Address address, ContactLookup contacts) {
        return toFriendly(address, contacts);
    }

    /**
     * The senders of a list row as addresses, in the same order; null gives an empty array.
     */
    public static Address[] toAddresses(MessageSender[] senders) {
        if (senders == null) {
            return EMPTY;
        }
        Address[] result = new Address[senders.length];
        for (int i = 0; i < senders.length; i++) {
            result[i] = senders[i] == null ? null : new Address(senders[i].getAddress(), senders[i].getName());
        }
        return result;
    }

    /**
     * The addresses as list-row senders (display name, address), in the same order.
     */
    public static MessageSender[] toSenders(Address[] addresses) {
        if (addresses == null) {
            return new MessageSender[0];
        }
        MessageSender[] result = new MessageSender[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            result[i] = addresses[i] == null ? null : new MessageSender(addresses[i].getDisplayName(), addresses[i].getAddress());
        }
        return result;
    }
}
