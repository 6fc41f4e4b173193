package unnamed;

/**
 * A plain name in an expression, such as the property of a property reference.
 */
public class NameExpression extends Expression {
    public final String name;

    public NameExpression(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A name holds no child nodes, so the copy is the same node.
     */
    @Override
    public Expression copy(ExpressionCopier copier) {
        return this;
    }

    @Override
    public void accept(Emitter emitter) {
        emitter.visitName(this);
    }

    @Override
    public String describe() {
        return name;
    }
}
