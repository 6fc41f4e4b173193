package unnamed;

/**
 * Hooks a list adapter calls on its owner; each does nothing unless the owner overrides it.
 */
public interface AdapterCallbacks {

    /**
     * The adapter's rows were replaced.
     */
    default void onDataChanged(ConversationAdapter adapter) {
    }
}
