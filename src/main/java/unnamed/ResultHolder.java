package unnamed;

/**
 * Generic marker interface with no members, parameterized by result type R.
 */
public interface ResultHolder<R> {
}
