package unnamed;

/**
 * What a scope entry grants its names to.
 */
public interface ScopeTarget {
}
