package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A person or group that messages come from or go to: its addresses, name and photo, the
 * accounts it shows in, and the threads linked to it.
 */
public class AbstractThread {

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
    public List<AbstractThread> linkedThreads = new ArrayList<>();
    public List<AbstractThread> threads = new ArrayList<>();

    public AbstractThread(Type type) {
        this.type = type;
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
}
