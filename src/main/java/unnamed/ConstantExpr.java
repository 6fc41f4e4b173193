package unnamed;

/**
 * A constant value in the expression tree (a literal, or an annotation used as a value).
 */
public class ConstantExpr extends Expression {
    public final Object value;

    public ConstantExpr(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * A constant has no children, so the copy keeps the same value.
     */
    @Override
    public Expression copy(ExpressionCopier copier) {
        ConstantExpr copied = new ConstantExpr(value);
        copied.setType(getType());
        copied.copyPositionFrom(this);
        copied.copyMetadataFrom(this);
        return copied;
    }

    @Override
    public String describe() {
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        return super.toString() + "[" + value + "]";
    }

    @Override
    public void accept(Emitter emitter) {
        emitter.visitConstant(this);
    }
}
