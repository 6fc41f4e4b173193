package unnamed;

/**
 * Refers to a LoopDefinition; its type is the definition's type. It holds no child expression, so
 * copy returns the same instance.
 */
public class LoopExpression extends Expression {
    public final LoopDefinition definition;

    public LoopExpression(LoopDefinition definition) {
        this.definition = definition;
    }

    public LoopDefinition getDefinition() {
        return definition;
    }

    @Override
    public ExpressionType getType() {
        return definition.getType();
    }

    @Override
    public Expression copy(ExpressionCopier copier) {
        return this;
    }

    @Override
    public String describe() {
        return definition.getName();
    }

    @Override
    public void accept(Emitter emitter) {
        emitter.visitLoopExpression(this);
    }
}
