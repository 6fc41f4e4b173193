package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A person or group that messages come from or go to: its addresses, name and photo, the
 * accounts it shows in, and the threads linked to it. As a list entry of the contact screens, the
 * entry's flags pair up as ContactInfoFragment uses them: setSelected/isUnread is "blocked"
 * (kept as excluded), setMarked/isPinned is "auto-complete", setHighlighted/isStarred is "muted".
 */
public class AbstractThread implements DisplayItem {

    public enum Type {
        EMAIL,
        GROUP,
        SERVICE
    }

    public final Type type;
    public long id;
    public String displayName;
    public Address[] addresses = Address.EMPTY;
    public Set<String> emails = new HashSet<>();
    public Set<String> accountUuids = new HashSet<>();
    public String photoUri;
    public int contactType;
    public boolean fromContacts;
    public boolean contactable = true;
    public boolean excluded;
    public boolean service;
    public boolean unsubscribed;
    public boolean autoComplete = true;
    public boolean muted;
    public boolean archived;
    public boolean visibleInPeopleView = true;
    public String label;
    public List<AbstractThread> linkedThreads = new ArrayList<>();
    public List<AbstractThread> threads = new ArrayList<>();

    public AbstractThread(Type type) {
        this.type = type;
    }

    /** A thread of one person's email (subclasses that wrap other data override the getters). */
    public AbstractThread() {
        this(Type.EMAIL);
    }

    public Type getType() { return type; }
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    /** The display name, or the first address when there is none. */
    public String getDisplayName() {
        if (displayName != null) {
            return displayName;
        }
        return addresses.length > 0 ? addresses[0].getDisplayName() : null;
    }

    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public Address[] getAddresses() { return addresses; }

    public void setAddresses(Address[] addresses) {
        this.addresses = addresses == null ? Address.EMPTY : addresses;
        emails = new HashSet<>();
        for (Address a : this.addresses) {
            if (a.getAddress() != null) {
                emails.add(a.getAddress());
            }
        }
    }

    /** Everyone in the thread, which is its addresses. */
    public Address[] getParticipants() { return addresses; }

    public String getEmailAddress() {
        return addresses.length > 0 ? addresses[0].getAddress() : (emails.isEmpty() ? null : emails.iterator().next());
    }

    public Set<String> getEmails() { return emails; }
    public void setEmails(Set<String> emails) { this.emails = emails == null ? new HashSet<String>() : emails; }
    public Set<String> getAccountUuids() { return accountUuids; }
    public void setAccountUuids(Set<String> uuids) { this.accountUuids = uuids == null ? new HashSet<String>() : uuids; }

    /** The first account the thread shows in, or null. */
    public String getAccountUuid() { return accountUuids.isEmpty() ? null : accountUuids.iterator().next(); }

    public String getPhotoUri() { return photoUri; }
    public void setPhotoUri(String photoUri) { this.photoUri = photoUri; }
    public int getContactType() { return contactType; }
    public void setContactType(int contactType) { this.contactType = contactType; }
    public boolean isFromContacts() { return fromContacts; }
    public void setFromContacts(boolean fromContacts) { this.fromContacts = fromContacts; }
    public boolean isContactable() { return contactable; }
    public void setContactable(boolean contactable) { this.contactable = contactable; }
    public boolean isExcluded() { return excluded; }
    public void setExcluded(boolean excluded) { this.excluded = excluded; }
    public boolean isService() { return service || type == Type.SERVICE; }
    public void setService(boolean service) { this.service = service; }
    public boolean isUnsubscribed() { return unsubscribed; }
    public void setUnsubscribed(boolean unsubscribed) { this.unsubscribed = unsubscribed; }

    /** A group has its own type or more than one address. */
    public boolean isGroup() { return type == Type.GROUP || addresses.length > 1; }

    public boolean isSingleAddress() { return addresses.length == 1; }

    public List<AbstractThread> getLinkedThreads() { return Collections.unmodifiableList(linkedThreads); }
    public void setLinkedThreads(List<AbstractThread> list) { this.linkedThreads = list == null ? new ArrayList<AbstractThread>() : list; }
    public List<AbstractThread> getThreads() { return threads; }
    public void setThreads(List<AbstractThread> list) { this.threads = list == null ? new ArrayList<AbstractThread>() : list; }

    @Override
    public void setHighlighted(boolean active) { this.muted = active; }
    @Override
    public boolean isStarred() { return muted; }
    @Override
    public void setMarked(boolean marked) { this.autoComplete = marked; }
    @Override
    public boolean isPinned() { return autoComplete; }
    @Override
    public void setSelected(boolean selected) { this.excluded = selected; }
    @Override
    public boolean isUnread() { return excluded; }
    @Override
    public boolean isArchived() { return archived; }
    public void setArchived(boolean archived) { this.archived = archived; }

    /** The name shown for the entry, as the display name. */
    @Override
    public String getTitle() { return getDisplayName(); }

    /** The entry's address line: its first email address. */
    @Override
    public String getSummary() { return getEmailAddress(); }

    /** The key the contact screens match entries by: the first email address, else the id. */
    @Override
    public String getTag() {
        String email = getEmailAddress();
        return email != null ? email : String.valueOf(id);
    }

    @Override
    public String getKey() { return type.name() + ":" + id; }

    /** Shows the photo of the single address, or the avatar of all participants of a group. */
    @Override
    public void bindIcon(ImageView view, Context context) {
        if (view == null || context == null) {
            return;
        }
        ContactImageLoader loader = ContactImageLoader.getInstance(context);
        if (isGroup()) {
            loader.loadGroupAvatar(addresses, view, false, id);
        } else if (addresses.length > 0) {
            loader.loadContactPhoto(addresses[0], view, false, id);
        }
    }

    /** Derives the email set again from the addresses. */
    @Override
    public void refresh() {
        setAddresses(addresses);
    }

    /** Stores the flags changed through the setters with the recipient. */
    @Override
    public void saveChanges() {
        Context context = AppContext.get();
        if (context == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("excluded", excluded);
        values.put("auto_complete", autoComplete);
        values.put("muted", muted);
        RecipientLoader.updateRecipient(context, String.valueOf(id), values);
    }

    /** Who the thread is with: its addresses. */
    public Address[] getRecipients() { return addresses; }

    /** The threads attached to this one (the members of a group). */
    public List<DisplayItem> getAttachments() { return new ArrayList<DisplayItem>(linkedThreads); }

    public String getAvatarUrl() { return photoUri; }
    public String getPhotoUrl() { return photoUri; }

    /** One person, not a group. */
    public boolean isSolo() { return !isGroup(); }

    /** A person written to directly: neither a group nor a service. */
    public boolean isDirect() { return !isGroup() && !isService(); }

    public String getAccountId() { return getAccountUuid(); }

    public boolean isVisibleInPeopleView() { return visibleInPeopleView; }
    public void setVisibleInPeopleView(boolean visible) { this.visibleInPeopleView = visible; }

    /** The line under the name: the email address. */
    public String getSubtitle() { return getEmailAddress(); }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
}
