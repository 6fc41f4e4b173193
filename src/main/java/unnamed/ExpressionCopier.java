package unnamed;

/**
 * Rebuilds expressions: Expression.copy passes each child through copy, and the result stands in
 * the new node.
 */
public interface ExpressionCopier {
    Expression copy(Expression expression);
}
