/*
 * Wraps one operand and takes its type from it. copy clones the operand through the copier and
 * carries over position and metadata. describe prefixes "*:", and accept dispatches to visitStar.
 */
package unnamed;

public class StarExpression extends Expression {
    public Expression operand;

    public StarExpression(Expression operand) {
        this.operand = operand;
    }

    @Override
    public Expression copy(ExpressionCopier copier) {
        final StarExpression copy = new StarExpression(copier.copy(operand));
        copy.copyPositionFrom(this);
        copy.copyMetadataFrom(this);
        return copy;
    }
    public Expression getOperand() {
        return operand;
    }
    @Override
    public ExpressionType getType() {
        return operand.getType();
    }
    @Override
    public String describe() {
        return "*:" + operand.describe();
    }
    @Override
    public void accept(Emitter emitter) {
        emitter.visitStar(this);
    }

}
