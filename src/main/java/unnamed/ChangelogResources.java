/*
 * Holds two fixed integer identifiers, the second set in a static initializer.
 */
package unnamed;

public final class ChangelogResources {
    public static final int changelog = 2131951625;
    public static final int changelog_master;

    static {
        changelog_master = 2131951626;
    }
}
