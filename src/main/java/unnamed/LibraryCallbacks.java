package unnamed;

/**
 * The callbacks the bundled libraries call into the app with; the app sets them at start-up.
 */
public class LibraryCallbacks {
    public static volatile Callbacks callbacks;

    public static void setCallbacks(Callbacks value) {
        callbacks = value;
    }

    public static Callbacks getCallbacks() {
        return callbacks;
    }
}
