package unnamed;

/**
 * A cache that can drop what it holds and load it again, for example when the app's UI is hidden
 * and memory is short.
 */
public interface RefreshableCache {
    void refresh();
}
