package unnamed;

/**
 * The quick action bar of a thread header (a field type of the message list; no member is called yet).
 */
public class QuickActionBar {

    /** The bar's state for one header (no member is called yet). */
    public static class State {
    }
}
