package unnamed;

/**
 * An expression standing as a statement; the emitter sees the expression itself.
 */
public class StatementNode extends Statement {
    public Expression expression;

    public StatementNode(Expression expression) {
        this.expression = expression;
    }

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    @Override
    public void accept(Emitter emitter) {
        expression.accept(emitter);
    }

    @Override
    public String toString() {
        return "StatementNode[" + expression + "]";
    }
}
