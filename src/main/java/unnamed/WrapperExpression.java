/*
 * Expression node wrapping one inner expression. It reports the inner's type and description as
 * its own, and dispatches to emitWrapper when visited.
 */
package unnamed;

public class WrapperExpression extends Expression {
    public final Expression inner;

    public WrapperExpression(Expression inner) {
        this.inner = inner;
    }

    @Override
    public void accept(Emitter emitter) {
        emitter.emitWrapper(this);
    }

    @Override
    public Expression copy(ExpressionCopier copier) {
        // The inner expression goes through the copier, then position and metadata come from this
        // node, so the copy is a new wrapper around a copied inner.
        WrapperExpression copied = new WrapperExpression(copier.copy(inner));
        copied.copyPositionFrom(this);
        copied.copyMetadataFrom(this);
        return copied;
    }

    public Expression getInner() {
        return inner;
    }

    @Override
    public ExpressionType getType() {
        return inner.getType();
    }

    @Override
    public String describe() {
        return inner.describe();
    }
}
