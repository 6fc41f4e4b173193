package unnamed;

import java.util.List;
import java.util.Locale;

import ultra.sdk.ui.contacts_management.CreateNewGroup.ChipEntry;
import ultra.sdk.ui.contacts_management.CreateNewGroup.GroupRecipientEditTextView;

/**
 * Keeps a group screen's chosen contacts and its recipient field's chips in step (chip mode): a
 * checked contact gets a chip, a removed chip unchecks its contact, and the text typed after the
 * chips searches the list.
 */
public class ContactsHelper {
    /** The suggestion adapter the recipient fields share, once one was made. */
    public static RecipientAdapter sharedAdapter;

    /** The chip text of a contact: its name, else its address. */
    public static String chipText(DisplayItem contact) {
        String name = contact.getDisplayName();
        return name != null && name.trim().length() > 0 ? name.trim() : contact.getTag();
    }

    public static boolean isChipOf(ChipEntry entry, DisplayItem contact) {
        if (contact.getId() != 0 && entry.getContactId() == contact.getId()) {
            return true;
        }
        return entry.getValue() != null && entry.getValue().equals(chipText(contact));
    }

    public static int indexOfTag(List<DisplayItem> contacts, DisplayItem contact) {
        for (int i = 0; i < contacts.size(); i++) {
            DisplayItem item = contacts.get(i);
            if (item == contact || (item.getTag() != null && item.getTag().equals(contact.getTag()))) {
                return i;
            }
        }
        return -1;
    }

    /** Chooses the contact and, with chips on, shows it as a chip (once). */
    public void addContact(GroupRecipientEditTextView view, boolean chipsEnabled, DisplayItem contact, List<DisplayItem> chosen) {
        if (indexOfTag(chosen, contact) < 0) {
            chosen.add(contact);
        }
        if (!chipsEnabled) {
            return;
        }
        for (ChipEntry entry : view.getEntries()) {
            if (isChipOf(entry, contact)) {
                return;
            }
        }
        view.submitEntry(chipText(contact), contact.getId());
    }

    /** Unchooses the contact and takes its chip away. */
    public void removeContact(GroupRecipientEditTextView view, ContactsAdapter adapter, DisplayItem contact, List<DisplayItem> chosen) {
        int index = indexOfTag(chosen, contact);
        if (index >= 0) {
            chosen.remove(index);
        }
        for (ChipEntry entry : view.getEntries()) {
            if (isChipOf(entry, contact)) {
                view.entries.remove(entry);
            }
        }
        view.renderChips("");
        if (adapter != null) {
            adapter.setChosen(chosen);
        }
    }

    /** The user deleted a chip: its contact is no longer chosen. */
    public void removeChip(ChipEntry entry, GroupRecipientEditTextView view, ContactsAdapter adapter, List<DisplayItem> chosen) {
        for (int i = chosen.size() - 1; i >= 0; i--) {
            if (isChipOf(entry, chosen.get(i))) {
                chosen.remove(i);
            }
        }
        if (adapter != null) {
            adapter.setChosen(chosen);
        }
    }

    /** A chip that stands for something may be deleted. */
    public boolean canDelete(String value) {
        return value != null;
    }

    /**
     * The typed text is valid when it is empty or names a contact of the list (by name or
     * address), chosen or not; anything else is cleared from the field.
     */
    public boolean isValidEntry(ContactsAdapter adapter, CharSequence text, List<DisplayItem> chosen, List<DisplayItem> contacts) {
        String value = text == null ? "" : text.toString().trim();
        if (value.endsWith(",")) {
            value = value.substring(0, value.length() - 1).trim();
        }
        if (value.length() == 0) {
            return true;
        }
        return findContact(value, contacts) != null || findContact(value, chosen) != null
                || (adapter != null && findContact(value, adapter.getContacts()) != null);
    }

    public static DisplayItem findContact(String value, List<DisplayItem> contacts) {
        if (contacts == null) {
            return null;
        }
        String wanted = value.toLowerCase(Locale.getDefault());
        for (DisplayItem contact : contacts) {
            if ((contact.getDisplayName() != null && contact.getDisplayName().toLowerCase(Locale.getDefault()).equals(wanted))
                    || (contact.getSummary() != null && contact.getSummary().toLowerCase(Locale.getDefault()).equals(wanted))) {
                return contact;
            }
        }
        return null;
    }

    /**
     * The search text of the field: what is typed after the chips (from maxChipsIndex when it is
     * known, else after the last separator). Nothing is searched while the chips are first set up.
     */
    public String filterQuery(GroupRecipientEditTextView view, boolean chipsEnabled, boolean initialSync, int maxChipsIndex, String text) {
        if (initialSync || text == null) {
            return "";
        }
        if (!chipsEnabled) {
            return text.trim();
        }
        int start;
        if (maxChipsIndex >= 0 && maxChipsIndex <= text.length()) {
            start = maxChipsIndex;
        } else {
            int separator = text.lastIndexOf(GroupRecipientEditTextView.SEPARATOR);
            start = separator < 0 ? 0 : separator + GroupRecipientEditTextView.SEPARATOR.length();
        }
        return text.substring(start).trim();
    }

    /**
     * Done: a contact named by the text still typed after the chips is chosen too, and the typed
     * text is cleared.
     */
    public void finishSelection(GroupRecipientEditTextView view, ContactsAdapter adapter, List<DisplayItem> chosen) {
        String typed = filterQuery(view, true, false, -1, view.getText().toString());
        if (typed.length() > 0 && adapter != null) {
            DisplayItem contact = findContact(typed, adapter.getContacts());
            if (contact != null) {
                addContact(view, true, contact, chosen);
                adapter.setChosen(chosen);
            }
        }
        view.renderChips("");
    }
}
