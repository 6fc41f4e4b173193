/*
 * Expression node wrapping another expression; its type and description come from the wrapped one,
 * and visitors see the wrapper itself.
 */
package unnamed;

public class WrappedTypeNode extends Expression {

    public Expression wrapped;

    public WrappedTypeNode(Expression wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void accept(Emitter visitor) {
        visitor.visit(this);
    }

    @Override
    public Expression copy(ExpressionCopier copier) {
        // The wrapped expression is copied through the copier, and the wrapper's position and
        // metadata are carried over.
        Expression o = new WrappedTypeNode(copier.copy(wrapped));
        o.copyPositionFrom(this);
        o.copyMetadataFrom(this);
        return o;
    }

    public Expression getWrapped() {
        return wrapped;
    }

    @Override
    public ExpressionType getType() {
        return wrapped.getType();
    }

    @Override
    public String describe() {
        return wrapped.describe();
    }

}
