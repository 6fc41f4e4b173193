package unnamed;

/**
 * Identifies cached data; two keys name the same entry when they are equal, so subclasses define
 * equals and hashCode.
 */
public abstract class Key {
}
