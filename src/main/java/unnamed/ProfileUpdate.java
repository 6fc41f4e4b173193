/*
 * Abstract base for profile-update entries that carry identity, text, timing, read state and
 * account data; subclasses supply the image binding. The static create factory picks a subclass
 * from the ContactBadgeData type and substitutes a placeholder key when none is given. Marking an
 * entry read sets the local flag and then passes its id to DisplayHelper's markRead.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

public abstract class ProfileUpdate {

    public String getKey() {
        return key;
    }

    public String getContactUid() {
        return contactUid;
    }

    public String contactUid;
    public String key;

    public long id;
    public String title;
    public ContactBadgeData type;
    public String text;
    public long timestamp;
    public long lastSeen;
    public String sender;
    public boolean read;
    public Activity activity;
    public String email;
    public String account;

    public long getTimestamp() { return timestamp; }

    public String getText() {
        return text;
    }

    public String getEmail() { return email; }

    public long getId() {
        return id;
    }

    public ContactBadgeData getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * special, language, phoneNumber, uid and updateHash are accepted but not stored here. create
     * passes them through to the subclass constructors.
     */
    public ProfileUpdate(long id, String title, ContactBadgeData type, String text, long timestamp, long lastSeen, String sender, boolean read, boolean special, String email, String account, String language, String phoneNumber, String uid, Activity activity, String contactUid, String key, String updateHash) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.text = text;
        this.timestamp = timestamp;
        this.lastSeen = lastSeen;
        this.sender = sender;
        this.read = read;
        this.email = email;
        this.account = account;
        this.activity = activity;
        this.contactUid = contactUid;
        this.key = key;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public String getSender() {
        return sender;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Subclasses load the entry's image into imageView, given a badge dimension value.
     */
    abstract public void bindImage(Context context, ImageView imageView, int badge_image_dimen);

    /**
     * Factory method to create ProfileUpdates.
     *
     * @return a new ProfileUpdate, or null for types other than group and contact info updates
     */
    public static ProfileUpdate create(long id, String title, ContactBadgeData type, String text, long timestamp, long lastSeen, String sender, boolean read, boolean special, String email, String account, String language, String phoneNumber, String uid, Activity activity, String contactUid, String key, String updateHash) {

        // A null key becomes a fixed placeholder string, so entries made here never receive a null
        // key.
        if (key == null)
            key = "UNKNKOWN";

        // Types are compared by reference. Any type other than the two info-update kinds yields
        // null, so callers of create must check the result.
        if (ContactBadgeData.GROUP_INFO_UPDATE == type) {
            return new AttachmentItem(id, title, type, text, timestamp, lastSeen, sender, read, special, email, account, language, phoneNumber, uid, activity, contactUid, key, updateHash);
        }
        else if (ContactBadgeData.CONTACT_INFO_UPDATE == type) {
            return new MessageListItem(id, title, type, text, timestamp, lastSeen, sender, read, special, email, account, language, phoneNumber, uid, activity, contactUid, key, updateHash);
        }
        else
            return null;

    }

    /**
     * Both mark methods behave alike: they set the read flag locally first, then mark the id read
     * through the activity's DisplayHelper.
     */
    public void markReadAndNotify(Activity activity) {
        read = true;
        DisplayHelper.getInstance(activity).markRead(getId());
    }

    public void markReadAndUpdate(Activity activity) {
        read = true;
        DisplayHelper.getInstance(activity).markRead(getId());
    }

}
