package unnamed;

/**
 * The state of the message list kept while the fragment rebuilds its view.
 */
public class ListStateSnapshot {
}
