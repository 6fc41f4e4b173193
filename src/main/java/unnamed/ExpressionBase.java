package unnamed;

/**
 * Base of the helpers that build expression trees.
 */
public abstract class ExpressionBase {
}
