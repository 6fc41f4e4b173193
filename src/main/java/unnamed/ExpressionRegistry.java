package unnamed;

/**
 * The scope of the names an ExpressionGroup declares.
 */
public class ExpressionRegistry {
}
