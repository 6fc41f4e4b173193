package unnamed;

/**
 * Fetch settings that hold for every account. A positive intervalOverride (minutes) replaces each
 * account's own fetch interval, e.g. for testing; 0 or less leaves the accounts' intervals.
 */
public class FetchSettings {
    public static int intervalOverride = -1;
}
