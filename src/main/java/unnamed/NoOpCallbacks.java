package unnamed;

/**
 * Stateless singleton implementation of {@link Callbacks}.
 */
public final class NoOpCallbacks implements Callbacks
{
   public static final NoOpCallbacks INSTANCE = new NoOpCallbacks();

    /**
     * Private, so INSTANCE stays the only instance. It holds no state.
     */
    private NoOpCallbacks()
    {
    }
}
