package unnamed;

/**
 * Where a stream of data comes from. Nothing in the app reads it yet, so it has no members.
 */
public interface DataSource {
}
