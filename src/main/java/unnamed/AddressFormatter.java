package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the addresses of a message or conversation into the names shown for it: in the message
 * list, a conversation row, the message view. A name is the address's personal name or, without
 * one, the address; the short form keeps the first word of a personal name. The account's own
 * address is left out of recipient lists.
 */
public class AddressFormatter {

    /** Where the names are shown. */
    public enum FormatStyle {
        MAIL_CLUSTERED_LIST,
        MAIL_UNCLUSTERED_LIST,
        EMAIL_VIEW
    }

    public static final String SEPARATOR = ", ";

    private static AddressFormatter instance;

    public final Context context;

    public AddressFormatter(Context context) {
        this.context = context;
    }

    public static synchronized AddressFormatter getInstance(Context context) {
        if (instance == null) {
            instance = new AddressFormatter(context != null ? context.getApplicationContext() : null);
        }
        return instance;
    }

    public static AddressFormatter getFormatter(Context context) {
        return getInstance(context);
    }

    /**
     * The name of address as shown in the given place; a list shows the short name when shortName
     * is set, the message view always the full one.
     */
    public CharSequence format(FormatStyle style, MailAccount account, long id, AbstractThread thread, Address address, boolean shortName) {
        if (address == null) {
            return "";
        }
        return nameOf(address, shortName && style != FormatStyle.EMAIL_VIEW);
    }

    public CharSequence formatSenders(FormatStyle style, MailAccount account, long id, AbstractThread thread, Address address, boolean shortName) {
        return format(style, account, id, thread, address, shortName);
    }

    /**
     * The names of the senders, then of the other recipients, without the account's own address
     * unless it is the only one.
     */
    public CharSequence formatAddresses(MailAccount account, Address[] from, Address[] cc, String folderName, LocalStore.SpecialFolderType folderType, boolean shortNames) {
        Address[] shown = withoutOwn(account, from);
        if (shown.length == 0) {
            shown = withoutOwn(account, cc);
        }
        if (shown.length == 0 && from != null) {
            shown = from;
        }
        return join(shown, shortNames);
    }

    public CharSequence formatRecipients(MailAccount account, Address[] from, Address[] to, String folderName, LocalStore.SpecialFolderType folderType, boolean shortNames) {
        return join(mergeAddresses(account, withoutOwn(account, from), withoutOwn(account, to)), shortNames);
    }

    /**
     * The names of the recipients (to, then cc) for a conversation header, short names.
     */
    public CharSequence formatHeader(MailAccount account, Address[] to, Address[] cc, String folderName, LocalStore.SpecialFolderType folderType) {
        return join(withoutOwn(account, mergeAddresses(account, to, cc)), true);
    }

    /**
     * The participants' names, followed by the subject when there is one.
     */
    public CharSequence formatSubject(MailAccount account, Address[] to, Address[] cc, String subject, LocalStore.SpecialFolderType folderType, boolean shortNames) {
        CharSequence names = join(withoutOwn(account, mergeAddresses(account, to, cc)), shortNames);
        if (subject == null || subject.length() == 0) {
            return names;
        }
        if (names.length() == 0) {
            return subject;
        }
        return names + " - " + subject;
    }

    /**
     * The address a row is shown under: the first of to that is not the account's own, else the
     * first of cc, else the first of to.
     */
    public Address pickSender(MailAccount account, Address[] to, Address[] cc, String folderName, LocalStore.SpecialFolderType folderType) {
        Address[] others = withoutOwn(account, to);
        if (others.length > 0) {
            return others[0];
        }
        others = withoutOwn(account, cc);
        if (others.length > 0) {
            return others[0];
        }
        return to != null && to.length > 0 ? to[0] : null;
    }

    /**
     * The recipients that are neither senders nor the account's own address.
     */
    public Address[] filterRecipients(MailAccount account, Address[] senders, Address[] recipients) {
        List<Address> result = new ArrayList<>();
        for (Address address : withoutOwn(account, recipients)) {
            if (!contains(senders, address)) {
                result.add(address);
            }
        }
        return result.toArray(new Address[0]);
    }

    /**
     * The senders that are not the account's own address and not among the recipients.
     */
    public Address[] filterAddresses(MailAccount account, Address[] senders, Address[] recipients) {
        List<Address> result = new ArrayList<>();
        for (Address address : withoutOwn(account, senders)) {
            if (!contains(recipients, address)) {
                result.add(address);
            }
        }
        return result.toArray(new Address[0]);
    }

    /**
     * Both lists in order, each address once (compared without case).
     */
    public Address[] mergeAddresses(MailAccount account, Address[] first, Address[] second) {
        List<Address> result = new ArrayList<>();
        addAll(result, first);
        addAll(result, second);
        return result.toArray(new Address[0]);
    }

    private static void addAll(List<Address> result, Address[] addresses) {
        if (addresses == null) {
            return;
        }
        for (Address address : addresses) {
            if (address != null && !contains(result.toArray(new Address[0]), address)) {
                result.add(address);
            }
        }
    }

    private static boolean contains(Address[] addresses, Address address) {
        if (addresses == null || address == null || address.getAddress() == null) {
            return false;
        }
        for (Address other : addresses) {
            if (other != null && address.getAddress().equalsIgnoreCase(other.getAddress())) {
                return true;
            }
        }
        return false;
    }

    private static Address[] withoutOwn(MailAccount account, Address[] addresses) {
        List<Address> result = new ArrayList<>();
        if (addresses == null) {
            return new Address[0];
        }
        String own = account != null ? account.getEmail() : null;
        for (Address address : addresses) {
            if (address == null) {
                continue;
            }
            if (own != null && own.equalsIgnoreCase(address.getAddress())) {
                continue;
            }
            result.add(address);
        }
        return result.toArray(new Address[0]);
    }

    private static CharSequence join(Address[] addresses, boolean shortNames) {
        StringBuilder builder = new StringBuilder();
        if (addresses == null) {
            return builder;
        }
        for (Address address : addresses) {
            if (address == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(nameOf(address, shortNames));
        }
        return builder;
    }

    private static String nameOf(Address address, boolean shortName) {
        String personal = address.getPersonal();
        if (personal == null) {
            return address.getAddress() != null ? address.getAddress() : "";
        }
        personal = personal.trim();
        if (shortName) {
            int space = personal.indexOf(' ');
            if (space > 0) {
                return personal.substring(0, space);
            }
        }
        return personal;
    }
}
