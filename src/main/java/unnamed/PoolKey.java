package unnamed;

/**
 * A key of a pooled map that goes back to its pool once the map no longer holds it.
 */
public interface PoolKey {
    void recycle();
}
