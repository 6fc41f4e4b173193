package unnamed;

import android.net.Uri;

/**
 * One suggestion of the recipient field: a person (a name and one address) or a group (a name,
 * the members' names and their addresses, comma separated). It may carry a photo and the object
 * it was made from.
 */
public class ContactEntry {
    public static final int ENTRY_TYPE_PERSON = 0;
    public static final int ENTRY_TYPE_GROUP = 1;

    public final int entryType;
    public final String displayName;
    public final String destination;
    public final String names;
    public final Uri photoUri;
    public final boolean isValid;
    public Object data;

    public ContactEntry(int entryType, String displayName, String destination, String names, Uri photoUri, boolean isValid) {
        this.entryType = entryType;
        this.displayName = displayName;
        this.destination = destination;
        this.names = names;
        this.photoUri = photoUri;
        this.isValid = isValid;
    }

    public static ContactEntry createEntry(String displayName, String destination, boolean isValid) {
        return new ContactEntry(ENTRY_TYPE_PERSON, displayName, destination, null, null, isValid);
    }

    public static ContactEntry createEntryWithPhoto(String displayName, String destination, Uri photoUri, boolean isValid) {
        return new ContactEntry(ENTRY_TYPE_PERSON, displayName, destination, null, photoUri, isValid);
    }

    /**
     * @param names the members as "address;name" items, comma separated
     * @param addresses the members' addresses, comma separated
     */
    public static ContactEntry createGroupEntry(String displayName, String names, String addresses, Uri photoUri, boolean isValid) {
        return new ContactEntry(ENTRY_TYPE_GROUP, displayName, addresses, names, photoUri, isValid);
    }

    public boolean isGroup() {
        return entryType == ENTRY_TYPE_GROUP;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDestination() {
        return destination;
    }

    public String getNames() {
        return names;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public boolean isValid() {
        return isValid;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return displayName + " <" + destination + ">";
    }
}
