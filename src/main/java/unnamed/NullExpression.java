/*
 * Expression that does nothing: copy returns the same instance and accept emits nothing, so one
 * shared EMPTY instance can serve.
 */
package unnamed;

public class NullExpression extends Expression {
    public static final NullExpression EMPTY = new NullExpression();

    public NullExpression() {

    }

    @Override
    public Expression copy(ExpressionCopier copier) {
        return this;
    }

    @Override
    public void accept(Emitter emitter) {
    }
}
