package unnamed;

/**
 * The kind of a profile update shown in the updates list: a change to a group's details or to a
 * contact's details. The name is what is reported when an update is read.
 */
public enum ContactBadgeData {
    GROUP_INFO_UPDATE,
    CONTACT_INFO_UPDATE;

    /**
     * The kind with the given name, or null when the name is unknown.
     */
    public static ContactBadgeData fromName(String name) {
        for (ContactBadgeData value : values()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }
}
