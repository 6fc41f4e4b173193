package unnamed;

/**
 * The contact badge of a list row (the picture at its start).
 */
public final class ContactBadge {

    public ContactBadge() {
    }

    /** What the badge shows: BADGE_IMAGE, the contact's picture (or letter tile). */
    public enum Type {
        BADGE_IMAGE
    }
}
