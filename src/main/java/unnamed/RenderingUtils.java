package unnamed;

/**
 * Rendering helpers that need the host's names for things: the host hands in its callbacks at
 * startup (AppBootstrap.setupProviders).
 */
public class RenderingUtils {

    public static LabelProvider hostCallbacks;

    /** The label shown for a kind of mail server, or its enum name when no host is set. */
    public static String getAccountTypeLabel(Store.StoreType storeType) {
        if (storeType == null) {
            return null;
        }
        LabelProvider provider = hostCallbacks;
        String label = provider != null ? provider.getAccountTypeLabel(storeType) : null;
        return label != null ? label : storeType.name();
    }
}
