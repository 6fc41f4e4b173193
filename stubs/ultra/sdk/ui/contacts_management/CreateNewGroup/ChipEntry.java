package ultra.sdk.ui.contacts_management.CreateNewGroup;

/**
 * Stand-in for the messaging SDK's chip entry (not served by any registry here): one recipient
 * shown as a chip, with the name shown, the value it stands for (an address) and its contact id.
 */
public class ChipEntry {
    public final String displayName;
    public final String value;
    public final long contactId;

    public ChipEntry(String displayName, String value, long contactId) {
        this.displayName = displayName;
        this.value = value;
        this.contactId = contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getValue() {
        return value;
    }

    public long getContactId() {
        return contactId;
    }
}
