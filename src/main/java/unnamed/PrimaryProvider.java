package unnamed;

/**
 * The provider consulted first when a supplier combines two.
 */
public interface PrimaryProvider {
}
