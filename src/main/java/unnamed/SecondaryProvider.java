package unnamed;

/**
 * The provider consulted after the primary one when a supplier combines two.
 */
public interface SecondaryProvider {
}
